package app.viewsupport;

import android.view.View;

import androidx.core.view.ViewCompat;

// Asks for the window insets to be dispatched to a view again
public final class ViewInsets {
    public static void requestApply(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}
