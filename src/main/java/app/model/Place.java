/*
 * Places are ordered by distance, so sorting puts the nearest first. getDetailLines and
 * descriptionLines list the lines to show, with the name placed first either way. toBundle writes
 * every field under fixed keys, with the address and metadata as positional string arrays, routes
 * under numbered keys and stops as two parallel lists. fromBundle reads them back in the same
 * shape, so a change to one method needs the same change in the other.
 */
package app.model;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.maps.overlay.AppUtils;
import model.Label;

/**
 * One place found around a location. It travels between screens as a Bundle (toBundle and
 * fromBundle), under the "poi" extra and argument.
 */
public final class Place implements Comparable<Place> {
    public String name;
    public LocationInfo locationInfo;
    public double distance;
    public float bearing;
    public String url;
    public final Label info;
    public String id;
    // 1 is no status; 2 to 4 pick the accept, warning and serious colours.
    public int status;
    // Numeric values such as prices, by label
    public final Bundle values;
    public final PlaceMetadata metadata;
    // The source's reference of the place: the OSM element id
    public final Object reference;
    public final ArrayList<CharSequence> details;
    public final ArrayList<String> images;
    /**
     * Routes and stops aren't constructor arguments. They start empty and are filled afterwards,
     * for example by fromBundle.
     */
    public final ArrayList<List<Location>> routes = new ArrayList<>();
    public final ArrayList<TransitStop> stops = new ArrayList<>();
    public String openingHours = "";
    // 1 unknown, 2 yes, 3 limited, 4 no
    public byte wheelchair = 1;
    public String website = "";
    public String drinkingWater = "";

    public Place(String name, LocationInfo locationInfo, double distance, float bearing, String url, String label,
                 String id, int status, Bundle values, PlaceMetadata metadata, ArrayList details, ArrayList images) {
        this.name = name;
        this.locationInfo = locationInfo;
        this.distance = distance;
        this.bearing = bearing;
        this.url = url;
        this.info = new Label(label);
        this.id = id;
        this.status = status;
        this.values = values;
        this.metadata = metadata;
        // The reference always equals the metadata id given at construction.
        this.reference = metadata.id;
        this.details = details;
        this.images = images;
    }


    public void addDetail(String detail) {
        details.add(detail);
    }

    /**
     * The place's lines: in mode 1, for a place on its own (a report, a marker), its name first;
     * then its address, values (mode 2 as coloured chips), opening hours, drinking water, website
     * and the other details. Empty lines are left to the joiner to skip.
     */
    public ArrayList<CharSequence> getDetailLines(int mode) {
        ArrayList<CharSequence> lines = new ArrayList<>();
        if (mode == 1) {
            lines.add(name);
        }
        lines.add(locationInfo.address.summary());
        lines.add(AppUtils.formatSpannedValues(mode, values));
        lines.add(openingHours);
        lines.add(drinkingWater);
        lines.add(website);
        lines.addAll(details);
        return lines;
    }

    // The name, then the detail lines
    public ArrayList<CharSequence> descriptionLines(int mode) {
        ArrayList<CharSequence> lines = getDetailLines(mode);
        // In mode 1 getDetailLines has already put the name first, so it is added here only for
        // the other modes.
        if (mode != 1) {
            lines.add(0, name);
        }
        return lines;
    }

    @Override
    public int compareTo(Place other) {
        // The order is ascending by distance. A place 120 m away sorts before one 300 m away.
        return Double.compare(distance, other.distance);
    }

    public static Bundle toBundle(Place place) {
        Bundle bundle = new Bundle();
        bundle.putString("name", place.name);
        bundle.putParcelable("location", place.locationInfo.location);
        LocationFlags address = place.locationInfo.address;
        // The order of this array (street, number, postcode, city, country, code) must match the
        // indexes 0 to 5 that fromBundle reads.
        bundle.putStringArray("address", new String[]{address.street, address.houseNumber, address.postcode,
                address.city, address.country, address.countryCode});
        bundle.putDouble("distance", place.distance);
        bundle.putFloat("bearing", place.bearing);
        bundle.putString("url", place.url);
        bundle.putString("label", place.info.label);
        bundle.putString("id", place.id);
        bundle.putInt("status", place.status);
        bundle.putBundle("values", place.values);
        PlaceMetadata metadata = place.metadata;
        bundle.putInt("source", metadata.source);
        // The order is id, icon type, pano id, heading. fromBundle passes them to PlaceMetadata by
        // position, with the source kept as a separate int.
        bundle.putStringArray("metadata", new String[]{metadata.id, metadata.iconType, metadata.panoId,
                metadata.heading});
        bundle.putBundle("extras", metadata.extras);
        bundle.putCharSequenceArrayList("details", place.details);
        bundle.putStringArrayList("images", place.images);
        // Each route gets its own key after the count. Two routes give "routes" = 2, "route0" and
        // "route1".
        bundle.putInt("routes", place.routes.size());
        for (int i = 0; i < place.routes.size(); i++) {
            bundle.putParcelableArrayList("route" + i, new ArrayList<>(place.routes.get(i)));
        }
        // Stops are split into two lists of the same length. fromBundle pairs them back by index.
        ArrayList<String> stopNames = new ArrayList<>();
        ArrayList<Location> stopLocations = new ArrayList<>();
        for (TransitStop stop : place.stops) {
            stopNames.add(stop.name);
            stopLocations.add(stop.location);
        }
        bundle.putStringArrayList("stopNames", stopNames);
        bundle.putParcelableArrayList("stopLocations", stopLocations);
        bundle.putString("openingHours", place.openingHours);
        bundle.putByte("wheelchair", place.wheelchair);
        bundle.putString("website", place.website);
        bundle.putString("drinkingWater", place.drinkingWater);
        return bundle;
    }

    public static Place fromBundle(Bundle bundle) {
        String[] a = bundle.getStringArray("address");
        // countryCode isn't a constructor argument, so it is set from index 5 on the next line.
        LocationFlags address = new LocationFlags(a[0], a[1], a[2], a[3], a[4]);
        address.countryCode = a[5];
        String[] m = bundle.getStringArray("metadata");
        PlaceMetadata metadata = new PlaceMetadata(bundle.getInt("source"), m[0], m[1], m[2], m[3],
                bundle.getBundle("extras"));
        // The label string is wrapped in a new Label by the constructor, as it was when the place
        // was first built.
        Place place = new Place(bundle.getString("name"),
                new LocationInfo(bundle.getParcelable("location"), address), bundle.getDouble("distance"),
                bundle.getFloat("bearing"), bundle.getString("url"), bundle.getString("label"),
                bundle.getString("id"), bundle.getInt("status"), bundle.getBundle("values"), metadata,
                bundle.getCharSequenceArrayList("details"), bundle.getStringArrayList("images"));
        // The stored count decides how many numbered route keys are read.
        for (int i = 0; i < bundle.getInt("routes"); i++) {
            place.routes.add(bundle.<Location>getParcelableArrayList("route" + i));
        }
        ArrayList<String> stopNames = bundle.getStringArrayList("stopNames");
        ArrayList<Location> stopLocations = bundle.getParcelableArrayList("stopLocations");
        // The names list sets the count, and each name is paired with the location at the same
        // index.
        for (int i = 0; i < stopNames.size(); i++) {
            place.stops.add(new TransitStop(stopNames.get(i), stopLocations.get(i)));
        }
        place.openingHours = bundle.getString("openingHours");
        place.wheelchair = bundle.getByte("wheelchair");
        place.website = bundle.getString("website");
        place.drinkingWater = bundle.getString("drinkingWater");
        return place;
    }
}
