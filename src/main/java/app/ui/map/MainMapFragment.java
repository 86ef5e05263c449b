package app.ui.map;

import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import app.maps.overlay.AppUtils;
import app.maps.overlay.MapOverlayHelper;
import app.model.LocationFlags;
import app.model.LocationInfo;
import app.model.Place;
import app.model.ProgressState;
import app.model.ResultSet;
import app.places.LocationTracker;
import app.places.ResultListener;
import de.alratia.osmlocator.base.activities.AppMainActivity;

/**
 * POI type 1: the main screen's map of the shown result set's places, framed around its search
 * position.
 */
public class MainMapFragment extends BaseMapFragment implements ResultListener {

    @Override
    public final int getPoiType() {
        return 1;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // This map shows many places and no single one to see in street view
        this.fabStreetView.setVisibility(View.GONE);
    }

    @Override
    public final void initMap() {
        MapOverlayHelper.setLocationEnabled(this.mapController, true);
        MapOverlayHelper.updateMapType(this.mapController, 1, getContext());
        MapOverlayHelper.applyMapStyle(this.mapController, getContext());
        // Each marker's tag holds its place, whose details a click on the info window opens
        this.mapController.setOnInfoWindowClickListener(marker -> AppUtils.openDetails(requireContext(), ((Pair<Place, Boolean>) marker.getTag()).first));
        LocationTracker.getInstance().listeners.add(this);
        onResultsChanged(LocationTracker.getInstance().settings.activeId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocationTracker.getInstance().listeners.remove(this);
    }

    @Override
    public void onResultsChanged(int resultId) {
        ResultSet results = showMarkers();
        if (!results.places.isEmpty()) {
            MapOverlayHelper.zoomToFitRoute(this.mapController, this.mapView, results.location, results.places, (int) AppUtils.dpToPx(requireContext(), 50.0f));
        }
    }

    // Draws a marker for each of the shown places, in place of the former ones
    private ResultSet showMarkers() {
        ResultSet results = LocationTracker.getInstance().getLastQuery();
        this.mapController.clear();
        for (Place place : results.places) {
            MapOverlayHelper.addPlaceMarker(requireContext(), this.mapController, 1, new Pair<>(place, Boolean.FALSE));
        }
        return results;
    }

    @Override
    public void onProgress(ProgressState state) {
    }

    @Override
    public final void resetMap() {
        super.resetMap();
        onResultsChanged(LocationTracker.getInstance().settings.activeId);
    }

    // The places around the camera's target, as an address search finds them
    @Override
    public final void searchHere() {
        super.searchHere();
        AppMainActivity activity = (AppMainActivity) requireActivity();
        if (this.mapController == null || activity.refusesAddressMode()) {
            return;
        }
        LatLng target = this.mapController.getCameraPosition().target;
        Location location = new Location("map");
        location.setLatitude(target.latitude);
        location.setLongitude(target.longitude);
        activity.searchAround(new LocationInfo(location, new LocationFlags()));
    }

    // The markers take the chosen icons at once
    @Override
    public final void toggleMarkers() {
        super.toggleMarkers();
        if (this.mapController != null) {
            showMarkers();
        }
    }
}
