package app.ui.map;

import android.util.Pair;

import app.maps.overlay.AppUtils;
import app.maps.overlay.MapOverlayHelper;
import app.model.Place;
import app.model.ProgressState;
import app.model.ResultSet;
import app.places.LocationTracker;
import app.places.ResultListener;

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
    public final void initMap() {
        MapOverlayHelper.setLocationEnabled(this.mapController, true);
        MapOverlayHelper.updateMapType(this.mapController, 1, getContext());
        MapOverlayHelper.applyMapStyle(this.mapController, getContext());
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
        ResultSet results = LocationTracker.getInstance().getLastQuery();
        this.mapController.markers.clear();
        for (Place place : results.places) {
            MapOverlayHelper.addStyledPolyline(requireContext(), this.mapController, 1, new Pair<>(place, Boolean.FALSE));
        }
        if (!results.places.isEmpty()) {
            MapOverlayHelper.zoomToFitRoute(this.mapController, this.mapView, results.location, results.places, (int) AppUtils.dpToPx(requireContext(), 50.0f));
        }
    }

    @Override
    public void onProgress(ProgressState state) {
    }

    @Override
    public final void resetMap() {
        super.resetMap();
        onResultsChanged(LocationTracker.getInstance().settings.activeId);
    }
}
