/*
 * Checks OsmDataLoader.parseOsm on small inline OSM XML, read as if it were fetched for a user at
 * 52.52, 13.405. The parse helper wraps the fragments in an osm element and builds a loader with
 * its own load task, while node and tag build the XML pieces. The tests cover which tags make
 * places and pick their icons, names for unnamed places, way centres and distances, malformed
 * input, and relation members turned into stops and routes.
 */
package app.osm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.model.LocationFlags;
import app.model.LocationInfo;
import app.model.Place;
import app.places.LocationTracker;
import app.places.PlacesLoadTask;
import app.prefs.PreferenceHelper;
import de.alratia.osmlocator.base.AppTestBase;
import de.alratia.osmlocator.base.R;

public class OsmDataLoaderTest extends AppTestBase {

    private static ArrayList<Place> parse(String xml, boolean includeRelations) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Location here = new Location("test");
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        OsmDataLoader loader = new OsmDataLoader(context, new LocationInfo(here, new LocationFlags()),
                new PlacesLoadTask(LocationTracker.getInstance(), context, 1));
        // Only the relation test sets this to true.
        loader.includeRelations = includeRelations;
        return loader.parseOsm(new BufferedInputStream(new ByteArrayInputStream(("<osm>" + xml + "</osm>").getBytes(StandardCharsets.UTF_8))));
    }

    private static String node(int id, double lat, String tags) {
        return "<node id=\"" + id + "\" lat=\"" + lat + "\" lon=\"13.405\">" + tags + "</node>";
    }

    private static String tag(String key, String value) {
        return "<tag k=\"" + key + "\" v=\"" + value + "\"/>";
    }

    @Test
    public void primaryTagsMakePlacesAndPickTheirIcons() throws IOException {
        // The latitudes rise with the node number, so distance order and input order agree and the
        // index check holds either way.
        ArrayList<Place> places = parse(node(1, 52.521, tag("amenity", "atm") + tag("name", "A"))
                + node(2, 52.522, tag("amenity", "place_of_worship") + tag("name", "B"))
                + node(3, 52.523, tag("shop", "supermarket") + tag("name", "C"))
                + node(4, 52.524, tag("historic", "castle") + tag("name", "D"))
                + node(5, 52.525, tag("amenity", "bench") + tag("name", "E"))
                + node(6, 52.526, tag("highway", "bus_stop") + tag("name", "F")), false);
        // Six nodes give five places; the highway=bus_stop node is the one left out.
        assertEquals(5, places.size());
        // atm keeps its own icon, place_of_worship maps to church, any shop to shop, historic to
        // history, and bench falls back to default.
        String[] icons = {"atm", "church", "shop", "history", "default"};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], places.get(i).metadata.iconType);
        }
    }

    @Test
    public void unnamedPlacesTakeTheOperatorOrAreHidden() throws IOException {
        ArrayList<Place> places = parse(node(1, 52.521, tag("amenity", "fuel") + tag("operator", "Op"))
                + node(2, 52.522, tag("amenity", "toilets")), false);
        // With no name the operator tag is used; with neither tag, the place is named n/a.
        assertEquals("Op", places.get(0).name);
        assertEquals("n/a", places.get(1).name);

        Context context = RuntimeEnvironment.getApplication();
        // Once hide_unnamed is set, the nameless toilets are dropped and only the named cafe is
        // kept.
        PreferenceHelper.getPreferences(context).edit().putBoolean(context.getString(R.string.key_hide_unnamed), true).commit();
        assertEquals(1, parse(node(2, 52.522, tag("amenity", "toilets")) + node(3, 52.523, tag("amenity", "cafe") + tag("name", "X")), false).size());
    }

    @Test
    public void wayCenterMovesThePlaceAndMalformedDataGivesNull() throws IOException {
        ArrayList<Place> places = parse("<way id=\"9\"><center lat=\"52.53\" lon=\"13.405\"/>" + tag("leisure", "playground") + "</way>", false);
        // The place takes the position of the way's centre element.
        assertEquals(52.53, places.get(0).locationInfo.location.getLatitude(), 1e-9);
        // 0.01 degrees of latitude from the user at 52.52 is about 1112 m; the 5 m tolerance
        // allows for the earth model.
        assertEquals(1112.0, places.get(0).distance, 5.0);
        // The node element is never closed, and parseOsm returns null rather than a partial list.
        assertNull(parse("<node id=\"1\" lat=\"52.5\" lon=\"13.4\">", false));
    }

    @Test
    public void relationMembersBecomeStopsAndRoutes() throws IOException {
        // Nodes 1 to 3 are stop candidates and nodes 10 and 11 are the points of way 20. The
        // relation lists them by role and also names node 99, which the document lacks.
        ArrayList<Place> places = parse(node(1, 52.5201, tag("name", "Stop A"))
                + node(2, 52.5202, tag("name", "Platform A"))
                + node(3, 52.5300, tag("name", "Stop B"))
                + node(10, 52.5210, "") + node(11, 52.5220, "")
                + "<way id=\"20\"><nd ref=\"10\"/><nd ref=\"11\"/></way>"
                + "<relation id=\"30\"><member type=\"node\" ref=\"1\" role=\"stop\"/><member type=\"node\" ref=\"2\" role=\"platform\"/>"
                + "<member type=\"node\" ref=\"3\" role=\"stop_exit_only\"/><member type=\"way\" ref=\"20\" role=\"\"/>"
                + "<member type=\"node\" ref=\"99\" role=\"stop\"/>" + tag("tourism", "attraction") + tag("name", "Rundweg") + "</relation>", true);
        Place route = places.get(0);
        assertEquals("Rundweg", route.name);
        // The platform 11 m from the first stop is dropped
        assertEquals(2, route.stops.size());
        // Node 3's stop_exit_only role still counts as a stop, and the missing member 99 adds
        // nothing.
        assertEquals("Stop B", route.stops.get(1).name);
        assertEquals(1, route.routes.size());
        // Way 20 becomes one route of two points, and its second point is node 11 at 52.522.
        assertEquals(2, route.routes.get(0).size());
        assertTrue(route.routes.get(0).get(1).getLatitude() > 52.5215);
    }
}
