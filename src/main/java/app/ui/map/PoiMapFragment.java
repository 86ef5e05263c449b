/*
 * Shows one place, read from the "poi" bundle argument, on a map with the user's location enabled.
 * The map type and style come from settings for type 2, and the place marker and its route
 * segments are drawn. The camera starts at zoom 18 on the place. The change-markers button is
 * hidden, and search-here shows only for a labelled place. Street view stores the time before
 * opening; resetMap fits the camera to the route from the last queried location to the place.
 */
package app.ui.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.maps.camera.CameraUpdates;
import app.maps.core.MapController;
import app.maps.overlay.AppUtils;
import app.maps.overlay.MapOverlayHelper;
import app.maps.overlay.MapStateListener;
import app.model.LocationInfo;
import app.model.Place;
import app.places.LocationTracker;
import app.prefs.PreferenceHelper;

public class PoiMapFragment extends BaseMapFragment {
    public Place poi = null;

    @Override
    public final int getPoiType() {
        return 2;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.poi = Place.fromBundle(requireArguments().getBundle("poi"));
        this.fabChangeMarkers.setVisibility(View.GONE);
        // An empty label hides the search-here button; any non-empty label shows it.
        this.fabSearchHere.setVisibility(!this.poi.info.label.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void initMap() {
        MapOverlayHelper.adjustMapControls(this.mapView);
        MapOverlayHelper.setLocationEnabled(this.mapController, true);
        this.mapController.getSettings().disableToolbar();
        MapOverlayHelper.updateMapType(this.mapController, 2, getContext());
        MapOverlayHelper.applyMapStyle(this.mapController, getContext());
        MapOverlayHelper.addPlaceMarker(requireContext(), this.mapController, 2, new Pair<>(this.poi, Boolean.FALSE));
        MapOverlayHelper.addRouteSegments(this.mapController, this.poi);
        MapController controller = this.mapController;
        // The camera listener is attached before the first camera move, so it sees that move too.
        controller.setCameraListener(new MapStateListener(controller, 1));
        MapOverlayHelper.moveCamera(1, this.mapController, CameraUpdates.newLatLngZoom(this.poi.locationInfo.toLatLng(), 18.0f));
    }

    @Override
    public final void openStreetView() {
        super.openStreetView();
        Context context = requireContext();
        SharedPreferences.Editor editor = PreferenceHelper.getDefaultPreferences(context).edit();
        // The same preference key and timestamp as in PoiDetailFragment are written here before
        // street view opens.
        editor.putLong(context.getString(2132017695), System.currentTimeMillis());
        editor.apply();
        AppUtils.openStreetView(requireContext(), this.poi);
    }

    @Override
    public final void resetMap() {
        super.resetMap();
        // Both a controller from onMapReady and a known location are needed; otherwise only the
        // analytics event is logged.
        if (this.mapController != null && LocationTracker.getInstance().hasLocation()) {
            MapController controller = this.mapController;
            MapView mapView = this.mapView;
            LocationInfo origin = LocationTracker.getInstance().getLastQuery().location;
            ArrayList list = new ArrayList<>(1);
            list.add(Objects.requireNonNull(this.poi));
            // The route is fitted from the last query's location to a one-element, unmodifiable
            // list holding the place, with 50dp of padding converted to pixels.
            MapOverlayHelper.zoomToFitRoute(controller, mapView, origin, Collections.unmodifiableList(list), (int) AppUtils.dpToPx(requireContext(), 50.0f));
        }
    }
}
