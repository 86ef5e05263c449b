package app.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.prefs.PreferenceHelper;
import de.alratia.osmlocator.base.R;

/**
 * Asks for the consent to statistics. The choice goes to the default preferences and its time to
 * the named preferences file, where the about screen reads them; then the result
 * "requestKeyConsentCheckFinished" tells the screens that the check is over.
 */
public final class ConsentDialogFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_consent, container, false);
        view.findViewById(R.id.consent_grant).setOnClickListener(button -> decide(true));
        view.findViewById(R.id.consent_deny).setOnClickListener(button -> decide(false));
        return view;
    }

    public void decide(boolean granted) {
        Context context = requireContext();
        PreferenceHelper.getDefaultPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_key_consent_given), granted).apply();
        context.getSharedPreferences(PreferenceHelper.getPreferencesName(context), Context.MODE_PRIVATE).edit()
                .putLong(context.getString(R.string.settings_key_consent_timestamp), System.currentTimeMillis()).apply();
        getParentFragmentManager().setFragmentResult("requestKeyConsentCheckFinished", new Bundle());
        dismiss();
    }
}
