/*
 * Once registered with the Application, keeps the resumed activity in a static field. Only the
 * resume and pause callbacks change it; the others do nothing.
 */
package app.theme;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Knows the activity in front, if any.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static Activity resumedActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The identity check keeps an activity that was resumed before this one's pause from being
        // cleared.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
