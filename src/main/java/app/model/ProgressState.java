package app.model;

// The steps of a load that listeners are told of
public enum ProgressState {
    eStarted,
    eRunning,
    eSwitchedServer
}
