/*
 * Stand-in for the Google Maps SDK (Google Play services is absent here): creates a MapView's map
 * on the first task and runs each lifecycle task on it.
 */
package app.maps.lifecycle;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import app.maps.camera.MapReadyCallback;
import app.maps.core.MapController;

public final class MapLifecycleHelper {
    public final MapView view;
    public MapLifecycleDelegate delegate;
    public Bundle savedState;
    private final List<MapReadyCallback> callbacks = new ArrayList<>();

    public MapLifecycleHelper(MapView view) {
        this.view = view;
    }

    public void runWhenReady(Bundle state, Runnable task) {
        if (delegate == null) {
            savedState = state;
            delegate = new MapLifecycleDelegate(new MapController(view));
            for (MapReadyCallback callback : callbacks) {
                callback.onMapReady(delegate.controller);
            }
            callbacks.clear();
        }
        task.run();
    }

    public void whenCreated(MapReadyCallback callback) {
        if (delegate != null) {
            callback.onMapReady(delegate.controller);
        } else {
            callbacks.add(callback);
        }
    }

    // Without a map nothing is pending here: tasks run as soon as they are given.
    public void dropPendingTasks(int state) {
        savedState = state < 1 ? null : savedState;
    }

    public static void showUnavailableNotice(MapView view) {
        TextView notice = new TextView(view.getContext());
        notice.setText("Google Play services");
        view.addView(notice);
    }
}
