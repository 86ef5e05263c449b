/*
 * When the report's map is ready, adds a marker for the reported place and moves the camera onto
 * it at zoom 18.
 */
package app.ui;

import android.util.Pair;

import app.maps.camera.CameraUpdates;
import app.maps.camera.MapReadyCallback;
import app.maps.core.MapController;
import app.maps.overlay.MapOverlayHelper;
import de.alratia.osmlocator.base.activities.ReportErroneousActivity;

// The report's map shows the reported place, selected, close up
public final class MapReadyHandler implements MapReadyCallback {
    public final ReportErroneousActivity activity;
    public final int kind;

    public MapReadyHandler(ReportErroneousActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onMapReady(MapController controller) {
        // activity.poiData must already be set when the map becomes ready, or this line and the
        // next fail.
        MapOverlayHelper.addPlaceMarker(activity, controller, 3, new Pair<>(activity.poiData, Boolean.TRUE));
        MapOverlayHelper.moveCamera(1, controller, CameraUpdates.newLatLngZoom(activity.poiData.locationInfo.toLatLng(), 18.0f));
    }
}
