/*
 * Checks app start under Robolectric: the manifest's application class builds six shared
 * singletons, the night mode stored in preferences takes effect each time onCreate runs, and the
 * launcher activity comes up with its drawer. AppTestBase clears the singletons after each test,
 * so each test sees only the instances its own application made.
 */
package de.alratia.osmlocator.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.analytics.Analytics;
import app.billing.BillingManager;
import app.config.RemoteConfig;
import app.iconconfig.MarkerIconFactory;
import app.maps.overlay.ErrorLogger;
import app.places.LocationTracker;
import app.prefs.PreferenceHelper;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.osmlocator.base.app.OSMLocatorApplication;

public class AppStartTest extends AppTestBase {
    @Test
    public void applicationFromTheManifestCreatesItsSingletons() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof OSMLocatorApplication);
        assertNotNull(ErrorLogger.getInstance());
        assertNotNull(Analytics.getInstance());
        assertNotNull(LocationTracker.getInstance());
        assertNotNull(BillingManager.getInstance());
        assertNotNull(MarkerIconFactory.getInstance());
        assertNotNull(RemoteConfig.getInstance());
    }

    @Test
    public void storedNightModeSettingIsApplied() {
        Application application = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the new value is stored before onCreate is called again
        // on the same application just below.
        PreferenceHelper.getPreferences(application).edit()
                .putString(application.getString(R.string.settings_key_night_mode), application.getString(R.string.key_lang_automatic)).commit();
        // The first assertion expects the automatic entry to give MODE_NIGHT_YES, and the second
        // expects the manual entry to give MODE_NIGHT_NO.
        application.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        PreferenceHelper.getPreferences(application).edit()
                .putString(application.getString(R.string.settings_key_night_mode), application.getString(R.string.key_lang_manual)).commit();
        application.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void launcherActivityStarts() {
        // setup takes the activity through create, start, resume and its first layout, so
        // drawerLayout is only set if all of onCreate ran.
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        assertNotNull(activity.drawerLayout);
    }
}
