/*
 * Re-evaluates the activity's submit button after each edit of the watched field. The two earlier
 * callbacks do nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

// A changed form field updates whether the form can be sent
public final class TextWatchListener implements TextWatcher {
    public final BaseActivity activity;
    public final int kind;

    public TextWatchListener(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Runs after the edit is applied, so isFormValid reads the new text.
        activity.updateSubmitButton();
    }
}
