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
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.places.LocationTracker;
import app.ui.LocationResultHandler;
import app.ui.SearchClickListener;
import de.alratia.osmlocator.base.AppTestBase;
import de.alratia.osmlocator.base.R;
import stubs.OverpassServer;

public class AppMainActivityTest extends AppTestBase {
    private OverpassServer server;

    @Before
    public void startServer() throws Exception {
        server = new OverpassServer(new File("stubs/data")).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void withALocationTheListShowsThePlaces() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        waitFor(() -> LocationTracker.getInstance().results.state == 2);

        ListView list = activity.findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.poi_title_text);
        assertTrue(title.getText().toString().startsWith("Zur Linde\nLinienstraße 12, 10115 Berlin"));
    }

    @Test
    public void drawerItemsRunTheirActions() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Billing mode 1 refuses the address mode and offers the pro version
        menu.performIdentifierAction(R.id.nav_address, 0);
        assertEquals(1, LocationTracker.getInstance().settings.mode);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        menu.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Find the places around you with OSM Locator:"));
        menu.performIdentifierAction(R.id.nav_link_one, 0);
        assertEquals("https://www.openstreetmap.org/copyright", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchFieldSearchesTheAddressOrDoesNothingWhenEmpty() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        AutoCompleteTextView field = activity.searchMenuItem.getActionView().findViewById(R.id.search_field);
        new SearchClickListener(activity, field, false).onClick(field);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // The platform's geocoder finds no address here, which the search reports
        field.setText("Linienstraße, Berlin");
        new SearchClickListener(activity, field, false).onClick(field);
        assertEquals(activity.getString(R.string.error_address_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LocationTracker.getInstance().settings.mode);
    }

    @Test
    public void locationSettingsCheckStartsTheUpdatesOrSaysLocationIsOff() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new LocationResultHandler(activity).onSuccess(null);
        assertTrue(LocationTracker.getInstance().active);

        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        new LocationResultHandler(activity).onFailure(new IllegalStateException("no settings client"));
        assertEquals(activity.getString(R.string.error_location_settings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionTheLocationDialogAsksForIt() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(7775, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
