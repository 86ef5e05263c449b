/*
 * Shows a form for reporting a place that is not on the map yet. The form pairs a map with text
 * fields, and submitReport sends the map camera's target position together with the text through a
 * FeedbackTask. The mapMoved flag is saved under "mapMoved" across recreation and must be true for
 * isFormValid to pass. locationData holds the MapController the report position is read from. Map
 * readiness, touches on the map container, lock-button clicks and text edits are handed to helper
 * handlers that receive this activity or its views.
 */
package de.alratia.osmlocator.base.activities;

import app.analytics.Analytics;
import app.feedback.FeedbackTask;
import app.maps.overlay.AppUtils;
import app.maps.core.MapController;
import app.ui.BaseActivity;
import app.ui.ButtonClickHandler;
import app.ui.InsetsAction;
import app.ui.MapReadyBundleHandler;
import app.ui.TextWatchListener;
import app.ui.TouchHandler;

import android.os.Bundle;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import de.alratia.osmlocator.base.R;

import java.util.Objects;

public class ReportMissingActivity extends BaseActivity {

    public static final int INITIAL_STATE;

    /**
     * Starts false, so a fresh form is invalid until this public flag is set; onCreate restores it
     * from saved state.
     */
    public boolean mapMoved = false;
    /**
     * submitReport reads its camera target, so it must be non-null by the time a report is sent.
     */
    public MapController locationData;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reinstate last state
        if (savedInstanceState != null) {
            // getBoolean gives false for a missing key, but onSaveInstanceState always writes it.
            mapMoved = savedInstanceState.getBoolean("mapMoved");
        }

        Analytics.getInstance().logScreen("activity_report_missing");

        setContentView(R.layout.activity_report_missing);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Set spacing to containers

        AppUtils.applyInsets(findViewById(R.id.container), 1, 1, new InsetsAction(4));
        AppUtils.applyInsets(findViewById(R.id.report_app_bar_layout), 3, 2, new InsetsAction(4));

        // Init actionbar

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Init map

        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.f_map_missing);
        // The saved-state bundle, which is null on a first start, is passed to the map callback
        // along with this activity.
        Objects.requireNonNull(mapFragment).getMapAsync(new MapReadyBundleHandler(this, savedInstanceState));

        // Capture scroll gesture to lock map fragment

        final ScrollView parentScrollView = findViewById(R.id.f_scroll_view);
        findViewById(R.id.f_map_missing_container).setOnTouchListener(new TouchHandler(parentScrollView, 0));

        // Init lock button

        final FloatingActionButton lockButton = findViewById(R.id.f_map_lock_button);
        // The dark lock drawable is used when matchesTheme returns true, and the light one
        // otherwise.
        lockButton.setImageResource(AppUtils.matchesTheme(this, 3) ? R.drawable.outline_lock_dark : R.drawable.outline_lock_light);
        // The handler receives the button itself as well as this activity.
        lockButton.setOnClickListener(new ButtonClickHandler(3, this, lockButton));

        // Set spacing to map module view

        AppUtils.applyInsets(findViewById(R.id.f_module), 2, 1, new InsetsAction(4));

        // Observe input fields

        final TextInputEditText emailEditText = findViewById(R.id.f_report_title);
        emailEditText.addTextChangedListener(new TextWatchListener(this, 0));
    }

    @Override
    public final boolean isFormValid() {
        // A valid form also needs mapMoved; the base checks alone are not enough.
        return super.isFormValid() && mapMoved;
    }

    @Override
    public final void submitReport() {
        final TextInputEditText editEmail = findViewById(R.id.f_report_title);
        final TextInputEditText editDescription = findViewById(R.id.f_report_description);
        final String email = editEmail.getText() != null ? editEmail.getText().toString() : "";
        final String description = editDescription.getText() != null ? editDescription.getText().toString() : "";
        // A missing place has no reference yet, so the POI text is empty.
        final String poiText = "";
        // The report position is the camera target, the map centre at submit time. "MISSING" fills
        // the slot that the erroneous-place report fills with the chosen option value.
        final String reportBody = AppUtils.buildReportEmail(this, poiText, locationData.getCameraPosition().target, "MISSING", email, description);
        final String reportAddress = AppUtils.getReportAddress(this);
        // The third argument is a fixed string resource here rather than a user choice.
        new FeedbackTask(this, reportAddress, getString(R.string.report_category_title), reportBody).execute();
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the flag is saved here; the map callback gets the whole bundle in onCreate.
        outState.putBoolean("mapMoved", mapMoved);
    }

}
