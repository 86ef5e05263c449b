/*
 * Stand-in for the Google Maps SDK's GoogleMap (Google Play services is absent here). Nothing is
 * drawn: it keeps the markers, lines, camera, type, style and location layer that the app sets,
 * so that they can be read back.
 */
package app.maps.core;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class MapController {
    public final View view;
    public final List<Marker> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    public final UiSettings settings = new UiSettings();
    public CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0d, 0.0d), 2.0f);
    public int mapType = 1;
    public MapStyleOptions style;
    public boolean myLocationEnabled;
    public Location myLocation;
    public LocationSource locationSource;
    public CameraListener cameraListener;
    public OnInfoWindowClickListener infoWindowClickListener;

    public MapController(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    // As the SDK: the markers and lines go, camera, type and style stay
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraPosition = new CameraPosition(update.target, update.zoom);
        } else {
            // As the SDK: a box needs a laid-out view, and the zoom is the largest at which the
            // box fits into the view less its padding (256 px tiles, Web Mercator).
            int width = view.getWidth() - 2 * update.padding;
            int height = view.getHeight() - 2 * update.padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            LatLngBounds bounds = update.bounds;
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0d;
            double latFraction = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2.0d * Math.PI);
            double zoom = Math.min(Math.log(width / 256.0d / lngFraction), Math.log(height / 256.0d / latFraction)) / Math.log(2.0d);
            cameraPosition = new CameraPosition(bounds.getCenter(), (float) Math.min(zoom, 21.0d));
        }
        if (cameraListener != null) {
            cameraListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1.0d + sin) / (1.0d - sin)) / 2.0d;
    }

    // As the SDK: a style is applied only when it is a JSON array of style rules
    public boolean setMapStyle(MapStyleOptions options) {
        try {
            new JSONArray(options.json);
        } catch (JSONException e) {
            return false;
        }
        style = options;
        return true;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(location -> myLocation = location);
        } else {
            locationSource.deactivate();
        }
    }

    public UiSettings getSettings() {
        return settings;
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public interface CameraListener {
        void onCameraIdle();
    }

    // Kept for the click on a marker's info window, which a test delivers
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public static final class UiSettings {
        public boolean toolbarEnabled = true;

        public void disableToolbar() {
            toolbarEnabled = false;
        }
    }
}
