package app.ui;

import android.os.Bundle;

import app.maps.camera.CameraUpdates;
import app.maps.camera.MapReadyCallback;
import app.maps.core.MapController;
import app.maps.overlay.MapOverlayHelper;
import app.places.LocationTracker;
import de.alratia.osmlocator.base.activities.ReportMissingActivity;

/**
 * The missing place's map starts on the last search position; from then on each camera move by
 * the user marks the map as moved. A recreated screen keeps its map and its moved state.
 */
public final class MapReadyBundleHandler implements MapReadyCallback {
    public final ReportMissingActivity activity;
    public final Bundle savedState;

    public MapReadyBundleHandler(ReportMissingActivity activity, Bundle savedState) {
        this.activity = activity;
        this.savedState = savedState;
    }

    @Override
    public void onMapReady(MapController controller) {
        activity.locationData = controller;
        if (savedState == null && LocationTracker.getInstance().hasLocation()) {
            MapOverlayHelper.moveCamera(1, controller, CameraUpdates.newLatLngZoom(LocationTracker.getInstance().getLastQuery().location.toLatLng(), 17.0f));
        }
        controller.setCameraListener(() -> {
            activity.mapMoved = true;
            activity.updateSubmitButton();
        });
    }
}
