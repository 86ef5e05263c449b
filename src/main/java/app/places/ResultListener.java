package app.places;

import app.model.ProgressState;

// Told when a result set's places change and how a load goes
public interface ResultListener {
    void onResultsChanged(int resultId);

    void onProgress(ProgressState state);
}
