package app.model;

import android.location.Location;

// A stop or platform of a route relation
public final class TransitStop {
    public final String name;
    public final Location location;

    public TransitStop(String name, Location location) {
        this.name = name;
        this.location = location;
    }
}
