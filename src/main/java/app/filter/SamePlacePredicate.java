package app.filter;

import java.util.function.Predicate;

import app.model.Place;

// An earlier place of the same name within 20 m is the same place, mapped twice
public final class SamePlacePredicate implements Predicate<Place> {
    public final Place place;

    public SamePlacePredicate(Place place) {
        this.place = place;
    }

    @Override
    public boolean test(Place other) {
        return other.name.equals(place.name)
                && other.locationInfo.location.distanceTo(place.locationInfo.location) < 20.0f;
    }
}
