/*
 * Sets up process-wide state when the application starts. It registers an activity lifecycle
 * tracker, creates shared service singletons by assigning their static instance fields, applies
 * the saved night-mode setting and initializes the Places SDK. Each singleton is created only when
 * its field is still null, so an existing instance is kept. The marker icon factory is also
 * replaced when its density no longer matches the display.
 */
package de.alratia.osmlocator.base.app;

import app.analytics.Analytics;
import app.billing.BillingManager;
import app.config.RemoteConfig;
import app.iconconfig.MarkerIconFactory;
import app.maps.overlay.AppUtils;
import app.maps.overlay.ErrorLogger;
import app.places.LocationTracker;
import app.prefs.PreferenceHelper;
import app.theme.ActivityLifecycleTracker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.libraries.places.api.Places;

import de.alratia.osmlocator.base.R;

import java.io.IOException;

public class OSMLocatorApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        // Initialize lifecycle tracker

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        // Create the singleton services

        Context context = getApplicationContext();

        // The logger is created first because the catch block below logs through
        // ErrorLogger.getInstance().
        if (ErrorLogger.instance == null) {
            ErrorLogger.instance = new ErrorLogger(context, 1, false);
            // The log is cleared only when a new logger is created, not on every onCreate.
            try {
                // Clear the log buffer
                Runtime.getRuntime().exec("logcat -c");
            } catch (IOException e) {
                ErrorLogger.getInstance().log(e);
            }
        }
        if (Analytics.instance == null) {
            Analytics.instance = new Analytics(context);
        }
        if (LocationTracker.instance == null) {
            LocationTracker.instance = new LocationTracker(context);
        }
        if (BillingManager.instance == null) {
            BillingManager.instance = new BillingManager(context);
        }

        // Recreate the icon factory when the display density changed
        final MarkerIconFactory iconFactory = MarkerIconFactory.instance;
        // A factory built for a different density is replaced; for example, one made at density
        // 2.0 is rebuilt when the display now reports 3.0.
        if (iconFactory == null || iconFactory.density != context.getResources().getDisplayMetrics().density) {
            MarkerIconFactory.instance = new MarkerIconFactory(context);
        }
        if (RemoteConfig.instance == null) {
            RemoteConfig.instance = new RemoteConfig(context);
        }

        // Initialize preferences, update settings

        final SharedPreferences preferences = context.getSharedPreferences(PreferenceHelper.getPreferencesName(context), MODE_PRIVATE);
        // Falls back to the default string resource when no night-mode value is stored.
        final String currentTheme = preferences.getString(context.getString(R.string.settings_key_night_mode), context.getString(R.string.settings_night_mode_default));

        // A forced dark mode wins over the stored choice; otherwise getNightMode maps the stored
        // value to a night mode.
        AppCompatDelegate.setDefaultNightMode(AppUtils.isDarkModeForced(context) ? AppCompatDelegate.MODE_NIGHT_YES : AppUtils.getNightMode(context, currentTheme));

        // Initialize the SDK

        Places.initialize(context, context.getString(R.string.google_maps_api_key));
    }

}
