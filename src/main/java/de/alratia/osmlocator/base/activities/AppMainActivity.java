/*
 * Sets up the main screen's toolbar, drawer and list and map tabs, then drives the location
 * start-up: permission, then a check of the location settings, then the tracker's updates. Request
 * codes tie these steps together: 7775 comes back to onRequestPermissionsResult, while 7774, 7771
 * and REQUEST_REPORT come back to onActivityResult. Address searches, typed or spoken, pass the
 * check in refusesAddressMode and are geocoded. They then go to searchAround, which switches the
 * tracker and the drawer to the address mode.
 */
package de.alratia.osmlocator.base.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.billing.BillingManager;
import app.drawer.DrawerItemHandler;
import app.geocode.ReverseGeocodeTask;
import app.maps.overlay.AppUtils;
import app.maps.overlay.ErrorLogger;
import app.model.LocationInfo;
import app.places.LocationTracker;
import app.prefs.PreferenceHelper;
import app.ui.AppPagerAdapter;
import app.ui.BaseActivity;
import app.ui.LocationResultHandler;
import app.ui.PermissionDialogListener;
import app.ui.SearchClickListener;
import app.ui.helpers.NavigationItemListener;
import app.viewsupport.ViewSupport;
import de.alratia.osmlocator.base.R;
import dialogs.CloseClickListener;

/**
 * The launcher: the places around the user's location or a searched address, as a list and on a
 * map, with the drawer of the app's other screens.
 */
public class AppMainActivity extends BaseActivity {
    /**
     * Request code for the report screen; onActivityResult shows a confirmation when it comes back
     * with RESULT_OK.
     */
    private static final int REQUEST_REPORT = 7776;
    public DrawerLayout drawerLayout;
    /**
     * Set in onCreateOptionsMenu, so it is null until the menu has been built.
     */
    public MenuItem searchMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.setupEdgeToEdge(this);
        // Edge-to-edge is set up before super.onCreate and before any content view exists.
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logScreen("activity_main");
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, findViewById(R.id.toolbar), R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        DrawerItemHandler drawerItemHandler = new DrawerItemHandler(this, navigationView);
        navigationView.setNavigationItemSelectedListener(drawerItemHandler);
        // Keeps the drawer's handler reachable from its view through the weak map, which does not
        // keep the view alive.
        ViewSupport.viewTags.put(navigationView, drawerItemHandler);
        ViewCompat.setOnApplyWindowInsetsListener(navigationView, new NavigationItemListener(navigationView));
        // Mode 2 is the address mode, as searchAround sets it, so the drawer opens with the entry
        // that matches the tracker's current mode.
        navigationView.setCheckedItem(LocationTracker.getInstance().settings.mode == 2 ? R.id.nav_address : R.id.nav_location);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new AppPagerAdapter(this, getSupportFragmentManager(), 1));
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Without permission, the explanatory dialog shows unless the user turned it off, and it
        // defaults to on. If it is off, a direct request is made only when the config's request
        // mode is 1; otherwise nothing is asked.
        if (AppUtils.hasLocationPermission(this)) {
            onLocationPermissionGranted();
        } else if (PreferenceHelper.getPreferences(this).getBoolean(getString(R.string.key_show_location_dialog), true)) {
            showLocationDialog(R.string.dialog_location_message);
        } else if (LocationTracker.getInstance().config.requestMode == 1) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 7775);
        }
    }

    // Asks for the location: allowing requests the permission, quitting closes the app
    public void showLocationDialog(int message) {
        // The dialog can't be cancelled, so the user must choose one of its two buttons.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_location_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_ok, new PermissionDialogListener(this, 0))
                .setNegativeButton(R.string.action_quit, new PermissionDialogListener(this, 1))
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rating prompt is only considered once location permission is held.
        if (AppUtils.hasLocationPermission(this) && AppUtils.shouldShowRatingPrompt(this)) {
            showRatingPrompt();
        }
    }

    // Rating opens the store page; later asks again in a day; never stops asking
    public void showRatingPrompt() {
        SharedPreferences preferences = PreferenceHelper.getPreferences(this);
        // The time is stored when the prompt shows, not when a button is pressed, so closing it
        // without choosing still counts as a showing.
        preferences.edit().putLong(getString(R.string.key_last_show_rate_us_dialog), System.currentTimeMillis()).apply();
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_rate_title)
                .setPositiveButton(R.string.dialog_rate_now, (dialog, which) -> {
                    // The rating is recorded as a done support task before the store page opens.
                    AppUtils.markSupportTaskDone(this, R.string.key_rated);
                    AppUtils.startActivitySafely(this, new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_target_store_url))));
                })
                .setNeutralButton(R.string.dialog_rate_later, new CloseClickListener(2))
                .setNegativeButton(R.string.dialog_rate_never, (dialog, which) ->
                        preferences.edit().putBoolean(getString(R.string.key_user_declines_to_rate_app), true).apply())
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made under 7775 is handled; a refusal shows the dialog again with the
        // denial message.
        if (requestCode == 7775) {
            if (AppUtils.hasLocationPermission(this)) {
                onLocationPermissionGranted();
            } else {
                showLocationDialog(R.string.dialog_location_denied);
            }
        }
    }

    // The location settings are checked before the first fix is asked for
    public void onLocationPermissionGranted() {
        LocationResultHandler handler = new LocationResultHandler(this);
        // The high-accuracy request with a 10 000 ms interval is used only to ask the settings
        // client whether the device's location settings can meet it.
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000L).build()).build();
        // The same handler receives success and failure; tying both listeners to this activity
        // drops them when it stops.
        LocationServices.getSettingsClient(this).checkLocationSettings(request)
                .addOnSuccessListener(this, handler).addOnFailureListener(this, handler);
    }

    public void onLocationSettingsSatisfied() {
        LocationTracker.getInstance().startUpdates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK under 7774 counts as the location settings being met, so updates start just
        // as after a successful check.
        if (requestCode == 7774 && resultCode == RESULT_OK) {
            onLocationSettingsSatisfied();
        } else if (requestCode == REQUEST_REPORT && resultCode == RESULT_OK) {
            Snackbar.make(findViewById(R.id.coordinator), R.string.toastReportSubmitted, Snackbar.LENGTH_SHORT).show();
        } else if (requestCode == 7771 && resultCode == RESULT_OK && data != null) {
            // Only the first of the recognizer's candidates is searched; an empty or missing list
            // does nothing.
            ArrayList<String> spoken = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (spoken != null && !spoken.isEmpty()) {
                startSearch(spoken.get(0));
            }
        }
    }

    // Looks the address up and loads the places around it
    public void startSearch(String query) {
        // The event is logged before the pro check, so refused searches are counted as well.
        Analytics.getInstance().logEvent("search");
        if (refusesAddressMode()) {
            return;
        }
        try {
            // Asks the geocoder for at most one match, on the calling thread.
            List<Address> addresses = new Geocoder(this).getFromLocationName(query, 1);
            if (addresses == null || addresses.isEmpty()) {
                Toast.makeText(this, R.string.error_address_not_found, Toast.LENGTH_LONG).show();
                return;
            }
            Address address = addresses.get(0);
            Location location = new Location("search");
            location.setLatitude(address.getLatitude());
            location.setLongitude(address.getLongitude());
            // The address's own fields are turned into the location flags, so the search position
            // carries them to the tracker.
            searchAround(new LocationInfo(location, ReverseGeocodeTask.flagsOf(address)));
        } catch (IOException e) {
            // A geocoder failure is logged and reported to the user with the same toast as no
            // match.
            ErrorLogger.getInstance().logException(e);
            Toast.makeText(this, R.string.error_address_not_found, Toast.LENGTH_LONG).show();
        }
    }

    // The address mode is the pro version's: in billing mode 1 its offer shows, as in the drawer
    public boolean refusesAddressMode() {
        // Any other billing mode lets the address mode through; callers must stop when this
        // returns true.
        if (BillingManager.getInstance().getBillingMode() == 1) {
            AppUtils.showProInfoDialog(this);
            return true;
        }
        return false;
    }

    // Shows the address mode and loads the places around the searched position
    public void searchAround(LocationInfo position) {
        // The tracker is switched to mode 2 before it gets the new position, and the drawer's
        // checked entry is changed to match.
        LocationTracker.getInstance().setMode(2);
        ((NavigationView) findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_address);
        LocationTracker.getInstance().setSearchLocation(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        View searchView = searchMenuItem.getActionView();
        // Voice search is offered only when some installed activity handles speech recognition.
        boolean voiceSearchEnabled = !getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
        searchView.findViewById(R.id.search_button).setOnClickListener(
                new SearchClickListener(this, (AutoCompleteTextView) searchView.findViewById(R.id.search_field), voiceSearchEnabled));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnuReportMissing) {
            // Started for a result so that onActivityResult can show the confirmation snackbar
            // after a successful report.
            startActivityForResult(new Intent(this, ReportMissingActivity.class), REQUEST_REPORT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
