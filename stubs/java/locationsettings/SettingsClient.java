/*
 * Stand-in for Google Play services' location SettingsClient (Play services is absent here). As
 * on a device without Play services, the check fails: the caller then asks the platform's
 * LocationManager itself.
 */
package locationsettings;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import tasks.TaskCallback;
import tasks.TaskListener;

public final class SettingsClient {
    public static void checkLocationSettings(Activity activity, TaskCallback onSuccess, TaskListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() ->
                onFailure.onFailure(new IllegalStateException("Google Play services is missing.")));
    }
}
