/*
 * doInBackground asks the Geocoder for at most one address off the main thread and turns it into
 * LocationFlags, or null when there is no answer or the lookup fails. onPostExecute then copies
 * the fields into the place's own address object. It saves five of them in the preferences under
 * resource keys suffixed with the coordinates, and tells each listener of the tracker with the
 * tracker's active id. A null result skips all of this.
 */
package app.geocode;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import app.maps.overlay.ErrorLogger;
import app.model.LocationFlags;
import app.model.LocationInfo;
import app.places.LocationTracker;
import app.places.ResultListener;
import app.prefs.PreferenceHelper;
import de.alratia.osmlocator.base.R;

/**
 * Looks up the address of a place with the platform's Geocoder, fills it in and saves it under
 * the place's coordinates (read back by AppUtils.loadSavedAddress), then tells the listeners.
 */
public final class ReverseGeocodeTask extends AsyncTask<Void, Void, LocationFlags> {
    public final Context context;
    public final LocationInfo locationInfo;
    public final LocationTracker tracker;

    public ReverseGeocodeTask(Context context, LocationInfo locationInfo, LocationTracker tracker) {
        this.context = context;
        this.locationInfo = locationInfo;
        this.tracker = tracker;
    }

    @Override
    public LocationFlags doInBackground(Void... voids) {
        Location location = locationInfo.location;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return flagsOf(addresses.get(0));
        } catch (IOException | IllegalArgumentException e) {
            ErrorLogger.getInstance().log(e);
            return null;
        }
    }

    // The address fields of a geocoder's answer, "" where it has none
    public static LocationFlags flagsOf(Address address) {
        // Null fields from the geocoder become "", so LocationFlags.isEmpty and summary never meet
        // null.
        LocationFlags flags = new LocationFlags(valueOf(address.getThoroughfare()), valueOf(address.getSubThoroughfare()),
                valueOf(address.getPostalCode()), valueOf(address.getLocality()), valueOf(address.getCountryName()));
        flags.countryCode = valueOf(address.getCountryCode());
        return flags;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void onPostExecute(LocationFlags flags) {
        if (flags == null) {
            return;
        }
        // The values are copied into the existing address object, so everything that holds this
        // LocationInfo sees the new address.
        locationInfo.address.set(flags);
        // The latitude and longitude are concatenated with no separator. For example, 52.5 and
        // 13.4 give "52.513.4", which is appended to each key.
        String coordinates = "" + locationInfo.location.getLatitude() + locationInfo.location.getLongitude();
        SharedPreferences.Editor editor = PreferenceHelper.getPreferences(context).edit();
        editor.putString(context.getString(R.string.key_address) + coordinates, flags.street);
        editor.putString(context.getString(R.string.key_phone) + coordinates, flags.houseNumber);
        editor.putString(context.getString(R.string.key_opening_hours) + coordinates, flags.postcode);
        editor.putString(context.getString(R.string.key_dog_allowed) + coordinates, flags.city);
        editor.putString(context.getString(R.string.key_smoke_allowed) + coordinates, flags.country);
        // apply writes the preferences asynchronously and doesn't block the main thread.
        editor.apply();
        for (ResultListener listener : tracker.listeners) {
            listener.onResultsChanged(tracker.settings.activeId);
        }
    }
}
