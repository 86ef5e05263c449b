/*
 * The listener is registered on the map's view. Its first layout callback detaches it, then moves
 * the camera with kind 2 to fit the bounds.
 */
package app.maps.overlay;

import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;

import app.maps.camera.CameraUpdates;
import app.maps.core.MapController;

/**
 * Frames the bounds once the map view has been laid out, then stops listening.
 */
public final class MapLayoutChangeListener implements View.OnLayoutChangeListener {
    public final View view;
    public final int padding;
    public final MapController googleMap;
    public final LatLngBounds bounds;

    public MapLayoutChangeListener(View view, int padding, MapController googleMap, LatLngBounds bounds) {
        this.view = view;
        this.padding = padding;
        this.googleMap = googleMap;
        this.bounds = bounds;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener is removed first so that the camera moves only once, whatever further
        // layouts follow.
        view.removeOnLayoutChangeListener(this);
        // The padding is capped at a third of the view's smaller side. For example, a 900×600 view
        // with padding 250 uses min(300, 200, 250) = 200.
        MapOverlayHelper.moveCamera(2, googleMap, CameraUpdates.newLatLngBounds(bounds,
                Math.min(Math.min(view.getWidth() / 3, view.getHeight() / 3), padding)));
    }
}
