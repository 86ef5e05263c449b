package de.alratia.osmlocator.base.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.maps.overlay.AppUtils;
import de.alratia.osmlocator.base.R;

/**
 * The head of the support entries: how many of the ways to support the app the user has done.
 */
public class SupportHeaderPreference extends Preference {
    public SupportHeaderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        return getContext().getString(R.string.settings_support_progress, AppUtils.getSupportProgressPercent(getContext()));
    }

    // Shows the progress again
    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}
