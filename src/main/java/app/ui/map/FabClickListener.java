/*
 * Routes a tap on one of the map's floating buttons to the fragment given at construction, chosen
 * by the kind fixed at creation. My-location and layers each log an analytics event, update the
 * tracker or the saved satellite setting, and change the button's image. They touch the map only
 * once its controller exists. The other kinds only call the fragment's matching method.
 */
package app.ui.map;

import android.view.View;

import app.analytics.Analytics;
import app.maps.camera.CameraUpdates;
import app.maps.overlay.AppUtils;
import app.maps.overlay.MapOverlayHelper;
import app.places.LocationTracker;

/**
 * The map buttons: 0 search here, 1 reset the map, 2 change the markers, 3 my location, 4 the map
 * layers, 5 street view.
 */
public final class FabClickListener implements View.OnClickListener {
    public final BaseMapFragment fragment;
    /**
     * Any value outside 0 to 4 falls to the default and opens street view.
     */
    public final int kind;

    public FabClickListener(BaseMapFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.searchHere();
                break;
            case 1:
                fragment.resetMap();
                break;
            case 2:
                fragment.toggleMarkers();
                break;
            case 3:
                // Back to the places around the user, with the camera on the user
                Analytics.getInstance().logEvent("fab_my_location");
                LocationTracker.getInstance().setMode(1);
                fragment.fabLocation.setImageResource(2131230975);
                // The camera moves only when a fix exists and the map is ready; otherwise only the
                // mode and the image change. It centres on the last query's location at zoom 15.
                if (LocationTracker.getInstance().hasLocation() && fragment.mapController != null) {
                    MapOverlayHelper.moveCamera(2, fragment.mapController,
                            CameraUpdates.newLatLngZoom(LocationTracker.getInstance().getLastQuery().location.toLatLng(), 15.0f));
                }
                break;
            case 4:
                // Switches between the plain and the satellite map of this map type
                Analytics.getInstance().logEvent("fab_layers");
                // The setting is kept per POI type, so flipping it here leaves the other maps'
                // choice as it is.
                boolean satellite = !AppUtils.isSatelliteEnabled(fragment.requireContext(), fragment.getPoiType());
                AppUtils.saveSatelliteEnabled(fragment.requireContext(), fragment.getPoiType(), satellite);
                fragment.fabLayers.setImageResource(satellite ? 2131230970 : 2131230976);
                if (fragment.mapController != null) {
                    MapOverlayHelper.updateMapType(fragment.mapController, fragment.getPoiType(), fragment.requireContext());
                }
                break;
            default:
                fragment.openStreetView();
                break;
        }
    }
}
