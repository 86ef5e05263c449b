package app.maps.overlay;

import P1.E_2;

import iconconfig.LabelMarkerDrawable;
import app.iconconfig.MarkerIconFactory;

import app.places.LocationTracker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.internal.measurement.t1_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import l2.H0_2;

import model.Label;
import model.LocationInfo;
import model.Place;
import model.PlaceIcons;

public abstract class MapOverlayHelper {
    // Raw style resource last applied to each map.
    public static final HashMap<a1.i_2, Integer> styleResourceCache = new HashMap<>();

    public static i2.g_2 addStyledPolyline(Context context, a1.i_2 googleMap, int i, Pair<Place, Boolean> pair) {
        i2.h_2 markerOptions = new i2.h_2();
        markerOptions.x = true;
        markerOptions.y = false;
        markerOptions.z = 0.0f;
        markerOptions.A = 0.5f;
        markerOptions.B = 0.0f;
        markerOptions.C = 1.0f;
        markerOptions.E = 0;
        markerOptions.u = 0.5f;
        markerOptions.v = 1.0f;
        markerOptions.p = pair.first.locationInfo.latLng();
        i2.g_2 addMarker;
        try {
            // Adds the marker through the map delegate.
            Z1.a_2 delegate = (h2.g_2) googleMap.q;
            Parcel data = delegate.c();
            c2.g_2.b(data, markerOptions);
            Parcel reply = delegate.b(data, 11);
            c2.c_2 markerDelegate = c2.b_2.L(reply.readStrongBinder());
            reply.recycle();
            // A null delegate returns null and skips icon setup, so callers must handle null.
            if (markerDelegate != null) {
                if (markerOptions.G == 1) {
                    addMarker = new i2.a_2(markerDelegate);
                } else {
                    addMarker = new i2.g_2(markerDelegate);
                }
            } else {
                addMarker = null;
            }
        } catch (RemoteException e) {
            throw new D0.c_2(e);
        }
        if (addMarker != null) {
            applyPolylineIcons(context, i, addMarker, pair);
        }
        return addMarker;
    }

    public static void addRouteSegments(a1.i_2 googleMap, Place place) {
        // Each element of paths is its own list of Locations and becomes a separate polyline. An
        // empty list still adds a polyline with no points.
        Iterator it = place.paths.iterator();
        while (it.hasNext()) {
            List list = (List) it.next();
            i2.j polylineOptions = new i2.j();
            // The colour comes from the place id, so every segment of one place and every redraw
            // share it. For example, hashCode 47 gives index 47 % 22 = 3. mapColors must hold at
            // least 22 entries.
            polylineOptions.s = AppUtils.mapColors[Math.abs(place.id.hashCode()) % 22];
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                Location location = (Location) it2.next();
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                List points = polylineOptions.p;
                E_2.i(points, "point must not be null.");
                points.add(point);
            }
            try {
                // Adds the polyline through the map delegate.
                Z1.a_2 delegate = (h2.g_2) googleMap.q;
                Parcel data = delegate.c();
                c2.g_2.b(data, polylineOptions);
                Parcel reply = delegate.b(data, 9);
                IBinder binder = reply.readStrongBinder();
                c2.f_2 polylineDelegate;
                if (binder == null) {
                    polylineDelegate = null;
                } else {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                    polylineDelegate = localInterface instanceof c2.f_2 ? (c2.f_2) localInterface
                            : new c2.d_2(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate", 3);
                }
                reply.recycle();
                E_2.h(polylineDelegate);
            } catch (RemoteException e) {
                throw new D0.c_2(e);
            }
        }
    }

    public static void adjustMapControls(View view) {
        RelativeLayout.LayoutParams layoutParams;
        if (view != null) {
            // Returns quietly if either view or the parent is missing. The control's parent must
            // use RelativeLayout.LayoutParams, or the cast throws.
            View findViewById = view.findViewById(Integer.parseInt("1"));
            if (findViewById != null) {
                View parent = (View) findViewById.getParent();
                if (parent == null) {
                    return;
                }
                View controlView = parent.findViewById(Integer.parseInt("4"));
                if (controlView == null) {
                    return;
                }
                layoutParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
                // 10 and 12 are ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM. -1 sets the rule and 0
                // clears it, so the control moves to the top with 16 dp top and right margins.
                layoutParams.addRule(10, -1);
                layoutParams.addRule(12, 0);
                layoutParams.setMargins(0, (int) AppUtils.dpToPx(view.getContext(), 16.0f), (int) AppUtils.dpToPx(view.getContext(), 16.0f), 0);
            }
        }
    }

    public static Bitmap createMarkerBitmap(Context context, Label label, boolean selected) {
        LabelMarkerDrawable labelMarkerDrawable = new LabelMarkerDrawable(context, label, selected, (int) AppUtils.dpToPx(context, 40.0f), (int) AppUtils.dpToPx(context, 62.0f), 0);
        // Text is half of 40 dp. At density 2 that is 80 px / 2 = 40 px.
        labelMarkerDrawable.paint.setTextSize(AppUtils.dpToPx(labelMarkerDrawable.context, 40.0f) / 2.0f);
        // The bitmap takes the drawable's intrinsic size. ARGB_8888 keeps the area around the
        // marker shape transparent.
        Bitmap createBitmap = Bitmap.createBitmap(labelMarkerDrawable.getIntrinsicWidth(), labelMarkerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        labelMarkerDrawable.draw(new Canvas(createBitmap));
        return createBitmap;
    }

    public static Bitmap createWideMarkerBitmap(Context context, Label label, boolean selected) {
        LabelMarkerDrawable labelMarkerDrawable = new LabelMarkerDrawable(context, label, selected, (int) AppUtils.dpToPx(context, 100.0f), (int) AppUtils.dpToPx(context, 62.0f), 1);
        // The wide marker uses 40 dp / 3.5. At density 2 that is 80 / 3.5 ≈ 22.9 px.
        labelMarkerDrawable.paint.setTextSize(AppUtils.dpToPx(labelMarkerDrawable.context, 40.0f) / 3.5f);
        Bitmap createBitmap = Bitmap.createBitmap(labelMarkerDrawable.getIntrinsicWidth(), labelMarkerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        labelMarkerDrawable.draw(new Canvas(createBitmap));
        return createBitmap;
    }

    public static void setLocationEnabled(a1.i_2 googleMap, boolean enabled) {
        try {
            googleMap.v(LocationTracker.getInstance());
            // 1 is sent only when the caller asks for it and the tracker is active. Otherwise
            // location is switched off.
            int locationEnabled = enabled && LocationTracker.getInstance().isActive() ? 1 : 0;
            try {
                Z1.a_2 delegate = (h2.g_2) googleMap.q;
                Parcel data = delegate.c();
                data.writeInt(locationEnabled);
                delegate.J(data, 22);
            } catch (RemoteException e) {
                throw new D0.c_2(e);
            }
        } catch (SecurityException e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    /**
     * i == 1 sends the update with one delegate call and any other value uses another.
     * zoomToFitRoute passes 2.
     */
    public static void moveCamera(int i, a1.i_2 googleMap, g2.a_2 cameraUpdate) {
        if (i == 1) {
            try {
                Z1.a_2 delegate = (h2.g_2) googleMap.q;
                W1.b_2 wrapped = cameraUpdate.a;
                Parcel data = delegate.c();
                c2.g_2.c(data, wrapped);
                delegate.J(data, 4);
            } catch (RemoteException e) {
                throw new D0.c_2(e);
            }
        } else {
            try {
                Z1.a_2 delegate = (h2.g_2) googleMap.q;
                W1.b_2 wrapped = cameraUpdate.a;
                Parcel data = delegate.c();
                c2.g_2.c(data, wrapped);
                delegate.J(data, 5);
            } catch (RemoteException e) {
                throw new D0.c_2(e);
            }
        }
    }

    public static void zoomToFitRoute(a1.i_2 googleMap, View view, LocationInfo locationInfo, List<Place> list, int i) {
        // The list must be non-empty, or get(-1) throws IndexOutOfBoundsException. The radius is
        // the last place's distance in meters from locationInfo.
        float distanceTo = list.get(list.size() - 1).locationInfo.location.distanceTo(locationInfo.location);
        LatLng center = locationInfo.latLng();
        i2.e_2 boundsBuilder = new i2.e_2();
        // c and d start as NaN, and the check below treats a NaN c as no point having been
        // included.
        boundsBuilder.a = Double.POSITIVE_INFINITY;
        boundsBuilder.b = Double.NEGATIVE_INFINITY;
        boundsBuilder.c = Double.NaN;
        boundsBuilder.d = Double.NaN;
        double d = distanceTo;
        // Include points at the route's distance in all four directions.
        boundsBuilder.a(t1_2.h(center, d, 0.0d));
        boundsBuilder.a(t1_2.h(center, d, 90.0d));
        boundsBuilder.a(t1_2.h(center, d, 180.0d));
        boundsBuilder.a(t1_2.h(center, d, 270.0d));
        E_2.j("no included points", !Double.isNaN(boundsBuilder.c));
        LatLngBounds bounds = new LatLngBounds(new LatLng(boundsBuilder.a, boundsBuilder.c), new LatLng(boundsBuilder.b, boundsBuilder.d));
        try {
            // Padding is the smallest of a third of the width, a third of the height and i. For
            // example, a 900×1500 view with i = 200 gives min(300, 500, 200) = 200.
            moveCamera(2, googleMap, g2.c_2.n(bounds, Math.min(Math.min(view.getWidth() / 3, view.getHeight() / 3), i)));
        } catch (IllegalStateException unused) {
            // The view has not been laid out yet; retry after layout.
            view.addOnLayoutChangeListener(new MapLayoutChangeListener(view, i, googleMap, bounds));
        }
    }

    public static void applyMapStyle(a1.i_2 googleMap, Context context) {
        int styleResId;
        HashMap<a1.i_2, Integer> hashMap = styleResourceCache;
        Integer cachedStyle = hashMap.get(googleMap);
        String styleSetting = H0_2.a(context).getString(context.getString(2132017448), context.getString(2132017749));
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
        // Skips re-reading and re-sending the style when this map was last given the same
        // resource. A style the delegate rejected is never cached, so the next call tries it
        // again.
        if (cachedStyle != null && cachedStyle.intValue() == styleResId) {
            return;
        }
        InputStream openRawResource = context.getResources().openRawResource(styleResId);
        i2.f_2 mapStyleOptions;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                // Reads in 1 KB chunks until -1. Both streams are closed on success and on
                // failure.
                while (true) {
                    int read = openRawResource.read(buffer, 0, 1024);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            } catch (Throwable error) {
                T1.b_2.b(openRawResource);
                T1.b_2.b(byteArrayOutputStream);
                throw error;
            }
            T1.b_2.b(openRawResource);
            T1.b_2.b(byteArrayOutputStream);
            // The style JSON is decoded as UTF-8.
            mapStyleOptions = new i2.f_2(new String(byteArrayOutputStream.toByteArray(), "UTF-8"));
        } catch (IOException e) {
            // A read failure surfaces as NotFoundException naming the resource id.
            throw new Resources.NotFoundException("Failed to read resource " + styleResId + ": " + e.toString());
        }
        boolean applied = false;
        try {
            Z1.a_2 delegate = (h2.g_2) googleMap.q;
            Parcel data = delegate.c();
            c2.g_2.b(data, mapStyleOptions);
            Parcel reply = delegate.b(data, 91);
            if (reply.readInt() != 0) {
                applied = true;
            }
            reply.recycle();
        } catch (RemoteException e) {
            throw new D0.c_2(e);
        }
        if (applied) {
            // Cached only after the reply reports success.
            hashMap.put(googleMap, Integer.valueOf(styleResId));
        }
    }

    public static void updateMapType(a1.i_2 googleMap, int i, Context context) {
        int mapType;
        if (AppUtils.isCategoryEnabled(context, i)) {
            mapType = 4;
        } else {
            mapType = 1;
        }
        int currentMapType;
        try {
            Z1.a_2 delegate = (h2.g_2) googleMap.q;
            Parcel reply = delegate.b(delegate.c(), 15);
            currentMapType = reply.readInt();
            reply.recycle();
        } catch (RemoteException e) {
            throw new D0.c_2(e);
        }
        // Reads the current type first so an unchanged type is not set again.
        if (currentMapType != mapType) {
            googleMap.w(mapType);
        }
    }

    public static void applyPolylineIcons(Context context, int i, i2.g_2 marker, Pair<Place, Boolean> pair) {
        g2.a_2 icon;
        // The dark variants need both the global option and the category option. Otherwise the
        // selected flag chooses between the plain icons.
        if (AppUtils.isOptionEnabled(context) && AppUtils.isCategoryOptionSet(context, i)) {
            if (pair.second.booleanValue()) {
                PlaceIcons placeIcons = MarkerIconFactory.getInstance().getIcons(pair.first);
                if (placeIcons.selectedDarkDescriptor == null) {
                    // Each descriptor is built once per PlaceIcons and kept, so later markers for
                    // the same place reuse it.
                    placeIcons.selectedDarkDescriptor = a.a_2.d(placeIcons.selectedDarkBitmap);
                }
                icon = placeIcons.selectedDarkDescriptor;
            } else {
                PlaceIcons placeIcons2 = MarkerIconFactory.getInstance().getIcons(pair.first);
                if (placeIcons2.plainDarkDescriptor == null) {
                    placeIcons2.plainDarkDescriptor = a.a_2.d(placeIcons2.plainDarkBitmap);
                }
                icon = placeIcons2.plainDarkDescriptor;
            }
        } else if (pair.second.booleanValue()) {
            PlaceIcons placeIcons3 = MarkerIconFactory.getInstance().getIcons(pair.first);
            if (placeIcons3.selectedDescriptor == null) {
                placeIcons3.selectedDescriptor = a.a_2.d(placeIcons3.selectedBitmap);
            }
            icon = placeIcons3.selectedDescriptor;
        } else {
            PlaceIcons placeIcons4 = MarkerIconFactory.getInstance().getIcons(pair.first);
            if (placeIcons4.plainDescriptor == null) {
                placeIcons4.plainDescriptor = a.a_2.d(placeIcons4.plainBitmap);
            }
            icon = placeIcons4.plainDescriptor;
        }
        c2.c_2 markerDelegate = marker.a;
        try {
            // Sets the marker icon.
            if (icon == null) {
                Z1.a_2 markerProxy = (c2.a_2) markerDelegate;
                Parcel data = markerProxy.c();
                c2.g_2.c(data, null);
                markerProxy.J(data, 18);
            } else {
                W1.b_2 wrappedIcon = icon.a;
                Z1.a_2 markerProxy = (c2.a_2) markerDelegate;
                Parcel data = markerProxy.c();
                c2.g_2.c(data, wrappedIcon);
                markerProxy.J(data, 18);
            }
        } catch (RemoteException e) {
            throw new D0.c_2(e);
        }
        try {
            // Sets the marker tag.
            W1.d_2 wrappedPair = new W1.d_2(pair);
            Z1.a_2 markerProxy = (c2.a_2) markerDelegate;
            Parcel data = markerProxy.c();
            c2.g_2.c(data, wrappedPair);
            markerProxy.J(data, 29);
        } catch (RemoteException e) {
            throw new D0.c_2(e);
        }
        // Title and snippet are set only for category 1. The title is the place id and the snippet
        // is the place's lines joined with newlines.
        if (i == 1) {
            String placeId = pair.first.id;
            Z1.a_2 markerProxy = (c2.a_2) markerDelegate;
            try {
                Parcel titleData = markerProxy.c();
                titleData.writeString(placeId);
                markerProxy.J(titleData, 5);
                String snippet = AppUtils.joinNonEmpty("\n", pair.first.getLines(1)).toString();
                Z1.a_2 markerProxy2 = (c2.a_2) markerDelegate;
                try {
                    Parcel snippetData = markerProxy2.c();
                    snippetData.writeString(snippet);
                    markerProxy2.J(snippetData, 7);
                } catch (RemoteException e) {
                    throw new D0.c_2(e);
                }
            } catch (RemoteException e2) {
                throw new D0.c_2(e2);
            }
        }
    }
}
