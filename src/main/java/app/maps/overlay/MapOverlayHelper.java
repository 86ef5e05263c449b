/*
 * Draws places onto a map wrapper and keeps its look in sync with the user's settings, all through
 * static helpers. addPlaceMarker creates a marker and hands it to applyMarkerIcon, which picks one
 * of four icon variants and tags the marker with its place pair. zoomToFitRoute builds square
 * bounds and passes them to moveCamera, or retries after layout if the view is not ready.
 * applyMapStyle and updateMapType change the map only when the chosen setting differs from what it
 * already has. styleResourceCache is the only shared state, keyed by map and written only after a
 * style is accepted.
 */
package app.maps.overlay;

import app.maps.core.MapController;

import iconconfig.LabelMarkerDrawable;
import app.iconconfig.MarkerIconFactory;

import app.places.LocationTracker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.maps.android.SphericalUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.io.Closeable;
import java.util.Objects;

import androidx.preference.PreferenceManager;

import model.Label;
import app.maps.camera.CameraUpdates;
import app.model.LocationInfo;
import app.model.Place;
import model.PlaceIcons;

/**
 * Every member is static, and being abstract keeps the class from being instantiated.
 */
public abstract class MapOverlayHelper {
    // Raw style resource last applied to each map.
    public static final HashMap<MapController, Integer> styleResourceCache = new HashMap<>();

    /**
     * The anchor (0.5, 1.0) puts the icon's bottom centre on the place's position, and the info
     * window is anchored at the icon's top centre. pair.second chooses the selected or plain icon
     * in applyMarkerIcon.
     */
    public static Marker addPlaceMarker(Context context, MapController googleMap, int poiType, Pair<Place, Boolean> pair) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.visible = true;
        markerOptions.flat = false;
        markerOptions.rotation = 0.0f;
        markerOptions.infoWindowAnchorU = 0.5f;
        markerOptions.infoWindowAnchorV = 0.0f;
        markerOptions.alpha = 1.0f;
        markerOptions.collisionBehavior = 0;
        markerOptions.anchorU = 0.5f;
        markerOptions.anchorV = 1.0f;
        markerOptions.position = pair.first.locationInfo.toLatLng();
        Marker marker = googleMap.addMarker(markerOptions);
        // When the map returns no marker, no icon is applied and null goes back to the caller.
        if (marker != null) {
            applyMarkerIcon(context, poiType, marker, pair);
        }
        return marker;
    }

    /**
     * Adds one polyline per route in place.routes, each route being a list of Location points.
     * Every polyline of a place gets the same colour, because the colour depends only on the place
     * id.
     */
    public static void addRouteSegments(MapController googleMap, Place place) {
        Iterator routes = place.routes.iterator();
        while (routes.hasNext()) {
            List route = (List) routes.next();
            PolylineOptions polylineOptions = new PolylineOptions();
            // Picks one of 22 colours from the id's hash. For example, a hash of -45 gives abs 45,
            // and 45 % 22 = 1, so mapColors[1] is used.
            polylineOptions.color = AppUtils.mapColors[Math.abs(place.id.hashCode()) % 22];
            Iterator locations = route.iterator();
            while (locations.hasNext()) {
                Location location = (Location) locations.next();
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                List points = polylineOptions.points;
                Objects.requireNonNull(point, "point must not be null.");
                points.add(point);
            }
            // A route with no locations still adds a polyline, but one with no points.
            googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Looks up a child by id 1, goes to its parent, and finds the sibling with id 4 there. It
     * returns silently if any step finds nothing. The sibling's layout params are cast to
     * RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
     */
    public static void adjustMapControls(View view) {
        RelativeLayout.LayoutParams layoutParams;
        if (view != null) {
            View locationButton = view.findViewById(Integer.parseInt("1"));
            if (locationButton != null) {
                View parent = (View) locationButton.getParent();
                if (parent == null) {
                    return;
                }
                View controlView = parent.findViewById(Integer.parseInt("4"));
                if (controlView == null) {
                    return;
                }
                layoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
                // The bottom rule is cleared, so the control moves to the top with 16 dp top and
                // right margins.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.setMargins(0, (int) AppUtils.dpToPx(view.getContext(), 16.0f), (int) AppUtils.dpToPx(view.getContext(), 16.0f), 0);
            }
        }
    }

    public static Bitmap createMarkerBitmap(Context context, Label label, boolean selected) {
        // The narrow marker is 40 by 62 dp, and its last argument is 0. The wide version uses 100
        // dp and 1.
        LabelMarkerDrawable labelMarkerDrawable = new LabelMarkerDrawable(context, label, selected, (int) AppUtils.dpToPx(context, 40.0f), (int) AppUtils.dpToPx(context, 62.0f), 0);
        // The text is half of 40 dp in pixels. If 40 dp is 80 px, the text size is 40 px here, and
        // about 22.9 px (80 / 3.5) in the wide marker.
        labelMarkerDrawable.paint.setTextSize(AppUtils.dpToPx(labelMarkerDrawable.context, 40.0f) / 2.0f);
        // The bitmap takes the drawable's intrinsic size, so the whole drawable fits when it is
        // drawn at the canvas origin.
        Bitmap bitmap = Bitmap.createBitmap(labelMarkerDrawable.getIntrinsicWidth(), labelMarkerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        labelMarkerDrawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap createWideMarkerBitmap(Context context, Label label, boolean selected) {
        LabelMarkerDrawable labelMarkerDrawable = new LabelMarkerDrawable(context, label, selected, (int) AppUtils.dpToPx(context, 100.0f), (int) AppUtils.dpToPx(context, 62.0f), 1);
        labelMarkerDrawable.paint.setTextSize(AppUtils.dpToPx(labelMarkerDrawable.context, 40.0f) / 3.5f);
        Bitmap bitmap = Bitmap.createBitmap(labelMarkerDrawable.getIntrinsicWidth(), labelMarkerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        labelMarkerDrawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The tracker is always set as the location source. The my-location layer turns on only when
     * it is requested and the tracker is active.
     */
    public static void setLocationEnabled(MapController googleMap, boolean enabled) {
        try {
            googleMap.setLocationSource(LocationTracker.getInstance());
            googleMap.setMyLocationEnabled(enabled && LocationTracker.getInstance().isActive());
        } catch (SecurityException e) {
            // A SecurityException from either call is logged and swallowed, so callers carry on
            // with the layer left as it was.
            ErrorLogger.getInstance().logException(e);
        }
    }

    /**
     * Mode 1 moves the camera at once and any other value animates it. zoomToFitRoute passes 2.
     */
    public static void moveCamera(int mode, MapController googleMap, CameraUpdate cameraUpdate) {
        if (mode == 1) {
            googleMap.moveCamera(cameraUpdate);
        } else {
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * The list must not be empty, because its last place gives the distance. The bounds form a
     * square centred on locationInfo that reaches that distance in each direction. For example,
     * 1000 m yields corners roughly 1000 m north, east, south and west of the centre.
     */
    public static void zoomToFitRoute(MapController googleMap, View view, LocationInfo locationInfo, List<Place> list, int maxPadding) {
        float distanceTo = list.get(list.size() - 1).locationInfo.location.distanceTo(locationInfo.location);
        LatLng center = locationInfo.toLatLng();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Include points at the route's distance in all four directions.
        boundsBuilder.include(SphericalUtil.computeOffset(center, distanceTo, 0.0d));
        boundsBuilder.include(SphericalUtil.computeOffset(center, distanceTo, 90.0d));
        boundsBuilder.include(SphericalUtil.computeOffset(center, distanceTo, 180.0d));
        boundsBuilder.include(SphericalUtil.computeOffset(center, distanceTo, 270.0d));
        LatLngBounds bounds = boundsBuilder.build();
        try {
            // Padding is the smallest of a third of the width, a third of the height and
            // maxPadding. For example, a 900×1500 view with maxPadding = 200 gives
            // min(300, 500, 200) = 200.
            moveCamera(2, googleMap, CameraUpdates.newLatLngBounds(bounds, Math.min(Math.min(view.getWidth() / 3, view.getHeight() / 3), maxPadding)));
        } catch (IllegalStateException notLaidOut) {
            // The view has not been laid out yet; retry after layout.
            view.addOnLayoutChangeListener(new MapLayoutChangeListener(view, maxPadding, googleMap, bounds));
        }
    }

    /**
     * Maps the style preference to a raw style resource, using four known values plus a fallback.
     * It then loads that resource as a UTF-8 style string and applies it.
     */
    public static void applyMapStyle(MapController googleMap, Context context) {
        int styleResId;
        Integer cachedStyle = styleResourceCache.get(googleMap);
        String styleSetting = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(2132017448), context.getString(2132017749));
        if (styleSetting.equals(context.getString(2132017750))) {
            styleResId = 2131951622;
        } else if (styleSetting.equals(context.getString(2132017748))) {
            styleResId = 2131951621;
        } else if (styleSetting.equals(context.getString(2132017752))) {
            styleResId = 2131951624;
        } else if (styleSetting.equals(context.getString(2132017751))) {
            styleResId = 2131951623;
        } else {
            // Follow the system night mode.
            styleResId = (context.getResources().getConfiguration().uiMode & 48) == 32 ? 2131951621 : 2131951622;
        }
        // If this map already shows the same resource, the method returns before any I/O happens.
        if (cachedStyle != null && cachedStyle.intValue() == styleResId) {
            return;
        }
        InputStream styleStream = context.getResources().openRawResource(styleResId);
        MapStyleOptions mapStyleOptions;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Copies the resource in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int read = styleStream.read(buffer, 0, buffer.length);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            } catch (Throwable error) {
                closeQuietly(styleStream);
                closeQuietly(byteArrayOutputStream);
                throw error;
            }
            closeQuietly(styleStream);
            closeQuietly(byteArrayOutputStream);
            // toByteArray still works after close, because closing a ByteArrayOutputStream has no
            // effect. An unsupported charset would raise an IOException, which is caught below.
            mapStyleOptions = new MapStyleOptions(new String(byteArrayOutputStream.toByteArray(), "UTF-8"));
        } catch (IOException e) {
            // Read failures come out as Resources.NotFoundException with the resource id, so
            // callers only see an unchecked exception.
            throw new Resources.NotFoundException("Failed to read resource " + styleResId + ": " + e.toString());
        }
        // The cache is updated only when the map accepts the style, so a rejected style is tried
        // again on the next call.
        if (googleMap.setMapStyle(mapStyleOptions)) {
            styleResourceCache.put(googleMap, styleResId);
        }
    }

    /**
     * Chooses between two map type values from the satellite setting for this POI type. It calls
     * setMapType only when the current type differs.
     */
    public static void updateMapType(MapController googleMap, int poiType, Context context) {
        int mapType;
        if (AppUtils.isSatelliteEnabled(context, poiType)) {
            mapType = 4;
        } else {
            mapType = 1;
        }
        if (googleMap.getMapType() != mapType) {
            googleMap.setMapType(mapType);
        }
    }

    /**
     * Picks the dark variants when both options are enabled, and the normal ones otherwise. Within
     * each pair, pair.second picks selected or plain, and it must not be null because it is
     * unboxed. A missing descriptor is built from its bitmap and stored back on the PlaceIcons
     * object, so a later call given the same object reuses it.
     */
    public static void applyMarkerIcon(Context context, int poiType, Marker marker, Pair<Place, Boolean> pair) {
        BitmapDescriptor icon;
        if (AppUtils.isOptionEnabled(context) && AppUtils.isCategoryOptionSet(context, poiType)) {
            if (pair.second.booleanValue()) {
                PlaceIcons placeIcons = MarkerIconFactory.getInstance().getIcons(pair.first);
                if (placeIcons.selectedDarkDescriptor == null) {
                    placeIcons.selectedDarkDescriptor = BitmapDescriptorFactory.fromBitmap(placeIcons.selectedDarkBitmap);
                }
                icon = placeIcons.selectedDarkDescriptor;
            } else {
                PlaceIcons placeIcons = MarkerIconFactory.getInstance().getIcons(pair.first);
                if (placeIcons.plainDarkDescriptor == null) {
                    placeIcons.plainDarkDescriptor = BitmapDescriptorFactory.fromBitmap(placeIcons.plainDarkBitmap);
                }
                icon = placeIcons.plainDarkDescriptor;
            }
        } else if (pair.second.booleanValue()) {
            PlaceIcons placeIcons = MarkerIconFactory.getInstance().getIcons(pair.first);
            if (placeIcons.selectedDescriptor == null) {
                placeIcons.selectedDescriptor = BitmapDescriptorFactory.fromBitmap(placeIcons.selectedBitmap);
            }
            icon = placeIcons.selectedDescriptor;
        } else {
            PlaceIcons placeIcons = MarkerIconFactory.getInstance().getIcons(pair.first);
            if (placeIcons.plainDescriptor == null) {
                placeIcons.plainDescriptor = BitmapDescriptorFactory.fromBitmap(placeIcons.plainBitmap);
            }
            icon = placeIcons.plainDescriptor;
        }
        // Sets the marker icon.
        marker.setIcon(icon);
        // Sets the marker tag.
        marker.setTag(pair);
        // Title and snippet are set only for POI type 1. The title is the place id and the snippet
        // is the place's lines joined with newlines.
        if (poiType == 1) {
            marker.setTitle(pair.first.id);
            marker.setSnippet(AppUtils.joinNonEmpty("\n", pair.first.getDetailLines(1)).toString());
        }
    }

    // Closes the stream, ignoring a failure to close it
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
