package app.places;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Pair;

import com.google.android.gms.maps.LocationSource;

import java.util.ArrayList;
import java.util.HashMap;

import app.maps.overlay.ErrorLogger;
import app.model.LocationFlags;
import app.model.LocationInfo;
import app.model.ResultSet;

/**
 * Holds the user's location, a searched address and the places found around each, and starts the
 * loads. It takes the fixes of the platform's LocationManager and hands them on to the map's
 * location layer.
 */
public final class LocationTracker implements LocationListener, LocationSource {
    public static LocationTracker instance;
    public final Context context;
    // Around the user's location (mode 1) and around a searched address (mode 2)
    public final ResultSet results = new ResultSet(1);
    public final ResultSet backgroundResults = new ResultSet(2);
    public final Settings settings = new Settings();
    public final Config config = new Config();
    public final CompassState compassState = new CompassState();
    public final boolean hasCompass;
    public final ArrayList<ResultListener> listeners = new ArrayList<>();
    // The lowest and highest of each value (such as a price) among the shown places
    public final HashMap<String, Pair<Double, Double>> valueRanges = new HashMap<>();
    public PlacesLoadTask backgroundTask;
    public PlacesLoadTask resultsTask;
    public boolean active;
    public OnLocationChangedListener mapListener;

    public LocationTracker(Context context) {
        this.context = context;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        hasCompass = sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
        compassState.mode = hasCompass ? 1 : 0;
    }

    public static LocationTracker getInstance() {
        LocationTracker current = instance;
        if (current != null) {
            return current;
        }
        throw new IllegalArgumentException("LocationTracker.instance must be set before LocationTracker.getInstance()");
    }

    // Asks the location providers for fixes; without the permission nothing changes
    public void startUpdates() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 10000L, 25.0f, this, Looper.getMainLooper());
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && results.location == null) {
                        onLocationChanged(last);
                    }
                }
            }
            active = true;
        } catch (SecurityException e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        results.location = new LocationInfo(location, new LocationFlags());
        if (mapListener != null) {
            mapListener.onLocationChanged(location);
        }
        if (settings.activeId == 1) {
            startLoading(1);
        }
    }

    // A searched address: the places around it are loaded at once
    public void setSearchLocation(LocationInfo location) {
        backgroundResults.location = location;
        startLoading(0);
    }

    /**
     * Starts a load of the set of the given task mode (0 the searched address, any other the
     * user's location) when it has a position that no load has been started for yet and no load
     * of it is running.
     */
    public void startLoading(int mode) {
        ResultSet set = mode == 0 ? backgroundResults : results;
        PlacesLoadTask running = mode == 0 ? backgroundTask : resultsTask;
        if (running != null || set.location == null || set.location == set.requested) {
            return;
        }
        set.requested = set.location;
        PlacesLoadTask task = new PlacesLoadTask(this, context, mode);
        if (mode == 0) {
            backgroundTask = task;
        } else {
            resultsTask = task;
        }
        task.execute();
    }

    // Loads the set again even though a load was started for its position
    public void restartLoading(int mode) {
        (mode == 0 ? backgroundResults : results).requested = null;
        startLoading(mode);
    }

    // 1 shows the places around the user's location, 2 those around the searched address
    public void setMode(int mode) {
        settings.mode = mode;
        settings.activeId = mode;
        for (ResultListener listener : listeners) {
            listener.onResultsChanged(mode);
        }
    }

    public ResultSet getLastQuery() {
        return settings.activeId == 2 ? backgroundResults : results;
    }

    public boolean hasLocation() {
        return getLastQuery().location != null;
    }

    public boolean isActive() {
        return active && settings.mode == 1;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mapListener = listener;
        if (results.location != null) {
            listener.onLocationChanged(results.location.location);
        }
    }

    @Override
    public void deactivate() {
        mapListener = null;
    }

    public static final class Settings {
        // The shown set: 1 the user's location, 2 the searched address
        public int activeId = 1;
        public int mode = 1;
    }

    public static final class Config {
        // 1 asks for the location permission; any other mode never asks
        public int requestMode = 1;
    }

    public static final class CompassState {
        // 1 turns each place's compass arrow on
        public int mode;
    }
}
