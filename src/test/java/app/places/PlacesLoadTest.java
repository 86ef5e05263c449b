/*
 * Checks LocationTracker's place loading end to end against OverpassServer, which serves the files
 * in stubs/data and fails for the server numbers put in its static failing set. A location change
 * starts a load, and each test waits for the results state to leave 1. It then checks the places
 * in distance order, their parsed details, the fallback to another server, the failed state, and
 * the reuse of loaded places after a short move.
 */
package app.places;

import static de.alratia.osmlocator.base.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.Place;
import app.model.ProgressState;
import de.alratia.osmlocator.base.AppTestBase;
import stubs.OverpassServer;

public class PlacesLoadTest extends AppTestBase {
    private OverpassServer server;

    @Before
    public void startServer() throws Exception {
        server = new OverpassServer(new File("stubs/data")).start();
    }

    @After
    public void stopServer() {
        server.stop();
        // The failing set is static, so clearing it keeps one test's failures from reaching the
        // next.
        OverpassServer.failing.clear();
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static List<String> names(List<Place> places) {
        List<String> names = new ArrayList<>();
        for (Place place : places) {
            names.add(place.name);
        }
        return names;
    }

    @Test
    public void locationLoadsThePlacesAroundItInDistanceOrder() {
        LocationTracker tracker = LocationTracker.getInstance();
        tracker.onLocationChanged(at(52.52, 13.405));
        // waitFor polls until the load leaves state 1, and 2 is then checked as the finished
        // state.
        waitFor(() -> tracker.results.state != 1);

        assertEquals(2, tracker.results.state);
        // The nameless place shows up as n/a, placed among the named ones by its distance.
        assertEquals(List.of("Zur Linde", "Mitte-Apotheke", "n/a", "Backstube", "Spielplatz am Park", "Alte Uhr", "Tankstelle Nord"),
                names(tracker.results.places));
        Place restaurant = tracker.results.places.get(0);
        assertEquals("Linienstraße 12, 10115 Berlin", restaurant.locationInfo.address.summary());
        assertEquals("Mo-Fr 11:00-22:00", restaurant.openingHours);
        assertEquals(2, restaurant.wheelchair);
        assertEquals("restaurant", restaurant.metadata.iconType);
        // Index 2 is the n/a place and index 5 is Alte Uhr, in the order of the list above.
        assertTrue(tracker.results.places.get(2).details.contains("Fee required"));
        assertTrue(tracker.results.places.get(5).details.get(0).toString().startsWith("Elevation: "));
    }

    @Test
    public void failingServerFallsBackToTheNext() {
        // Server 1 fails, so the load has to switch; the listener sees eSwitchedServer after
        // eStarted.
        OverpassServer.failing.add(1);
        LocationTracker tracker = LocationTracker.getInstance();
        List<ProgressState> progress = new ArrayList<>();
        // The listener records every progress state in order and ignores result changes.
        tracker.listeners.add(new ResultListener() {
            @Override
            public void onResultsChanged(int resultId) {
            }

            @Override
            public void onProgress(ProgressState state) {
                progress.add(state);
            }
        });
        tracker.onLocationChanged(at(52.52, 13.405));
        waitFor(() -> tracker.results.state != 1);

        assertEquals(ProgressState.eStarted, progress.get(0));
        assertTrue(progress.contains(ProgressState.eSwitchedServer));
        // The second server is asked for the active filters only: no shop, no playground
        assertEquals(List.of("Zur Linde", "Mitte-Apotheke", "n/a", "Alte Uhr", "Tankstelle Nord"), names(tracker.results.places));
    }

    @Test
    public void allServersFailingLeavesTheStateFailed() {
        // With servers 1, 2 and 3 all failing, the load ends in state 4.
        OverpassServer.failing.addAll(List.of(1, 2, 3));
        LocationTracker tracker = LocationTracker.getInstance();
        tracker.onLocationChanged(at(52.52, 13.405));
        waitFor(() -> tracker.results.state != 1);
        assertEquals(4, tracker.results.state);
    }

    @Test
    public void moveUnderFiveKilometresReusesTheLoadedPlaces() {
        LocationTracker tracker = LocationTracker.getInstance();
        tracker.onLocationChanged(at(52.52, 13.405));
        waitFor(() -> tracker.results.state == 2);
        // The servers fail only after the first load, so a fresh fetch for the second location
        // could not bring any places.
        OverpassServer.failing.addAll(List.of(1, 2, 3));

        // 0.001 degrees north is about 111 m, under 5 km, so the loaded places are kept and their
        // distances are worked out again.
        tracker.onLocationChanged(at(52.521, 13.405));
        // The wait ends once the tracker has cleared its task for the move.
        waitFor(() -> tracker.resultsTask == null);

        assertEquals(2, tracker.results.state);
        assertFalse(tracker.results.places.isEmpty());
        // Distances follow the new position
        assertEquals("Zur Linde", tracker.results.places.get(0).name);
        assertEquals(at(52.521, 13.405).distanceTo(tracker.results.places.get(0).locationInfo.location),
                tracker.results.places.get(0).distance, 0.01);
    }
}
