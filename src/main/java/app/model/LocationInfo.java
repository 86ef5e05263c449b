package app.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * A position with its address: the user's location, a searched address or a place.
 */
public final class LocationInfo {
    public final Location location;
    public final LocationFlags address;

    public LocationInfo(Location location, LocationFlags address) {
        this.location = location;
        this.address = address;
    }

    public LatLng toLatLng() {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    // Same coordinates, whatever the address and the fix's other data
    public boolean matches(LocationInfo other) {
        return other != null && location.getLatitude() == other.location.getLatitude()
                && location.getLongitude() == other.location.getLongitude();
    }
}
