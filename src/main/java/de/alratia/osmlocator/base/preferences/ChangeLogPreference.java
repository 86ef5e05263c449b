package de.alratia.osmlocator.base.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

// The entry that opens the change log
public class ChangeLogPreference extends DialogPreference {
    public ChangeLogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
