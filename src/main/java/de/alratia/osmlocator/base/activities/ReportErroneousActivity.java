/*
 * Shows a form for reporting a problem with an existing place. The place arrives as a bundle in
 * the "poi" intent extra and is drawn into a header, and the user picks one of six report types
 * from a dropdown and fills in text fields. The chosen dropdown position lives in selectedIndex,
 * which is saved under "selectedItemIndex" across recreation and must be set for isFormValid to
 * pass. submitReport reads the fields, builds a text block from the place's detail lines,
 * coordinates and reference, and hands the composed body to a FeedbackTask. Dropdown clicks, map
 * readiness and text edits go to helper handlers that receive this activity.
 */
package de.alratia.osmlocator.base.activities;

import app.analytics.Analytics;
import app.feedback.FeedbackTask;
import app.maps.overlay.AppUtils;
import app.model.Place;
import app.ui.BaseActivity;
import app.ui.InsetsAction;
import app.ui.ItemClickHandler;
import app.ui.MapReadyHandler;
import app.ui.OptionAdapter;
import app.ui.TextWatchListener;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.textfield.TextInputEditText;

import de.alratia.osmlocator.base.R;

import java.util.ArrayList;
import java.util.Objects;

public class ReportErroneousActivity extends BaseActivity {

    public static final int INITIAL_STATE;

    /**
     * Sentinel for "no report type chosen": isFormValid fails while selectedIndex equals it, and
     * onCreate restores the dropdown text only for other values.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Position into the six report options. It is a public field, so it can be written from
     * outside this class, and submitReport uses it to pick adapter.values[selectedIndex].
     */
    public int selectedIndex = DEFAULT_VALUE;
    /**
     * Set in onCreate from the "poi" extra and read again in submitReport for the detail lines,
     * coordinates, reference and location info.
     */
    public Place poiData;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reinstate last state
        if (savedInstanceState != null) {
            // getInt would give 0 for a missing key, but onSaveInstanceState always writes this
            // key, so a restored bundle carries the last value, including -1.
            selectedIndex = savedInstanceState.getInt("selectedItemIndex");
        }

        Analytics.getInstance().logScreen("activity_report_erroneous");

        setContentView(R.layout.activity_report_erroneous);
        setSupportActionBar(findViewById(R.id.toolbar));

        AppUtils.applyInsets(findViewById(R.id.container), 1, 1, new InsetsAction(3));
        AppUtils.applyInsets(findViewById(R.id.report_app_bar_layout), 3, 2, new InsetsAction(3));

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Load POI data from bundle

        poiData = Place.fromBundle(getIntent().getBundleExtra("poi"));

        // Fill place info header

        AppUtils.bindPoiItem(
            this,
            1,
            -1,
            findViewById(R.id.f_place_content),
            poiData
        );

        // Hide "distance to place" view

        findViewById(R.id.f_place_content).findViewById(R.id.f_place_distance).setVisibility(View.INVISIBLE);

        // Init dropdown menu

        final ArrayAdapter<String> adapter = new OptionAdapter(
            this,
            new String[]{
                    getString(R.string.report_error_title),
                    getString(R.string.report_outdated_title),
                    getString(R.string.report_outdated_geometry),
                    getString(R.string.report_category_correct),
                    getString(R.string.report_not_found_title),
                    getString(R.string.report_closed_title)
            },
            new String[]{
                    getString(R.string.report_error_desc),
                    getString(R.string.report_outdated_desc),
                    getString(R.string.report_outdated_geometry_desc),
                    getString(R.string.report_category_correct_desc),
                    getString(R.string.report_not_found_desc),
                    getString(R.string.report_closed_desc)
            });

        final AutoCompleteTextView spinner = findViewById(R.id.dropdown_menu);

        spinner.setAdapter(adapter);
        spinner.setOnItemClickListener(new ItemClickHandler(this));

        if (selectedIndex != DEFAULT_VALUE) {
            // Restores the visible choice after recreation, since the field would otherwise show
            // empty while selectedIndex still holds a choice. Passing false turns off filtering,
            // so setting the text does not narrow the suggestion list.
            spinner.setText(adapter.getItem(selectedIndex), false);
        }

        // Init map

        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.f_map);
        // requireNonNull makes a layout without the f_map fragment fail here with an exception;
        // the map itself is delivered later, asynchronously, to the handler.
        Objects.requireNonNull(mapFragment).getMapAsync(new MapReadyHandler(this, 0));

        // Set spacing to map module view

        AppUtils.applyInsets(findViewById(R.id.f_module), 2, 1, new InsetsAction(3));

        // Observe input fields

        final TextInputEditText emailEditText = findViewById(R.id.f_report_title);
        // The watcher is attached to the f_report_title field, which submitReport reads as the
        // email.
        emailEditText.addTextChangedListener(new TextWatchListener(this, 0));
    }

    @Override
    public final boolean isFormValid() {
        // The base checks alone are not enough: with selectedIndex still at -1 the form stays
        // invalid.
        return super.isFormValid() && selectedIndex != DEFAULT_VALUE;
    }

    @Override
    public final void submitReport() {
        final TextInputEditText editEmail = findViewById(R.id.f_report_title);
        final TextInputEditText editDescription = findViewById(R.id.f_report_description);
        final OptionAdapter adapter = (OptionAdapter) ((AutoCompleteTextView) findViewById(R.id.dropdown_menu)).getAdapter();
        // A null Editable falls back to an empty string, so toString is never called on null; the
        // description below is handled the same way.
        final String email = editEmail.getText() != null ? editEmail.getText().toString() : "";
        final String description = editDescription.getText() != null ? editDescription.getText().toString() : "";
        final Place place = poiData;
        // Raw ArrayList of the place's detail lines. The coordinates are appended as "lat,lng" and
        // then the reference string; for example, latitude 52.5 and longitude 13.4 add the line
        // "52.5,13.4".
        final ArrayList lines = place.getDetailLines(1);
        lines.add(place.locationInfo.location.getLatitude() + "," + place.locationInfo.location.getLongitude());
        lines.add(place.reference.toString());
        // The lines are joined with "\n" through joinNonEmpty to form the POI text passed into the
        // report body.
        final String poiText = AppUtils.joinNonEmpty("\n", lines).toString();
        // Relies on selectedIndex being a valid position into values; at -1 this array access
        // throws.
        final String reportBody = AppUtils.buildReportEmail(this, poiText, poiData.locationInfo.toLatLng(), adapter.values[selectedIndex], email, description);
        final String reportAddress = AppUtils.getReportAddress(this);
        // The chosen option value goes both into the body and to the task as its third argument,
        // and execute starts the task.
        new FeedbackTask(this, reportAddress, adapter.values[selectedIndex], reportBody).execute();
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save list item selection

        outState.putInt("selectedItemIndex", selectedIndex);
    }

}
