/*
 * Builds the display settings screen from display_preferences and keeps its entries in step with
 * the billing mode from BillingManager. The banner entry shows the name, version, vendor and an
 * optional website label. Three feature entries are enabled only in billing mode 2, and the banner
 * is visible only in mode 1. refreshSummaries applies this state and the units summary; it runs
 * after building, on each resume, after each billing mode change and after a units change.
 * ChangeLogPreference entries open a ChangeLogDialogFragment instead of the default dialog.
 */
package de.alratia.osmlocator.base.fragments;

import app.billing.BillingListener;
import app.billing.BillingManager;
import app.common.ValueAction;
import app.maps.overlay.AppUtils;
import app.ui.InsetsAction;
import app.ui.map.ChangeLogDialogFragment;
import app.ui.map.PreferenceClickHandler;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import de.alratia.osmlocator.base.R;
import de.alratia.osmlocator.base.preferences.ChangeLogPreference;

import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat implements BillingListener {

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        addPreferencesFromResource(R.xml.display_preferences);

        final Preference bannerPreference = findPreference(getString(R.string.settings_app_banner_key));
        // Parts are joined by a bullet with non-breaking spaces, so a line wrap never separates a
        // bullet from its neighbours. The website label is added only when the URL string is
        // non-empty; with an empty URL the result is name • version • vendor.
        bannerPreference.setSummary(
            getString(R.string.app_name) + "\u00a0•\u00a0" +
                getString(R.string.app_version) + "\u00a0•\u00a0" +
                getString(R.string.app_vendor) +
                (!getString(R.string.app_website_url).isEmpty() ? "\u00a0•\u00a0" + getString(R.string.app_website_label) : "")
        );
        // The same handler class also handles night-mode changes below, each instance receiving
        // this fragment.
        bannerPreference.setOnPreferenceClickListener(new PreferenceClickHandler(this));

        final Preference enableMoreFeaturesPreference = findPreference(getString(R.string.settings_enable_more_features_key));
        enableMoreFeaturesPreference.setOnPreferenceChangeListener(new ValueAction(14));

        final Preference nightModePreference = findPreference(getString(R.string.settings_key_night_mode));
        nightModePreference.setOnPreferenceChangeListener(new PreferenceClickHandler(this));

        // A new units choice is stored after this listener returns, so its summary follows later
        final Preference unitsPreference = findPreference(getString(R.string.settings_units_key));
        unitsPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // Posting defers refreshSummaries to the list view's message queue, so it runs after
            // the new value is stored. Returning true lets the change be saved.
            getListView().post(this::refreshSummaries);
            return true;
        });

        refreshSummaries();
    }

    @Override
    public final void onResume() {
        super.onResume();

        refreshSummaries();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Paired with removeListener in onStop, so billing callbacks only reach a started
        // fragment.
        BillingManager.getInstance().addListener(this);
    }

    @Override
    public final void onStop() {
        super.onStop();

        BillingManager.getInstance().removeListener(this);
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView recyclerView = getListView();
        recyclerView.setClipToPadding(false);
        AppUtils.applyInsets(recyclerView, 2, 1, new InsetsAction(6));
    }

    @Override
    public final void onDisplayPreferenceDialog(final Preference preference) {
        if (preference instanceof ChangeLogPreference) {
            final ChangeLogDialogFragment dialogFragment = new ChangeLogDialogFragment();
            // The dialog receives the preference key in its arguments under "key", and this
            // fragment as its target with request code 0.
            final Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), "ChangeLogDialogFragment");
        } else {
            // Full logic done in base class
            super.onDisplayPreferenceDialog(preference);
        }
    }

    public final void refreshSummaries() {
        final Preference bannerPreference = findPreference(getString(R.string.settings_app_banner_key));
        // Mode 1 shows the banner. Mode 2 hides it and enables the three feature entries below,
        // and any other mode hides the banner and disables them.
        final boolean showBanner = BillingManager.getInstance().getBillingMode() == 1;
        bannerPreference.setVisible(showBanner);

        final Preference enableMoreFeaturesPreference = findPreference(getString(R.string.settings_enable_more_features_key));
        enableMoreFeaturesPreference.setEnabled(BillingManager.getInstance().getBillingMode() == 2);

        final Preference overlayDistancePreference = findPreference(getString(R.string.settings_overlay_distance_key));
        overlayDistancePreference.setEnabled(BillingManager.getInstance().getBillingMode() == 2);

        final Preference extraFeaturesPreference = findPreference(getString(R.string.settings_extra_features_key));
        extraFeaturesPreference.setEnabled(BillingManager.getInstance().getBillingMode() == 2);

        final Preference unitsPreference = findPreference(getString(R.string.settings_units_key));
        final String summaryString = AppUtils.formatSummary(requireContext(), getString(R.string.settings_units));
        // TextUtils.equals handles a null summary, so the first run sets it; afterwards the
        // summary is only set when the formatted text differs.
        if (!TextUtils.equals(summaryString, unitsPreference.getSummary())) {
            unitsPreference.setSummary(summaryString);
        }
    }

    @Override
    public final void onBillingModeChanged(final int result) {
        // Result 2 also shows an alert with the subscribed text, and every result refreshes the
        // entries.
        if (result == 2) {
            AppUtils.showAlert(getActivity(), R.string.settings_subscribe_and_support, R.string.settings_subscribed);
        }

        refreshSummaries();
    }

}
