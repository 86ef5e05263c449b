/*
 * Each task runs one download on a background thread and reads the body as UTF-8. Mode 0 writes
 * into one Place; mode 1 writes into a list of them. onPostExecute runs on the main thread. After
 * a successful price load it recomputes the value ranges from the result's places. Then, whether
 * or not the load worked, it tells every listener of the task's tracker that the task's result set
 * changed.
 */
package app.places;

import android.location.Location;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.keys.BundleKeys;
import app.maps.overlay.AppUtils;
import app.maps.overlay.ErrorLogger;
import app.model.Place;
import de.alratia.osmlocator.base.R;

/**
 * Mode 0 loads the photos of one place from the places search near it; mode 1 loads the fuel
 * price list around the search and gives each listed place the prices of the station at its
 * position. Each loaded place's flag (BundleKeys 4 photos, 3 prices) turns to its second value,
 * so that it is not loaded again, and the listeners are told.
 */
public final class PhotoLoadTask extends AsyncTask<Void, Void, Boolean> {
    public final PlacesLoadTask task;
    /**
     * A Place in mode 0 and an ArrayList<Place> in mode 1; doInBackground casts it by mode.
     */
    public final Object target;
    public final int mode;

    public PhotoLoadTask(PlacesLoadTask task, Object target, int mode) {
        this.task = task;
        this.target = target;
        this.mode = mode;
    }

    private String download(String address) throws IOException {
        // The connection is wrapped for Firebase Performance monitoring. The finally block
        // disconnects it even when reading fails.
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(address).openConnection());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            if (mode == 0) {
                // Without a key the places search answers nothing
                if (task.context.getString(R.string.key_google_map_api).isEmpty()) {
                    return false;
                }
                Place place = (Place) target;
                // Only the first search result's photos are taken, as photo references appended to
                // the place's images.
                JSONArray results = new JSONObject(download(AppUtils.buildPlacesUrl(task.context, place.locationInfo.location))).optJSONArray("results");
                JSONArray photos = results == null || results.length() == 0 ? null : results.getJSONObject(0).optJSONArray("photos");
                for (int i = 0; photos != null && i < photos.length(); i++) {
                    place.images.add(photos.getJSONObject(i).getString("photo_reference"));
                }
                // The flag is set even when no photos came back, so the place counts as tried.
                place.metadata.extras.putInt(BundleKeys.key(4), 1);
                return true;
            }
            ArrayList<Place> places = (ArrayList<Place>) target;
            Location center = task.request.location;
            // Worked example: a last place 2500 m away gives 2500 / 1000 + 1 = 3.5 km. The list
            // must hold at least one place.
            double radius = places.get(places.size() - 1).distance / 1000.0d + 1.0d;
            JSONArray stations = new JSONObject(download(AppUtils.buildSearchUrl(task.context, center, radius))).getJSONArray("stations");
            for (Place place : places) {
                for (int i = 0; i < stations.length(); i++) {
                    JSONObject station = stations.getJSONObject(i);
                    Location location = new Location("prices");
                    location.setLatitude(station.getDouble("lat"));
                    location.setLongitude(station.getDouble("lng"));
                    // The first station within 50 m of the place wins, and the break stops the
                    // search for that place. Fuels with a zero or missing price are not stored.
                    if (location.distanceTo(place.locationInfo.location) < 50.0f) {
                        for (String fuel : new String[]{"e5", "e10", "diesel"}) {
                            if (station.optDouble(fuel, 0.0d) > 0.0d) {
                                place.values.putDouble(fuel, station.getDouble(fuel));
                            }
                        }
                        place.metadata.extras.putInt(BundleKeys.key(3), 1);
                        break;
                    }
                }
            }
            return true;
        } catch (IOException | JSONException e) {
            ErrorLogger.getInstance().logException(e);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean loaded) {
        if (loaded && mode == 1) {
            task.accumulateRanges(task.getResult().places);
        }
        // Listeners are told even after a failed load, so the screens still refresh.
        for (ResultListener listener : task.tracker.listeners) {
            listener.onResultsChanged(task.getResult().id);
        }
    }
}
