/*
 * A process-wide instance is published by assigning the static field, and getInstance throws
 * IllegalArgumentException until that is done. Each log call checks the statistics setting again
 * through a new ContextWrapper around the stored context, so a changed preference applies from the
 * next call on. The one-argument constructor supplies a single-thread executor.
 */
package app.analytics;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.maps.overlay.AppUtils;

/**
 * Records events and screens to the Android log, only while the user allows statistics.
 */
public final class Analytics {
    public static Analytics instance;
    public final Context context;
    public final Executor executor;

    public Analytics(Context context) {
        this(context, Executors.newSingleThreadExecutor());
    }

    public Analytics(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }

    public static Analytics getInstance() {
        Analytics current = instance;
        if (current != null) {
            return current;
        }
        throw new IllegalArgumentException("Analytics.instance must be set before Analytics.getInstance()");
    }

    public void logEvent(String event) {
        // The setting is read on every call rather than cached, so turning statistics off stops
        // logging at once.
        if (AppUtils.isStatisticsEnabled(new ContextWrapper(context))) {
            Log.i("Analytics", "event " + event);
        }
    }

    public void logScreen(String screen) {
        if (AppUtils.isStatisticsEnabled(new ContextWrapper(context))) {
            Log.i("Analytics", "screen " + screen);
        }
    }
}
