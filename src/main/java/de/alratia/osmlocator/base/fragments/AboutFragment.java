/*
 * Builds the About settings screen from root_preferences and keeps its summaries current. Clicks
 * on four entries, and the consent-check result, go to AboutPreferenceListener instances that
 * differ by the number passed in. Entries that do not match the package name are removed, and the
 * analytics category is dropped when none of its three variant entries remain. refreshSummaries
 * recomputes the version, consent and support texts and visibility. It runs after building, on
 * each resume and after every billing mode change, and billing callbacks are registered only
 * between onStart and onStop.
 */
package de.alratia.osmlocator.base.fragments;

import app.billing.BillingListener;
import app.billing.BillingManager;
import app.maps.overlay.AppUtils;
import app.prefs.PreferenceHelper;
import app.ui.InsetsAction;
import app.ui.map.AboutPreferenceListener;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import de.alratia.osmlocator.base.R;
import de.alratia.osmlocator.base.preferences.SupportHeaderPreference;

import java.text.DateFormat;
import java.util.Date;

import androidx.preference.PreferenceFragmentCompat;

public class AboutFragment extends PreferenceFragmentCompat implements BillingListener {

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen for the result of the consent check while this fragment is alive
        final FragmentManager fragmentManager = getParentFragmentManager();
        // Uses code 4, unlike the codes 0 to 3 given to the click listeners in
        // onCreatePreferences.
        final AboutPreferenceListener listener = new AboutPreferenceListener(this, 4);
        final Lifecycle lifecycle = getLifecycle();
        // The consent result listener is registered only while the lifecycle is not destroyed,
        // following the same steps as FragmentManager.setFragmentResultListener.
        // Only one entry per request key is kept. If this replaces one, the replaced entry's
        // lifecycle is called with that entry's own observer.
        fragmentManager.setFragmentResultListener("requestKeyConsentCheckFinished", () -> lifecycle, listener);
    }

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        addPreferencesFromResource(R.xml.root_preferences);

        // findPreference returns null for a key absent from the XML, and the next call would then
        // throw, so these four keys must exist in root_preferences.
        final Preference contactSupportPreference = findPreference(getString(R.string.settings_contact_support_key));
        contactSupportPreference.setOnPreferenceClickListener(new AboutPreferenceListener(this, 0));

        final Preference releaseNotesPreference = findPreference(getString(R.string.settings_release_notes_key));
        releaseNotesPreference.setOnPreferenceClickListener(new AboutPreferenceListener(this, 1));

        final Preference licensesPreference = findPreference(getString(R.string.settings_licenses_key));
        licensesPreference.setOnPreferenceClickListener(new AboutPreferenceListener(this, 2));

        final Preference consentPreference = findPreference(getString(R.string.settings_consent_manager_key));
        consentPreference.setOnPreferenceClickListener(new AboutPreferenceListener(this, 3));

        // Remove the entries that do not belong to the installed app variant

        if (!requireContext().getPackageName().contains("knowledgelocator")) {
            final PreferenceCategory analyticsCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.settings_analytics_category));
            analyticsCategory.removePreference(findPreference(getString(R.string.settings_surfing_map_about_key)));
        }

        if (!requireContext().getPackageName().contains("fuellocator")) {
            final PreferenceCategory analyticsCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.settings_analytics_category));
            analyticsCategory.removePreference(findPreference(getString(R.string.settings_fuel_data_privacy_key)));
        }

        if (!requireContext().getPackageName().contains("knowledgelocator")) {
            final PreferenceCategory analyticsCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.settings_analytics_category));
            analyticsCategory.removePreference(findPreference(getString(R.string.settings_knowledge_data_privacy_key)));
        }

        // When none of the three variant entries is left, the whole analytics category is removed
        // from the screen.
        if (findPreference(getString(R.string.settings_fuel_data_privacy_key)) == null
                && findPreference(getString(R.string.settings_knowledge_data_privacy_key)) == null
                && findPreference(getString(R.string.settings_surfing_map_about_key)) == null) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(findPreference(getString(R.string.settings_analytics_category)));
        }

        refreshSummaries();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Summaries depend on stored preferences and billing state that can change while the
        // screen is not shown, so they are recomputed on each resume.
        refreshSummaries();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Paired with removeListener in onStop, so onBillingModeChanged is only called while the
        // fragment is started.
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
        // With clipping off, list content can draw into the padding that applyInsets adds instead
        // of being cut off at it.
        recyclerView.setClipToPadding(false);
        AppUtils.applyInsets(recyclerView, 2, 1, new InsetsAction(6));
    }

    public final void refreshSummaries() {
        final Preference versionPreference = findPreference(getString(R.string.settings_key_version));
        versionPreference.setSummary(AppUtils.getVersionLabel(requireContext()));

        // Consent summary: state and, if known, the time of the last decision
        final Preference consentStatusPreference = findPreference(getString(R.string.settings_consent_manager_key));
        // The consent summary reads "<summary> (<state>)", or "<summary> (<state> / <date time>)"
        // when a timestamp is stored; -1 marks "no timestamp".
        final StringBuilder builder = new StringBuilder().append(getString(R.string.settings_consent_manager_summary)).append(" (");
        final Context context = requireContext();
        // The granted flag is read from the default preferences, while the timestamp comes from
        // the file named by getPreferencesName.
        final boolean consentGiven = PreferenceHelper.getDefaultPreferences(context)
                .getBoolean(context.getResources().getString(R.string.settings_key_consent_given), false);
        final long consentTime = context.getSharedPreferences(PreferenceHelper.getPreferencesName(context), Context.MODE_PRIVATE)
                .getLong(context.getResources().getString(R.string.settings_key_consent_timestamp), -1L);
        consentStatusPreference.setSummary(builder.append(new StringBuilder()
                .append(context.getString(consentGiven ? R.string.settings_consent_granted : R.string.settings_consent_denied))
                .append(consentTime != -1L ? " / " + DateFormat.getDateTimeInstance().format(new Date(consentTime)) : "").toString())
                .append(")").toString());

        ((SupportHeaderPreference) findPreference(getString(R.string.settings_support_header_key))).notifyChanged();

        final Preference supportPreference = findPreference(getString(R.string.settings_support_key));
        // Visibility comes from an availability check keyed by the entry's string resource, and
        // the entries below follow the same pattern.
        supportPreference.setVisible(AppUtils.isAvailable(requireContext(), R.string.settings_support_key));

        final Preference contactSupportPreference = findPreference(getString(R.string.settings_contact_support_key));
        String summary;
        // A purchase shows the subscribed text; otherwise the free-access text is shown, passed
        // through appendSourceLabel.
        if (AppUtils.isPurchased(requireContext(), R.string.settings_contact_support_key)) {
            summary = getString(R.string.settings_subscribed);
        } else {
            summary = getString(R.string.settings_free_access);
            summary = AppUtils.appendSourceLabel(requireContext(), summary);
        }
        contactSupportPreference.setSummary(summary);
        contactSupportPreference.setVisible(AppUtils.isAvailable(requireContext(), R.string.settings_contact_support_key));

        final Preference releaseNotesPreference = findPreference(getString(R.string.settings_release_notes_key));
        releaseNotesPreference.setVisible(AppUtils.isAvailable(requireContext(), R.string.settings_release_notes_key));

        final Preference licensesPreference = findPreference(getString(R.string.settings_licenses_key));
        licensesPreference.setVisible(AppUtils.isAvailable(requireContext(), R.string.settings_licenses_key));
    }

    @Override
    public final void onBillingModeChanged(final int result) {
        // Result 2 also shows an alert with the subscribed text, and every result refreshes the
        // summaries.
        if (result == 2) {
            AppUtils.showAlert(getActivity(), R.string.settings_subscribe_and_support, R.string.settings_subscribed);
        }

        refreshSummaries();
    }

}
