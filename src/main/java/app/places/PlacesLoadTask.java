/*
 * Finds places around a LocationTracker result set's location off the UI thread and hands them
 * back to that set. doInBackground refreshes the cached places and returns the filtered cache
 * while the new position is still covered. Otherwise it queries flavor-specific sources:
 * per-language XML feeds, or up to three servers plus an optional nearby search. It merges their
 * results with mergeNearby, caches the merged list and filters it. onPreExecute snapshots the
 * request, progress reaches listeners through dispatchProgress, and onPostExecute runs
 * deliverResult and lets the tracker schedule further loads.
 */
package app.places;

import app.billing.BillingManager;
import app.geo.XmlPlaceParser;
import app.geocode.ReverseGeocodeTask;
import app.keys.BundleKeys;
import app.maps.overlay.AppUtils;
import app.maps.overlay.ErrorLogger;
import app.model.LocationInfo;
import app.model.Place;
import app.model.ProgressState;
import app.model.ResultSet;
import app.osm.OsmDataLoader;
import app.parsing.Analytics;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import androidx.preference.PreferenceManager;

import util.CategoryIndex;

import uk.recurse.geocoding.reverse.Country;
import uk.recurse.geocoding.reverse.ReverseGeocoder;

// Loads the places around a location in the background, reusing earlier results where possible
public final class PlacesLoadTask extends AsyncTask<Void, ProgressState, ArrayList<Place>> {

    /**
     * 0 works on model.backgroundResults and any other value on model.results. It also selects the
     * onPostExecute branch and whether eStarted can clear the shown places.
     */
    public final int mode;
    public final LocationTracker model;
    /**
     * Same object as model.
     */
    public final LocationTracker tracker;
    public final Context context;
    /**
     * Set in onPreExecute and gates every listener callback in this task.
     */
    public boolean hasListeners;
    /**
     * Snapshot taken on the UI thread before the background work, so later changes to the result
     * set's location do not affect this run.
     */
    public LocationInfo request;

    // Loads places from one of the servers (1..3); null on failure.
    public final ArrayList<Place> loadPlaces(int queryType) {
        // Only queryType 1 gets explicit 10 s connect and 15 s read timeouts; the others use the
        // connection defaults. An IOException is logged together with the server's error stream
        // and becomes null, which doInBackground takes as the cue to try the next server.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(
                    AppUtils.buildOverpassQuery(context, request.location, queryType)).openConnection());
            if (queryType == 1) {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
            }
            return new OsmDataLoader(context, request, this).parseOsm(new BufferedInputStream(connection.getInputStream()));
        } catch (IOException e) {
            ErrorLogger.getInstance().logException(e);
            if (connection != null) {
                ErrorLogger.getInstance().logErrorStream(connection.getErrorStream());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    // Loads places in the given language (knowledgelocator flavor); null on failure.
    public final ArrayList<Place> loadPlacesByLanguage(String language) {
        // Same contract as loadPlaces, but the language goes into both the URL and the parser;
        // null means this language failed.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(
                    AppUtils.buildGeoUrl(context, request.location, language)).openConnection());
            return new XmlPlaceParser(context, request, language, this).parse(new BufferedInputStream(connection.getInputStream()));
        } catch (IOException e) {
            ErrorLogger.getInstance().logException(e);
            if (connection != null) {
                ErrorLogger.getInstance().logErrorStream(connection.getErrorStream());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    public PlacesLoadTask(LocationTracker model, Context context, int mode) {
        this.mode = mode;
        this.model = model;
        this.tracker = model;
        this.context = context;
    }

    public final ResultSet getResult() {
        if (mode == 0) {
            return model.backgroundResults;
        }
        return model.results;
    }

    // Merges the places from one source into another, skipping 'incoming' places that are
    // within 20 meters of a place that already exists in 'existing'
    public static void mergeNearby(ArrayList<Place> existing, ArrayList<Place> incoming) {
        // Mutates both lists: matches are removed from incoming through the iterator, and the rest
        // are appended to existing. Incoming places are compared only with existing, not with each
        // other. Example: existing [A] and incoming [B 15 m from A, C 50 m from A] leave existing
        // [A, C].
        for (Iterator<Place> it = incoming.iterator(); it.hasNext(); ) {
            Place place = it.next();
            for (Place other : existing) {
                if (place.locationInfo.location.distanceTo(other.locationInfo.location) < 20) {
                    it.remove();
                    break;
                }
            }
        }
        existing.addAll(incoming);
    }

    // Sorts the loaded places, keeps only the enabled categories (aroundme flavor)
    // and limits the count to the configured maximum
    public final ArrayList<Place> filterResults() {
        // Sorts loadedPlaces in place and returns a new list rather than the subList view. The
        // limit is a string preference parsed as an int, with a string resource as its default. In
        // the aroundme flavor, a "shop" place maps to index 13 and is kept only when
        // categories[13] is true; unknown icon types are dropped.
        ArrayList<Place> places = getResult().loadedPlaces;
        Collections.sort(places);
        if (context.getPackageName().contains("aroundme")) {
            boolean[] categories = AppUtils.loadCategoryFlags(context);
            ArrayList<Place> filteredPlaces = new ArrayList<>();
            for (Place place : places) {
                String placeCategory = place.metadata.iconType;
                int category;
                switch (placeCategory) {
                    case "attraction":
                        category = 1;
                        break;
                    case "history":
                        category = 7;
                        break;
                    case "bakery":
                        category = 2;
                        break;
                    case "shop":
                        category = 13;
                        break;
                    case "fuel":
                        category = 6;
                        break;
                    case "ff":
                        category = 5;
                        break;
                    case "parking":
                        category = 9;
                        break;
                    case "atm":
                        category = 0;
                        break;
                    case "church":
                        category = 4;
                        break;
                    case "hotel":
                        category = 8;
                        break;
                    case "playground":
                        category = 11;
                        break;
                    case "camping":
                        category = 3;
                        break;
                    case "restaurant":
                        category = 12;
                        break;
                    case "toilet":
                        category = 14;
                        break;
                    case "pharmacy":
                        category = 10;
                        break;
                    default:
                        category = -1;
                        break;
                }
                if (category != -1) {
                    if (categories[category]) {
                        filteredPlaces.add(place);
                    }
                }
            }
            // min keeps subList in range when fewer places passed the filter than the limit
            // allows.
            return new ArrayList<>(filteredPlaces.subList(0, Math.min(filteredPlaces.size(),
                    Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(2132017472), context.getString(2132017736))))));
        }
        return new ArrayList<>(places.subList(0, Math.min(places.size(),
                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(2132017472), context.getString(2132017736))))));
    }

    @Override
    public final ArrayList<Place> doInBackground(Void[] voids) {
        // Distance and bearing are refreshed first, so the coverage check and a reused cache
        // reflect the current request position.
        ArrayList<Place> places = getResult().loadedPlaces;
        for (Place place : places) {
            place.distance = request.location.distanceTo(place.locationInfo.location);
            place.bearing = request.location.bearingTo(place.locationInfo.location);
        }
        places = filterResults();
        // Reuse the loaded places while the position is near the place where they were loaded
        // or while they still cover the maximum search distance
        LocationInfo loaded = getResult().loadedLocation;
        // Reuse holds when the request is at most 5000 m from where the cache was loaded, or when
        // that shift plus the last kept place's distance is within a limit read from a string
        // resource. Example: after moving 6000 m with the last kept place at 3000 m, the cache is
        // reused only if 9000 does not exceed that limit.
        if (loaded != null) {
            Location loadedLocation = loaded.location;
            if (!(loadedLocation.distanceTo(request.location) > 5000.0F)
                    || (!places.isEmpty() && !(loadedLocation.distanceTo(request.location)
                    + places.get(places.size() - 1).distance > Integer.parseInt(context.getString(2132017562))))) {
                return places;
            }
        }
        publishProgress(ProgressState.eStarted);
        ArrayList<Place> newPlaces;
        if (context.getPackageName().contains("knowledgelocator")) {
            // Uses the device language and the country's language, falling back to English
            ArrayList<Place> first = null;
            String deviceLanguage = Locale.getDefault().getLanguage();
            if (!deviceLanguage.isEmpty()) {
                first = loadPlacesByLanguage(deviceLanguage);
            }
            LatLng position = request.toLatLng();
            Optional<Country> country = new ReverseGeocoder().getCountry(position.latitude, position.longitude);
            String countryLanguage = "";
            if (country.isPresent()) {
                List<Locale> countryLanguages = country.get().locales();
                if (!countryLanguages.isEmpty()) {
                    countryLanguage = countryLanguages.get(0).getLanguage();
                }
            }
            ArrayList<Place> second = null;
            // The country language is requested only when it is known and differs from the device
            // language, which avoids a duplicate request.
            if (!countryLanguage.isEmpty() && !countryLanguage.equals(deviceLanguage)) {
                second = loadPlacesByLanguage(countryLanguage);
            }
            // Example: with device de and country fr both succeeding, the result is the de list
            // plus the fr places not within 20 m of one; if only fr succeeds, it is used alone.
            if (first != null && second != null) {
                mergeNearby(first, second);
            } else if (first == null && second != null) {
                first = second;
            }
            // English is tried last, only when both sources failed and neither language was
            // English, so en is requested at most once.
            if (first == null
                    && !deviceLanguage.equalsIgnoreCase("en")
                    && !countryLanguage.equalsIgnoreCase("en")) {
                first = loadPlacesByLanguage("en");
            }
            newPlaces = first;
        } else {
            // Each later server is asked only when the previous one returned null.
            newPlaces = loadPlaces(1);
            if (newPlaces == null) {
                // Fall back to the second server
                publishProgress(ProgressState.eSwitchedServer);
                newPlaces = loadPlaces(2);
            }
            if (newPlaces == null) {
                // Fall back to the third server
                publishProgress(ProgressState.eSwitchedServer);
                newPlaces = loadPlaces(3);
            }
            ArrayList<Place> nearbyPlaces = null;
            // Runs only in billing mode 2 with a non-empty string resource; failures are logged
            // and leave nearbyPlaces null.
            if (BillingManager.getInstance().getBillingMode() == 2
                    && !context.getString(2132017601).isEmpty()) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(AppUtils.buildNearbySearchUrl(context, request.location)).openConnection());
                    nearbyPlaces = new Analytics(context, request, this, 9).parseNearby(new BufferedInputStream(connection.getInputStream()));
                } catch (IOException e) {
                    ErrorLogger.getInstance().logException(e);
                    if (connection != null) {
                        ErrorLogger.getInstance().logErrorStream(connection.getErrorStream());
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            // Server results take precedence; nearby places are used alone only when all three
            // servers failed.
            if (newPlaces != null && nearbyPlaces != null) {
                mergeNearby(newPlaces, nearbyPlaces);
            } else if (newPlaces == null && nearbyPlaces != null) {
                newPlaces = nearbyPlaces;
            }
        }
        ArrayList<Place> result = null;
        // The cache is replaced only on success, so a failed run keeps the old location and places
        // for the next reuse check; a null return becomes state 4.
        if (newPlaces != null) {
            getResult().loadedLocation = request;
            getResult().loadedPlaces = newPlaces;
            result = filterResults();
        }
        return result;
    }

    /**
     * Lets code holding this task report eRunning, which arrives on the UI thread through
     * onProgressUpdate.
     */
    public final void publishRunning() {
        publishProgress(ProgressState.eRunning);
    }

    /**
     * Delivers like onPostExecute but neither clears the tracker's task field nor schedules
     * follow-up loads.
     */
    public void handleResult(ArrayList<Place> result) {
        deliverResult(result);
    }

    /**
     * Keeps the old state as previousState, then sets 2 for a non-empty list, 3 for an empty one
     * and 4 for null. A null result leaves places and value ranges untouched. Listeners hear
     * onResultsChanged only when hasListeners is set.
     */
    public final void deliverResult(ArrayList<Place> result) {
        super.onPostExecute(result);
        getResult().previousState = getResult().state;
        if (result != null) {
            getResult().places = result;
            tracker.valueRanges.clear();
            if (!result.isEmpty()) {
                accumulateRanges(result);
                for (Place place : result) {
                    // Resolve a missing address from a saved copy or by reverse geocoding
                    Location location = place.locationInfo.location;
                    // A saved address is used at once; otherwise a ReverseGeocodeTask fills it in
                    // later, after delivery.
                    if (place.locationInfo.address.isEmpty()) {
                        if (AppUtils.hasSavedAddress(context, location.getLatitude(), location.getLongitude())) {
                            place.locationInfo.address.set(AppUtils.loadSavedAddress(context, location
                                    .getLatitude(), location.getLongitude()));
                        } else {
                            new ReverseGeocodeTask(context, place.locationInfo, tracker).execute();
                        }
                    }
                }
                for (Place place : result) {
                    if (CategoryIndex.values(2)[place.metadata.extras.getInt(BundleKeys.key(4), 0)] == 1) {
                        new PhotoLoadTask(this, place, 0).execute();
                    }
                }
                // A position counts as German when the country code is de, or when the code is
                // empty and the point lies strictly inside latitude 47..55 and longitude 5..15.
                // Example: 52.5, 13.4 with no code qualifies.
                if (context.getPackageName().contains("fuellocator")) {
                    boolean inGermany = request.address.countryCode.equalsIgnoreCase("de");
                    if (!inGermany && request.address.countryCode.equalsIgnoreCase("")) {
                        LatLng position = request.toLatLng();
                        inGermany = (position.latitude > 47) && (position.latitude < 55)
                                && (position.longitude > 5) && (position.longitude < 15);
                    }
                    if (inGermany) {
                        // One PhotoLoadTask covers the whole list; break stops it from starting
                        // again.
                        for (Place place : result) {
                            if (CategoryIndex.values(2)[place.metadata.extras.getInt(BundleKeys.key(3), 0)] == 1) {
                                new PhotoLoadTask(this, result, 1).execute();
                                break;
                            }
                        }
                    }
                }
                getResult().state = 2;
            } else {
                getResult().state = 3;
            }
        } else {
            getResult().state = 4;
        }
        if (hasListeners) {
            int resultId = getResult().id;
            for (ResultListener listener : tracker.listeners) {
                listener.onResultsChanged(resultId);
            }
        }
    }

    /**
     * Listeners are notified first in both modes. In mode 1 only, eStarted also compares the
     * distance from the last loaded location with the same resource limit used in doInBackground.
     * Beyond it, the shown places are cleared and the tracker is asked to start loading 1.
     */
    public void dispatchProgress(ProgressState... progress) {
        if (mode == 1) {
            ResultSet result = model.results;
            notifyProgress(progress);
            if (progress[0] == ProgressState.eStarted) {
                LocationInfo loaded = result.loadedLocation;
                if (loaded != null
                        && request.location.distanceTo(loaded.location)
                        > Integer.parseInt(context.getString(2132017562))) {
                    result.places.clear();
                    model.startLoading(1);
                }
            }
        } else {
            notifyProgress(progress);
        }
    }

    public final void notifyProgress(ProgressState... progress) {
        super.onProgressUpdate(progress);
        if (hasListeners) {
            ProgressState state = progress[0];
            for (ResultListener listener : tracker.listeners) {
                listener.onProgress(state);
            }
        }
    }

    /**
     * onProgressUpdate passes a ProgressState varargs array, so the cast holds there.
     */
    public final void updateProgress(Object[] progress) {
        dispatchProgress((ProgressState[]) progress);
    }

    // Accumulates the minimum and maximum value found among all the places for each value key
    public final void accumulateRanges(ArrayList<Place> places) {
        // A key's first occurrence seeds its range with (value, value), and later values widen it.
        // Example: 1.5, 1.2 and 1.8 for one key give (1.2, 1.8). deliverResult clears valueRanges
        // first, so the ranges cover only this list.
        for (Place place : places) {
            for (String key : place.values.keySet()) {
                double value = place.values.getDouble(key);
                Pair<Double, Double> range;
                if (tracker.valueRanges.containsKey(key)) {
                    range = tracker.valueRanges.get(key);
                } else {
                    range = new Pair<>(value, value);
                }
                tracker.valueRanges.put(key, new Pair<>(Math.min(range.first, value), Math.max(range.second, value)));
            }
        }
    }

    /**
     * Both branches deliver, clear the tracker's task field for this mode and may schedule more
     * work. Mode 0 starts loading 1 if id 2 is active. Other modes restart loading 1 when the
     * results location is a different object matching this request, then start loading 1 whenever
     * id 1 is active.
     */
    @Override
    public final void onPostExecute(ArrayList<Place> result) {
        switch (mode) {
            case 0:
                deliverResult(result);
                model.backgroundTask = null;
                if (model.settings.activeId == 2) {
                    model.startLoading(1);
                }
                break;
            default:
                deliverResult(result);
                model.resultsTask = null;
                if (result != null) {
                    if (model.settings.activeId == 1
                            && model.results.location != null && model.results.location != request
                            && model.results.location.matches(request)) {
                        model.restartLoading(1);
                    }
                }
                if (model.settings.activeId == 1) {
                    model.startLoading(1);
                }
                break;
        }
    }

    /**
     * doInBackground relies on request and hasListeners being set here; the active id comes from
     * LocationTracker.getInstance(), not from model.
     */
    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        request = getResult().location;
        hasListeners = getResult().id == LocationTracker.getInstance().settings.activeId;
    }

    /**
     * Both branches end in notifyProgress; modes other than 1 pass through updateProgress first.
     */
    @Override
    public void onProgressUpdate(ProgressState... progress) {
        if (mode == 1) {
            dispatchProgress(progress);
        } else {
            updateProgress(progress);
        }
    }
}
