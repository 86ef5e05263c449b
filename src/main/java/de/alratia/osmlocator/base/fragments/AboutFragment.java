package de.alratia.osmlocator.base.fragments;

import app.billing.BillingListener;
import app.billing.BillingManager;
import app.maps.overlay.AppUtils;
import app.prefs.PreferenceHelper;
import app.ui.InsetsAction;
import app.ui.map.AboutPreferenceListener;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.X_2;
import androidx.fragment.app.c0_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import de.alratia.osmlocator.base.R;
import de.alratia.osmlocator.base.preferences.SupportHeaderPreference;

import java.text.DateFormat;
import java.util.Date;

import v0.u_2;

/**
 * About screen. It refreshes summaries on build, on resume, on dialog results and while it is
 * registered for billing events.
 */
public class AboutFragment extends u_2 implements BillingListener {

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen for the result of the consent check while this fragment is alive
        final FragmentManager fragmentManager = getParentFragmentManager();
        final AboutPreferenceListener listener = new AboutPreferenceListener(this, 4);
        final Lifecycle lifecycle = getLifecycle();
        // The consent result listener is registered only while the lifecycle is not destroyed,
        // following the same steps as FragmentManager.setFragmentResultListener.
        if (((LifecycleRegistry) lifecycle).c != Lifecycle.State.DESTROYED) {
            final X_2 observer = new X_2(fragmentManager, listener, lifecycle);
            lifecycle.a(observer);
            // Only one entry per request key is kept. If this replaces one, the replaced entry's
            // lifecycle is called with that entry's own observer.
            final c0_2 previous = (c0_2) fragmentManager.l.put("requestKeyConsentCheckFinished", new c0_2(lifecycle, listener, observer));
            if (previous != null) {
                previous.a.b(previous.c);
            }
            // The message is built only when verbose fragment logging is on.
            if (FragmentManager.isLoggingEnabled(2)) {
                Log.v("FragmentManager",
                        "Setting FragmentResultListener with key requestKeyConsentCheckFinished lifecycleOwner "
                        + lifecycle + " and listener " + listener);
            }
        }
    }

    @Override
    public final void q() {
        o(R.xml.root_preferences);

        final Preference contactSupportPreference = p(getString(R.string.settings_contact_support_key));
        contactSupportPreference.v = new AboutPreferenceListener(this, 0);

        final Preference releaseNotesPreference = p(getString(R.string.settings_release_notes_key));
        releaseNotesPreference.v = new AboutPreferenceListener(this, 1);

        final Preference licensesPreference = p(getString(R.string.settings_licenses_key));
        licensesPreference.v = new AboutPreferenceListener(this, 2);

        final Preference consentPreference = p(getString(R.string.settings_consent_manager_key));
        consentPreference.v = new AboutPreferenceListener(this, 3);

        // Remove the entries that do not belong to the installed app variant

        if (!requireContext().getPackageName().contains("knowledgelocator")) {
            final PreferenceCategory analyticsCategory = (PreferenceCategory) ((PreferenceScreen) q.g).B(getString(R.string.settings_analytics_category));
            analyticsCategory.D(p(getString(R.string.settings_surfing_map_about_key)));
        }

        if (!requireContext().getPackageName().contains("fuellocator")) {
            final PreferenceCategory analyticsCategory = (PreferenceCategory) ((PreferenceScreen) q.g).B(getString(R.string.settings_analytics_category));
            analyticsCategory.D(p(getString(R.string.settings_fuel_data_privacy_key)));
        }

        if (requireContext().getPackageName().contains("knowledgelocator")) {
            final PreferenceCategory analyticsCategory = (PreferenceCategory) ((PreferenceScreen) q.g).B(getString(R.string.settings_analytics_category));
            analyticsCategory.D(p(getString(R.string.settings_knowledge_data_privacy_key)));
        }

        // When none of the three entries remain, the now empty analytics category is removed as
        // well.
        if (p(getString(R.string.settings_fuel_data_privacy_key)) == null
                && p(getString(R.string.settings_knowledge_data_privacy_key)) == null
                && p(getString(R.string.settings_surfing_map_about_key)) == null) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) q.g;
            preferenceScreen.D(p(getString(R.string.settings_analytics_category)));
        }

        refreshSummaries();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Consent and purchase state can change while the screen is hidden, so summaries are
        // rebuilt on every resume.
        refreshSummaries();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Billing events are received only between onStart and onStop. The add here and the remove
        // in onStop must stay paired.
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

        final RecyclerView recyclerView = s;
        // Without clipToPadding off, the inset padding would clip list items instead of letting
        // them scroll under the bars.
        recyclerView.setClipToPadding(false);
        AppUtils.applyInsets(recyclerView, 2, 1, new InsetsAction(6));
    }

    public final void refreshSummaries() {
        final Preference versionPreference = p(getString(R.string.settings_key_version));
        versionPreference.x(AppUtils.getVersionText(requireContext()));

        // Consent summary: state and, if known, the time of the last decision
        final Preference consentStatusPreference = p(getString(R.string.settings_consent_manager_key));
        // Builds "summary (state)" or "summary (state / date-time)".
        final StringBuilder builder = new StringBuilder().append(getString(R.string.settings_consent_manager_summary)).append(" (");
        final Context context = requireContext();
        final boolean consentGiven = PreferenceHelper.getDefaultPreferences(context)
                .getBoolean(context.getResources().getString(R.string.settings_key_consent_given), false);
        // The flag is read from the default preferences, the timestamp from the named preferences
        // file. A timestamp of -1 means none is stored, and no date is shown.
        final long consentTime = context.getSharedPreferences(PreferenceHelper.getPreferencesName(context), 0)
                .getLong(context.getResources().getString(R.string.settings_key_consent_timestamp), -1L);
        consentStatusPreference.x(builder.append(new StringBuilder()
                .append(context.getString(consentGiven ? R.string.settings_consent_granted : R.string.settings_consent_denied))
                .append(consentTime != -1L ? " / " + DateFormat.getDateTimeInstance().format(new Date(consentTime)) : "").toString())
                .append(")").toString());

        ((SupportHeaderPreference) p(getString(R.string.settings_support_header_key))).h();

        final Preference supportPreference = p(getString(R.string.settings_support_key));
        supportPreference.w(AppUtils.isAvailable(requireContext(), R.string.settings_support_key));

        final Preference contactSupportPreference = p(getString(R.string.settings_contact_support_key));
        String summary;
        // Purchased users see the subscribed label. Everyone else sees the free-access text, run
        // through the offer formatting.
        if (AppUtils.isPurchased(requireContext(), R.string.settings_contact_support_key)) {
            summary = getString(R.string.settings_subscribed);
        } else {
            summary = getString(R.string.settings_free_access);
            summary = AppUtils.formatOfferSummary(requireContext(), summary);
        }
        contactSupportPreference.x(summary);
        contactSupportPreference.w(AppUtils.isAvailable(requireContext(), R.string.settings_contact_support_key));

        final Preference releaseNotesPreference = p(getString(R.string.settings_release_notes_key));
        releaseNotesPreference.w(AppUtils.isAvailable(requireContext(), R.string.settings_release_notes_key));

        final Preference licensesPreference = p(getString(R.string.settings_licenses_key));
        licensesPreference.w(AppUtils.isAvailable(requireContext(), R.string.settings_licenses_key));
    }

    @Override
    public final void onDialogResult(final int result) {
        // Only result 2 shows the subscribed message. Every result refreshes the summaries.
        if (result == 2) {
            AppUtils.showMessageDialog(getActivity(), R.string.settings_subscribe_and_support, R.string.settings_subscribed);
        }

        refreshSummaries();
    }

}
