package app.maps.overlay;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.functions.Function0;
import model.Padding;

/**
 * Adds the system bars' insets to a view's starting padding (mode 1) or margins (any other mode)
 * on the sides that the kind names: 1 the top, 2 the bottom, 3 left and right. The action runs
 * after each change.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final Padding padding;
    public final Function0<?> action;
    public final int sides;
    public final int mode;

    public InsetsListener(Padding padding, Function0<?> action, int sides, int mode) {
        this.padding = padding;
        this.action = action;
        this.sides = sides;
        this.mode = mode;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int left = padding.left + (sides == 3 ? insets.getSystemWindowInsetLeft() : 0);
        int top = padding.top + (sides == 1 ? insets.getSystemWindowInsetTop() : 0);
        int right = padding.right + (sides == 3 ? insets.getSystemWindowInsetRight() : 0);
        int bottom = padding.bottom + (sides == 2 ? insets.getSystemWindowInsetBottom() : 0);
        if (mode == 1) {
            view.setPadding(left, top, right, bottom);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
        action.invoke();
        return insets;
    }
}
