/*
 * Tests the place details screen. A fixed sample place is turned into a bundle and passed under
 * the "poi" extra. The built activity is then checked for its title and tabs, for the intent each
 * toolbar menu item starts, and for a street view item that appears only when the place has
 * images. The static place, open and menu helpers are also used by the report tests to reach the
 * same screens.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.model.LocationFlags;
import app.model.LocationInfo;
import app.model.Place;
import app.model.PlaceMetadata;
import de.alratia.osmlocator.base.AppTestBase;
import de.alratia.osmlocator.base.R;

public class AppDetailsActivityTest extends AppTestBase {

    /**
     * Builds a place tagged restaurant at 52.5205, 13.4055 with a full Berlin address and no
     * images, carrying the given label, plus one route of two points from the place itself to a
     * stop close by.
     */
    public static Place place(String label) {
        Location location = new Location("test");
        location.setLatitude(52.5205);
        location.setLongitude(13.4055);
        Place place = new Place("Zur Linde", new LocationInfo(location, new LocationFlags("Linienstraße", "12", "10115", "Berlin", "Deutschland")),
                65.0, 30.0f, "", label, "node/1", 1, new Bundle(), new PlaceMetadata(2, "1", "restaurant", "", "", new Bundle()),
                new ArrayList(), new ArrayList());
        Location stop = new Location("test");
        stop.setLatitude(52.521);
        stop.setLongitude(13.406);
        ArrayList<Location> route = new ArrayList<>();
        route.add(location);
        route.add(stop);
        place.routes.add(route);
        return place;
    }

    public static AppDetailsActivity open(Place place) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class);
        // The place travels as the bundle from Place.toBundle under the key "poi", the same key
        // the report intent is read through further down.
        intent.putExtra("poi", Place.toBundle(place));
        return Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
    }

    // The toolbar's menu, once the activity has built it
    public static Menu menu(Activity activity) {
        // Idling the main looper runs the work still posted after setup, which has to happen
        // before the toolbar's menu items can be found.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    public void showsThePlaceWithItsMapAndDetailsTabs() {
        AppDetailsActivity activity = open(place(""));
        // Laid out at the launcher's size, the toolbar, the title and the tabs lie inside the window
        int windowHeight = activity.getWindow().getDecorView().getHeight();
        // Each view needs a nonzero height and must end no lower than the decor view's bottom; at
        // xhdpi the 731dp qualifier means 1462 px of screen height.
        for (int id : new int[]{R.id.toolbar, R.id.title, R.id.tabs}) {
            View view = activity.findViewById(id);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            assertTrue(view.getHeight() > 0 && location[1] + view.getHeight() <= windowHeight);
        }
        assertEquals("Zur Linde", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Exactly two tabs, with the map tab first.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Map", tabs.getTabAt(0).getText().toString());
        assertEquals("Details", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void menuItemsStartTheirIntents() {
        AppDetailsActivity activity = open(place(""));
        Menu menu = menu(activity);
        // Without images there is no street view
        assertNull(menu.findItem(R.id.mnuOpenStreetView));

        // The report screen is started for a result, so this same intent can be fed back later
        // through receiveResult.
        activity.onOptionsItemSelected(menu.findItem(R.id.mnuReport));
        Intent report = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReportErroneousActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("Zur Linde", Place.fromBundle(report.getBundleExtra("poi")).name);

        activity.onOptionsItemSelected(menu.findItem(R.id.mnuWebSearch));
        // The search query joins the name with street, number, postcode and city, and leaves the
        // country out.
        assertEquals("Zur Linde, Linienstraße 12, 10115 Berlin", shadowOf(activity).getNextStartedActivity().getStringExtra("query"));
        activity.onOptionsItemSelected(menu.findItem(R.id.mnuNavigation));
        // The navigation URI puts latitude first, then longitude, in decimal notation with a dot.
        assertEquals("google.navigation:q=52.5205,13.4055", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(menu.findItem(R.id.mnuOpenStreetShare));
        // Sharing goes through a chooser, so the text sits in the inner intent under EXTRA_INTENT:
        // street with number, postcode with city, and country, on three lines.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Linienstraße 12\n10115 Berlin\nDeutschland", share.getStringExtra(Intent.EXTRA_TEXT));

        // Returning RESULT_OK for the report intent makes the activity post a snackbar, and idling
        // the looper lets it appear.
        shadowOf(activity).receiveResult(report, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Thank you! Your report was sent.", message.getText().toString());
    }

    @Test
    public void streetViewItemStaysWithImages() {
        Place place = place("");
        // The image is added before open, so it is part of the bundle the activity receives.
        place.images.add("photo");
        AppDetailsActivity activity = open(place);
        assertNotNull(menu(activity).findItem(R.id.mnuOpenStreetView));
    }
}
