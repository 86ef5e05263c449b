/*
 * The five-argument constructor sets every field except countryCode, while set copies all six.
 * isEmpty ignores countryCode. summary builds the one-line form, and toString expands it to lines
 * and adds the country.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The address of a place, from its OSM tags, a saved copy or the geocoder. Empty fields are "".
 */
public final class LocationFlags {
    public String street = "";
    public String houseNumber = "";
    public String postcode = "";
    public String city = "";
    public String country = "";
    public String countryCode = "";

    public LocationFlags() {
    }

    public LocationFlags(String street, String houseNumber, String postcode, String city, String country) {
        this.street = street;
        this.houseNumber = houseNumber;
        this.postcode = postcode;
        this.city = city;
        this.country = country;
    }

    /**
     * countryCode isn't checked, so an address with only a country code counts as empty.
     */
    public boolean isEmpty() {
        return street.isEmpty() && houseNumber.isEmpty() && postcode.isEmpty() && city.isEmpty() && country.isEmpty();
    }

    public void set(LocationFlags other) {
        street = other.street;
        houseNumber = other.houseNumber;
        postcode = other.postcode;
        city = other.city;
        country = other.country;
        countryCode = other.countryCode;
    }

    // One line: "street number, postcode city"
    public String summary() {
        ArrayList<String> parts = new ArrayList<>();
        // trim drops the space when one part is blank. For example, street "" and number "5" give
        // "5".
        String streetLine = (street + " " + houseNumber).trim();
        String cityLine = (postcode + " " + city).trim();
        if (!streetLine.isEmpty()) {
            parts.add(streetLine);
        }
        if (!cityLine.isEmpty()) {
            parts.add(cityLine);
        }
        // Blank lines were skipped above, so there is no stray comma. "Main St 5" and "12345 Town"
        // give "Main St 5, 12345 Town".
        return TextUtils.join(", ", parts);
    }

    // The full postal address, one part a line
    @Override
    public String toString() {
        String summary = summary().replace(", ", "\n");
        // For example, "Main St 5, 12345 Town" with country "DE" gives three lines: street, town,
        // country.
        return country.isEmpty() ? summary : summary.isEmpty() ? country : summary + "\n" + country;
    }
}
