/*
 * Dismisses the dialog for any button; the behaviour is the same for every kind.
 */
package dialogs;

import android.content.DialogInterface;

// Closes the dialog whose button was clicked
public final class CloseClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public CloseClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
