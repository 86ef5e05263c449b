package app.common;

import androidx.preference.Preference;

import app.analytics.Analytics;

// Records a changed setting, by its kind, and lets the change through
public final class ValueAction implements Preference.OnPreferenceChangeListener {
    public final int kind;

    public ValueAction(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Analytics.getInstance().logEvent("setting_" + kind + "_" + newValue);
        return true;
    }
}
