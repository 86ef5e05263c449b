package app.maps.overlay;

import app.maps.core.MapController;

/**
 * Follows a details map's camera: after each move the map's own controls are put back in place
 * (kind 1 is the map with the location layer, 0 the one without).
 */
public final class MapStateListener implements MapController.CameraListener {
    public final MapController controller;
    public final int kind;

    public MapStateListener(MapController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onCameraIdle() {
        MapOverlayHelper.adjustMapControls(controller.view);
    }
}
