/*
 * Serves as both click and change listener for settings entries: a click starts the billing flow,
 * and a change sets the app's night mode.
 */
package app.ui.map;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import app.billing.BillingManager;
import app.maps.overlay.AppUtils;
import de.alratia.osmlocator.base.fragments.SettingsFragment;

/**
 * The settings' banner opens the pro offer; a new night-mode setting applies at once.
 */
public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public PreferenceClickHandler(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        BillingManager.getInstance().launchBillingFlow2(fragment.requireActivity());
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value must be a String that getNightMode maps to a mode; returning true lets the
        // preference store it.
        AppCompatDelegate.setDefaultNightMode(AppUtils.getNightMode(fragment.requireContext(), (String) newValue));
        return true;
    }
}
