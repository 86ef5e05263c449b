/*
 * Checks the maps through their MapController: the detail screen's two maps, the main map's
 * markers, marker switch, info window and search-here button against OverpassServer, camera
 * fitting that waits for layout, map style changes, the layer and marker buttons, and marker icons
 * coloured from a downloaded icon configuration. The fragment helper finds a detail activity's
 * fragment once pending work has run.
 */
package app.ui.map;

import static de.alratia.osmlocator.base.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import app.iconconfig.MarkerIconFactory;
import app.maps.camera.CameraUpdates;
import app.maps.core.MapController;
import app.maps.overlay.AppUtils;
import app.maps.overlay.MapOverlayHelper;
import app.model.LocationFlags;
import app.model.LocationInfo;
import app.model.Place;
import app.places.LocationTracker;
import app.prefs.PreferenceHelper;
import de.alratia.osmlocator.base.AppTestBase;
import de.alratia.osmlocator.base.R;
import de.alratia.osmlocator.base.activities.AppDetailsActivity;
import de.alratia.osmlocator.base.activities.AppDetailsActivityTest;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import stubs.OverpassServer;

public class MapsTest extends AppTestBase {

    private static <T extends Fragment> T fragment(AppDetailsActivity activity, Class<T> type) {
        // Idling lets pending fragment transactions commit, so the fragments are in the manager
        // before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void detailMapsShowThePlaceItsRoutesAndCamera() {
        Place place = AppDetailsActivityTest.place("");
        AppDetailsActivity activity = AppDetailsActivityTest.open(place);
        MapController map = fragment(activity, PoiMapFragment.class).mapController;
        // The overview map shows the place as one marker at its own position and its route as one
        // two-point polyline, at zoom 18 with the my-location layer off.
        assertEquals(1, map.markers.size());
        assertEquals(52.5205, map.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(1, map.polylines.size());
        assertEquals(2, map.polylines.get(0).points.size());
        assertEquals(18.0f, map.getCameraPosition().zoom, 0.0f);
        assertTrue(map.myLocationEnabled == false);

        MapController detail = fragment(activity, PoiDetailFragment.class).mapController;
        // The detail map shows only the marker, with no route, at the closer zoom 20 and map type
        // 4.
        assertEquals(1, detail.markers.size());
        assertEquals(0, detail.polylines.size());
        assertEquals(4, detail.getMapType());
        assertEquals(20.0f, detail.getCameraPosition().zoom, 0.0f);
    }

    @Test
    public void mainMapSearchesHereRedrawsItsMarkersAndOpensTheirDetails() throws Exception {
        // The server starts before the activity so the first load can reach it, and the finally
        // block stops it even when an assertion fails.
        OverpassServer server = new OverpassServer(new File("stubs/data")).start();
        try {
            placeDevice(52.52, 13.405);
            addProPurchase();
            Context context = RuntimeEnvironment.getApplication();
            PreferenceHelper.getPreferences(context).edit().putBoolean(context.getString(R.string.key_option), true).commit();
            AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
            // The billing settle and the wait for state 2 ensure the mode and the first results
            // are in place before the map is checked.
            settleBilling();
            waitFor(() -> LocationTracker.getInstance().results.state == 2);
            MainMapFragment fragment = (MainMapFragment) activity.getSupportFragmentManager().getFragments().stream()
                    .filter(MainMapFragment.class::isInstance).findFirst().get();
            MapController map = fragment.mapController;
            assertEquals(View.GONE, fragment.fabStreetView.getVisibility());
            // There are seven markers, one per loaded place, and the street view button stays
            // hidden.
            assertEquals(7, map.markers.size());

            BitmapDescriptor icon = map.markers.get(0).icon;
            fragment.fabChangeMarkers.performClick();
            assertEquals(7, map.markers.size());
            // The marker button redraws the same seven markers with other icons, so the first
            // marker holds a new descriptor.
            assertNotSame(icon, map.markers.get(0).icon);

            map.infoWindowClickListener.onInfoWindowClick(map.markers.get(0));
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
            // The place travels in the poi bundle and must match the Place held first in the
            // marker's tag pair.
            assertEquals(((Pair<Place, Boolean>) map.markers.get(0).getTag()).first.name, Place.fromBundle(details.getBundleExtra("poi")).name);

            // The camera moves to 52.5205, 13.4055, which gives search-here a new centre to load
            // for.
            map.moveCamera(CameraUpdates.newLatLngZoom(new LatLng(52.5205, 13.4055), 15.0f));
            fragment.fabSearchHere.performClick();
            assertEquals(2, LocationTracker.getInstance().settings.mode);
            waitFor(() -> LocationTracker.getInstance().backgroundResults.state == 2);
            assertEquals(52.5205, LocationTracker.getInstance().backgroundResults.location.location.getLatitude(), 0.0);
            // The background results loaded for the camera centre replace the markers, one per
            // place.
            assertEquals(LocationTracker.getInstance().backgroundResults.places.size(), map.markers.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void zoomToFitRouteFramesOriginAndPlaceOnceLaidOut() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        MapController map = new MapController(view);
        Location origin = new Location("test");
        origin.setLatitude(52.52);
        origin.setLongitude(13.405);
        Place place = AppDetailsActivityTest.place("");
        MapOverlayHelper.zoomToFitRoute(map, view, new LocationInfo(origin, new LocationFlags()), Collections.singletonList(place), 200);
        // Not laid out yet: the camera waits for the layout
        assertEquals(0.0, map.getCameraPosition().target.latitude, 0.0);
        // Laying out the view at 900 by 1500 releases the held update, which centres on the origin
        // at about zoom 18.48.
        view.layout(0, 0, 900, 1500);
        assertEquals(52.52, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(13.405, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(18.48f, map.getCameraPosition().zoom, 0.05f);
    }

    @Test
    public void mapStyleFollowsTheSettingAndIsNotSentTwice() {
        Context context = RuntimeEnvironment.getApplication();
        MapController map = new MapController(new View(context));
        MapOverlayHelper.applyMapStyle(map, context);
        // The default setting gives an empty style array.
        assertEquals("[]", map.style.json.trim());
        PreferenceHelper.getDefaultPreferences(context).edit().putString(context.getString(R.string.key_map_style), context.getString(R.string.key_map_style_night)).commit();
        MapOverlayHelper.applyMapStyle(map, context);
        assertTrue(map.style.json.contains("#242f3e"));
        // With the field cleared and the setting unchanged, applying again leaves it null, so the
        // style is sent only when the setting differs from the last one sent.
        map.style = null;
        MapOverlayHelper.applyMapStyle(map, context);
        assertNull(map.style);
    }

    @Test
    public void mapTypeAndMarkersFollowTheirButtons() {
        AppDetailsActivity activity = AppDetailsActivityTest.open(AppDetailsActivityTest.place("label"));
        PoiMapFragment fragment = fragment(activity, PoiMapFragment.class);
        assertEquals(1, fragment.mapController.getMapType());
        fragment.fabLayers.performClick();
        // The layer button switches the map type from 1 to 4 and swaps the button's icon resource.
        assertEquals(4, fragment.mapController.getMapType());
        assertEquals(2131230970, shadowOf(fragment.fabLayers.getDrawable()).getCreatedFromResId());

        boolean option = AppUtils.isCategoryOptionSet(activity, 2);
        // toggleMarkers flips category option 2, and the marker button's icon follows the new
        // value.
        fragment.toggleMarkers();
        assertEquals(!option, AppUtils.isCategoryOptionSet(activity, 2));
        assertEquals(option ? 2131230972 : 2131230971, shadowOf(fragment.fabChangeMarkers.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedIconConfigColoursTheIcons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File config = new File(context.getFilesDir(), "iconconfig.xml");
        // With any saved configuration deleted, the factory has to fetch it from the server.
        config.delete();
        OverpassServer server = new OverpassServer(new File("stubs/data")).start();
        try {
            MarkerIconFactory factory = new MarkerIconFactory(context);
            // The wait ends once the fetched configuration has given a colour for restaurant, and
            // the file is then on disk.
            waitFor(() -> factory.colors.containsKey("restaurant"));
            assertTrue(config.exists());
            Place place = AppDetailsActivityTest.place("");
            int size = factory.getIcons(place).plainBitmap.getWidth();
            // The pixel halfway across and a quarter of the way down the plain bitmap carries the
            // configured #E65100.
            assertEquals(Color.parseColor("#E65100"), factory.getIcons(place).plainBitmap.getPixel(size / 2, size / 4));
            // Repeated calls return the same PlaceIcons object, so its bitmaps are not drawn
            // again.
            assertSame(factory.getIcons(place), factory.getIcons(place));
        } finally {
            server.stop();
        }
    }
}
