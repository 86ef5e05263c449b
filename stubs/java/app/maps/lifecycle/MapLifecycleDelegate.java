/*
 * Stand-in for the Google Maps SDK (Google Play services is absent here): the created map of a
 * MapView, taking the view's lifecycle.
 */
package app.maps.lifecycle;

import android.os.Bundle;

import app.maps.core.MapController;

public final class MapLifecycleDelegate {
    public final MapController controller;
    public int state;

    public MapLifecycleDelegate(MapController controller) {
        this.controller = controller;
    }

    public void onCreate(Bundle savedState) {
        state = 1;
    }

    public void onStart() {
        state = 4;
    }

    public void onResume() {
        state = 5;
    }

    public void onPause() {
        state = 4;
    }

    public void onStop() {
        state = 1;
    }

    public void onDestroy() {
        state = 0;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
