/*
 * Builds the change log as a plain alert dialog whose message is the text of the raw changelog
 * resource.
 */
package app.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.maps.overlay.AppUtils;
import app.ui.BaseActivity;
import de.alratia.osmlocator.base.R;

// Shows the change log
public final class ChangeLogDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a BaseActivity or the cast fails; the OK button has no listener and
        // only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.settings_change_log)
                .setMessage(AppUtils.readRawResource((BaseActivity) requireActivity(), R.raw.changelog))
                .setPositiveButton(R.string.action_ok, null)
                .create();
    }
}
