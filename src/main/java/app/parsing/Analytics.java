/*
 * Reads the whole answer stream into memory and decodes it as UTF-8. Each entry of its "results"
 * array then becomes a Place with its position, its distance and bearing from the request's
 * location, its open status and its vicinity as its only detail line. The load task is told of
 * progress after each place. A JSON error logs the error and discards every place parsed so far.
 */
package app.parsing;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.maps.overlay.ErrorLogger;
import app.model.LocationFlags;
import app.model.LocationInfo;
import app.model.Place;
import app.model.PlaceMetadata;
import app.places.PlacesLoadTask;

/**
 * Reads a Google Places nearby-search answer (JSON) into places of the given source. An open_now
 * flag becomes the status: 2 open, 4 closed, 1 unknown.
 */
public final class Analytics {
    public final Context context;
    public final LocationInfo request;
    /**
     * publishRunning is called on it once for each parsed place.
     */
    public final PlacesLoadTask task;
    public final int source;

    public Analytics(Context context, LocationInfo request, PlacesLoadTask task, int source) {
        this.context = context;
        this.request = request;
        this.task = task;
        this.source = source;
    }

    // null for a malformed answer; the stream is closed
    public ArrayList<Place> parseNearby(BufferedInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try-with-resources block closes the stream even when a read fails. Such an
        // IOException leaves the method instead of giving null.
        try (BufferedInputStream stream = in) {
            byte[] buffer = new byte[1024];
            for (int read; (read = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        try {
            ArrayList<Place> places = new ArrayList<>();
            // A body without a "results" key throws JSONException, so the answer as a whole gives
            // null.
            JSONArray results = new JSONObject(out.toString("UTF-8")).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject position = result.getJSONObject("geometry").getJSONObject("location");
                Location location = new Location("nearby");
                location.setLatitude(position.getDouble("lat"));
                location.setLongitude(position.getDouble("lng"));
                JSONObject hours = result.optJSONObject("opening_hours");
                // Worked example: {"open_now":true} gives 2, {"open_now":false} gives 4, and a
                // missing opening_hours object or a missing open_now key gives 1.
                byte status = hours == null || !hours.has("open_now") ? (byte) 1 : hours.getBoolean("open_now") ? (byte) 2 : (byte) 4;
                // optString gives an empty id when place_id is absent. The icon type is always
                // "default", with no panorama or heading.
                PlaceMetadata metadata = new PlaceMetadata(source, result.optString("place_id"), "default", "", "", new Bundle());
                ArrayList<CharSequence> details = new ArrayList<>();
                details.add(result.optString("vicinity"));
                // distanceTo gives meters and bearingTo gives degrees east of true north. A result
                // without "name" throws, which discards all places.
                places.add(new Place(result.getString("name"), new LocationInfo(location, new LocationFlags()),
                        request.location.distanceTo(location), request.location.bearingTo(location), "", "",
                        result.optString("place_id"), status, new Bundle(), metadata, details, new ArrayList()));
                task.publishRunning();
            }
            return places;
        } catch (JSONException e) {
            ErrorLogger.getInstance().log(e);
            return null;
        }
    }
}
