/*
 * Shows one place, read from the "poi" bundle argument, on a map with location display off, the
 * map toolbar disabled and map type 4, and moves the camera to zoom 20 on the place. The fab
 * container is hidden. Street view stores the current time in default preferences under a
 * string-resource key and then opens street view for the place.
 */
package app.ui.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import app.maps.camera.CameraUpdates;
import app.maps.core.MapController;
import app.maps.overlay.AppUtils;
import app.maps.overlay.MapOverlayHelper;
import app.maps.overlay.MapStateListener;
import app.model.Place;
import app.prefs.PreferenceHelper;

public class PoiDetailFragment extends BaseMapFragment {
    public Place poi = null;

    @Override
    public final int getPoiType() {
        // Type 5 is also the marker type passed to addPlaceMarker in initMap.
        return 5;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // The fab fields are available here because onCreateView has already set them.
        this.poi = Place.fromBundle(requireArguments().getBundle("poi"));
        view.findViewById(2131427558).setVisibility(View.GONE);
        // The reset button is visible only when the POI label is non-empty.
        this.fabResetMap.setVisibility(!this.poi.info.label.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void initMap() {
        MapOverlayHelper.adjustMapControls(this.mapView);
        MapOverlayHelper.setLocationEnabled(this.mapController, false);
        this.mapController.getSettings().disableToolbar();
        this.mapController.setMapType(4);
        MapOverlayHelper.addPlaceMarker(requireContext(), this.mapController, 5, new Pair<>(this.poi, Boolean.FALSE));
        // The camera is moved at once to the place at zoom 20 before the camera listener is
        // attached.
        MapOverlayHelper.moveCamera(1, this.mapController, CameraUpdates.newLatLngZoom(this.poi.locationInfo.toLatLng(), 20.0f));
        MapController controller = this.mapController;
        controller.setCameraListener(new MapStateListener(controller, 0));
    }

    @Override
    public final void openStreetView() {
        super.openStreetView();
        Context context = requireContext();
        SharedPreferences.Editor editor = PreferenceHelper.getDefaultPreferences(context).edit();
        // The time in milliseconds is stored with apply, so the write is asynchronous and does not
        // block before street view opens.
        editor.putLong(context.getString(2132017695), System.currentTimeMillis());
        editor.apply();
        AppUtils.openStreetView(requireContext(), this.poi);
    }
}
