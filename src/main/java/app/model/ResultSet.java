package app.model;

import java.util.ArrayList;

/**
 * The places of one search: around the user's location (id 1) or around a searched address
 * (id 2). State is 1 before any load, 2 with places, 3 when none were found and 4 after a failure.
 */
public final class ResultSet {
    public final int id;
    // The position to search around, and the one of the last load that was started
    public LocationInfo location;
    public LocationInfo requested;
    // The position and the places of the last successful download, reused nearby
    public LocationInfo loadedLocation;
    public ArrayList<Place> loadedPlaces = new ArrayList<>();
    // The filtered places that the screens show
    public ArrayList<Place> places = new ArrayList<>();
    public int state = 1;
    public int previousState = 1;

    public ResultSet(int id) {
        this.id = id;
    }
}
