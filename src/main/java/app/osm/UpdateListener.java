package app.osm;

// Told when the real-time config stream reports an update, a failure or a disabled feature
public interface UpdateListener {
    void onUpdate();
}
