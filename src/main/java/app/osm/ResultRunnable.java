package app.osm;

import java.io.Serializable;

import app.config.RemoteConfig;
import app.prefs.PreferenceHelper;

/**
 * Kind 0 hands a result of the AssetManager loader to its AssetCallback. Kind 1 is a fetch of the
 * config template version held in data for the HttpURLConnection loader: with that version (or a
 * newer one) stored, the listeners are told of the update; otherwise it tries again, with one
 * attempt fewer.
 */
public final class ResultRunnable implements Runnable {
    public final OsmDataLoader loader;
    public final int result;
    public final int kind;
    public final Serializable data;

    public ResultRunnable(OsmDataLoader loader, int result, int kind, Serializable data) {
        this.loader = loader;
        this.result = result;
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ((AssetCallback) loader.connection).onResultReceived(result, data);
            return;
        }
        long version = (Long) data;
        RemoteConfig config = (RemoteConfig) loader.config;
        if (PreferenceHelper.getPreferences(config.context).getLong("last_template_version", 0L) >= version) {
            loader.notifyListeners();
        } else {
            loader.scheduleRetry(result - 1, version);
        }
    }
}
