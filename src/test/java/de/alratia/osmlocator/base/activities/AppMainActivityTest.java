/*
 * Drives the main launcher activity against a stub Overpass server that is started before each
 * test and stopped after it. Several tests first set the device's location, permissions or
 * sensors, then build the activity and run the looper until the tracker's results reach state 2.
 * After that they check the place list, the list row's compass, the drawer actions, the address
 * search with and without a pro purchase, and how the activity handles location settings and a
 * missing location permission.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

import app.billing.BillingManager;
import app.places.LocationTracker;
import app.ui.LocationResultHandler;
import app.ui.SearchClickListener;
import de.alratia.osmlocator.base.AppTestBase;
import de.alratia.osmlocator.base.R;
import de.alratia.osmlocator.base.views.CompassView;
import stubs.OverpassServer;

public class AppMainActivityTest extends AppTestBase {
    /**
     * A fresh stub server for each test, serving canned replies from files.
     */
    private OverpassServer server;

    @Before
    public void startServer() throws Exception {
        // Serves the files under stubs/data; every test that loads places reads its replies from
        // here.
        server = new OverpassServer(new File("stubs/data")).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void withALocationTheListShowsThePlaces() {
        // Grants both location permissions and sets the last GPS fix before the activity is built,
        // so both are in place when the activity starts.
        placeDevice(52.52, 13.405);
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // waitFor idles the looper and sleeps at most 400 times 25 ms, about 10 s, then fails with
        // "timed out".
        waitFor(() -> LocationTracker.getInstance().results.state == 2);

        ListView list = activity.findViewById(R.id.list);
        // The stub data yields seven places, and the first row's title starts with the name, then
        // a line holding street, number, postcode and city.
        assertEquals(7, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.poi_title_text);
        assertTrue(title.getText().toString().startsWith("Zur Linde\nLinienstraße 12, 10115 Berlin"));
    }

    // The angle at which a compass's arrow is drawn
    private static float drawnAngle(CompassView compass) {
        // A one-element array, so the anonymous canvas below can add to a value the method then
        // returns.
        float[] angle = new float[1];
        // Instead of drawing anything, the canvas adds up every rotate call the compass makes. The
        // 40×40 bitmap only gives draw a target, so the sum is the arrow's angle.
        compass.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void rotate(float degrees) {
                angle[0] += degrees;
            }
        });
        return angle[0];
    }

    @Test
    public void listCompassFollowsTheDeviceHeading() {
        Application application = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // The rotation vector sensor must be registered before the tracker is created on the next
        // line.
        shadowOf(sensors).addSensor(rotationVector);
        // The device has the sensor from its start
        LocationTracker.instance = new LocationTracker(application);
        // Due west of Zur Linde (52.5205, 13.4055)
        placeDevice(52.5205, 13.405);
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        waitFor(() -> LocationTracker.getInstance().results.state == 2);
        ListView list = activity.findViewById(R.id.list);
        // getChildAt needs the rows laid out, which setup and the idling in waitFor have done; the
        // row at index 0 is checked to be Zur Linde next.
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.poi_title_text)).getText().toString().startsWith("Zur Linde"));
        CompassView compass = row.findViewById(R.id.poi_compass);

        // Facing east, then north: a quarter turn about the vertical axis, then none
        float half = (float) Math.sqrt(0.5);
        // The rotation vector holds x, y, z, w = 0, 0, −√0.5, √0.5, a quarter turn about the
        // vertical axis. The expected angles fit the bearing minus the heading: the place is due
        // east at 90°, so facing east gives 90 − 90 = 0, and the identity rotation that follows
        // (facing north) gives 90 − 0 = 90.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector, new float[]{0.0f, 0.0f, -half, half}).build());
        // A tolerance of half a degree absorbs float rounding in the sensor maths.
        assertEquals(0.0f, drawnAngle(compass), 0.5f);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector, new float[]{0.0f, 0.0f, 0.0f, 1.0f}).build());
        assertEquals(90.0f, drawnAngle(compass), 0.5f);
    }

    @Test
    public void drawerItemsRunTheirActions() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Billing mode 1 refuses the address mode and offers the pro version
        menu.performIdentifierAction(R.id.nav_address, 0);
        // The mode stays at 1 because the address mode was refused.
        assertEquals(1, LocationTracker.getInstance().settings.mode);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        menu.performIdentifierAction(R.id.nav_settings, 0);
        // getNextStartedActivity takes each started intent off the queue, so every check sees only
        // the intent started by the item just performed.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_share, 0);
        // As in the details screen, sharing goes through a chooser whose inner intent carries the
        // text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Find the places around you with OSM Locator:"));
        menu.performIdentifierAction(R.id.nav_link_one, 0);
        // The first link item opens its web page as the intent's data URI.
        assertEquals("https://www.openstreetmap.org/copyright", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // The device's geocoding service: it knows one address, and no address at a position
    @Implements(Geocoder.class)
    public static class KnownAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The empty list means any position lookup finds no address.
            return List.of();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.GERMANY);
            address.setThoroughfare("Linienstraße");
            address.setLocality("Berlin");
            address.setLatitude(52.52);
            address.setLongitude(13.405);
            // The match is exact and case-sensitive, so "Nowhere" or any other text returns an
            // empty list.
            return name.equals("Linienstraße, Berlin") ? List.of(address) : List.of();
        }
    }

    @Test
    @Config(shadows = KnownAddressGeocoder.class)
    public void searchFieldSearchesTheAddressInTheProVersionOnly() throws Exception {
        // Settling billing before the activity is built lets the billing work started with the
        // application finish first.
        settleBilling();
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        AutoCompleteTextView field = activity.searchMenuItem.getActionView().findViewById(R.id.search_field);
        // With the field still empty, the click starts nothing and shows no toast, as the next two
        // assertions check.
        new SearchClickListener(activity, field, false).onClick(field);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // Billing mode 1 offers the pro version and loads nothing
        field.setText("Linienstraße, Berlin");
        new SearchClickListener(activity, field, false).onClick(field);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, LocationTracker.getInstance().settings.mode);
        // Because the pro dialog was shown instead, no background search ran and its location is
        // still null.
        assertNull(LocationTracker.getInstance().backgroundResults.location);

        // Storing a purchase, querying purchases again and settling billing switches the app to
        // the pro version without restarting it.
        addProPurchase();
        BillingManager.getInstance().queryPurchases();
        settleBilling();
        field.setText("Nowhere");
        new SearchClickListener(activity, field, false).onClick(field);
        // Once the app is pro, a name the geocoder can't find gives the address-not-found toast.
        assertEquals(activity.getString(R.string.error_address_not_found), ShadowToast.getTextOfLatestToast());
        field.setText("Linienstraße, Berlin");
        new SearchClickListener(activity, field, false).onClick(field);
        // A found address switches the mode to 2, and the background results fill with the seven
        // stub places around that address.
        assertEquals(2, LocationTracker.getInstance().settings.mode);
        waitFor(() -> LocationTracker.getInstance().backgroundResults.state == 2);
        assertEquals(7, LocationTracker.getInstance().backgroundResults.places.size());
    }

    @Test
    public void locationSettingsCheckStartsTheUpdatesOrSaysLocationIsOff() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the fine location permission is granted, and the handler gets a null settings
        // response; the tracker must then be active.
        new LocationResultHandler(activity).onSuccess(null);
        assertTrue(LocationTracker.getInstance().active);

        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        // With location turned off, a failed settings check makes the handler show the
        // location-settings toast.
        new LocationResultHandler(activity).onFailure(new IllegalStateException("no settings client"));
        assertEquals(activity.getString(R.string.error_location_settings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionTheLocationDialogAsksForIt() {
        // No permission is granted in this test, so at start the activity shows a dialog about
        // location.
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clicking the dialog's positive button and idling the looper leads to a permission
        // request with request code 7775.
        assertEquals(7775, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
