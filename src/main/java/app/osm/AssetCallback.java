package app.osm;

// Told what became of a profile file read from the app's assets
public interface AssetCallback {
    void onCompressed();

    void onResultReceived(int result, Object data);
}
