package app.ui.helpers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * The parts of a NavigationView that its insets move: the menu list (its first child) and the
 * header layout (the parent of its headers; an empty layout without any). The view's own inset
 * scrim is private to it, so none is drawn for these insets.
 */
public final class NavigationMenuHolder {
    public final View menuView;
    public final ViewGroup headerLayout;
    public final boolean behindStatusBar;
    public final Drawable insetForeground = null;
    public int topInset;

    public NavigationMenuHolder(NavigationView navigationView) {
        menuView = navigationView.getChildAt(0);
        headerLayout = navigationView.getHeaderCount() > 0 ? (ViewGroup) navigationView.getHeaderView(0).getParent()
                : new LinearLayout(navigationView.getContext());
        behindStatusBar = navigationView.getFitsSystemWindows();
    }
}
