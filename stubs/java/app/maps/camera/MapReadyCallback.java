/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback (Google Play services is absent here).
 */
package app.maps.camera;

import app.maps.core.MapController;

public interface MapReadyCallback {
    void onMapReady(MapController controller);
}
