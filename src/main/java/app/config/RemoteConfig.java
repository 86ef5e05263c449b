package app.config;

import android.content.Context;

/**
 * The remotely set switches, at their default values: no remote config service runs here.
 */
public final class RemoteConfig {
    public static RemoteConfig instance;
    public final Context context;
    // Street view for places with images
    public boolean featureEnabled = true;
    // Statistics until the user sets the preference
    public boolean statisticsDefault = false;
    // The coloured status behind the compass in the list
    public boolean showStatus = true;

    public RemoteConfig(Context context) {
        this.context = context;
    }

    public static RemoteConfig getInstance() {
        RemoteConfig current = instance;
        if (current != null) {
            return current;
        }
        throw new IllegalArgumentException("RemoteConfig.instance must be set before RemoteConfig.getInstance()");
    }
}
