/*
 * Reads four switches from the app's preferences file. A switch that was never set falls back to
 * its boolean resource default. The values are fixed when the object is built. getInstance builds
 * a fresh object on each call from the tracker's context.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.places.LocationTracker;
import app.prefs.PreferenceHelper;
import de.alratia.osmlocator.base.R;

/**
 * Which optional details the places get, read from the settings at each call so that a changed
 * setting applies to the next load.
 */
public final class PlaceSettings {
    public final boolean showFee;
    public final boolean showElevation;
    public final boolean showDrinkingWater;
    public final boolean hideUnnamed;

    public PlaceSettings(Context context) {
        SharedPreferences preferences = PreferenceHelper.getPreferences(context);
        showFee = preferences.getBoolean(context.getString(R.string.key_show_fee), context.getResources().getBoolean(R.bool.pref_default_show_fee));
        showElevation = preferences.getBoolean(context.getString(R.string.key_show_elevation), context.getResources().getBoolean(R.bool.pref_default_show_elevation));
        showDrinkingWater = preferences.getBoolean(context.getString(R.string.key_show_drinking_water), context.getResources().getBoolean(R.bool.pref_default_show_drinking_water));
        hideUnnamed = preferences.getBoolean(context.getString(R.string.key_hide_unnamed), context.getResources().getBoolean(R.bool.pref_default_hide_unnamed));
    }

    public static PlaceSettings getInstance() {
        // LocationTracker.getInstance throws IllegalArgumentException while
        // LocationTracker.instance is unset, so this call needs the tracker created first.
        return new PlaceSettings(LocationTracker.getInstance().context);
    }
}
