/*
 * Handles item selection in a navigation drawer menu and the window insets of its NavigationView.
 * On a selection it finds the DrawerItemHandler registered for the view, closes the drawer and
 * then acts on the item id. Depending on the id it logs analytics, switches the LocationTracker
 * mode, asks for location permission, shows the pro dialog, opens the settings or about screen, or
 * starts share and view intents. On insets it records them, pads the NavigationMenuHolder's menu
 * view at top and bottom, passes them to the header layout and consumes them. Both paths use the
 * navigationView and menuHolder fixed in the constructor.
 */
package app.ui.helpers;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.navigation.NavigationView;

import app.analytics.Analytics;
import app.billing.BillingManager;
import app.drawer.DrawerItemHandler;
import app.maps.overlay.AppUtils;
import app.places.LocationTracker;
import app.viewsupport.ViewSupport;
import de.alratia.osmlocator.base.activities.AboutActivity;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.osmlocator.base.activities.SettingsActivity;

/**
 * One instance serves one NavigationView; its menuHolder keeps the last top inset that
 * onApplyWindowInsets compares against.
 */
public final class NavigationItemListener implements OnApplyWindowInsetsListener, MenuBuilder.Callback {
    public final NavigationView navigationView;
    public final NavigationMenuHolder menuHolder;
    /**
     * Last system window insets as left, top, right and bottom; created on the first insets pass
     * and overwritten on each later one.
     */
    public Rect insets;

    public NavigationItemListener(NavigationView navigationView) {
        this.navigationView = navigationView;
        this.menuHolder = new NavigationMenuHolder(navigationView);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        // The selection listener is looked up in ViewSupport.viewTags by the navigation view; with
        // none registered, the selection is reported as not handled.
        NavigationView.OnNavigationItemSelectedListener listener = (NavigationView.OnNavigationItemSelectedListener) ViewSupport.viewTags.get(this.navigationView);
        if (listener == null) {
            return false;
        }
        DrawerItemHandler handler = (DrawerItemHandler) listener;
        AppMainActivity activity = (AppMainActivity) handler.activity;
        NavigationView navigationView = (NavigationView) handler.navigationView;
        // The drawers close before the item is acted on, so every branch leaves the drawer closed,
        // including the one that returns false.
        activity.drawerLayout.closeDrawers();
        int itemId = menuItem.getItemId();
        if (itemId == 2131427690) {
            Analytics.getInstance().logEvent("menu_drawer_near_location");
            LocationTracker.getInstance().setMode(1);
            navigationView.setCheckedItem(2131427690);
            // Permission is requested only when it is missing; the result comes back to the
            // activity with request code 7775.
            if (!AppUtils.hasLocationPermission(activity)) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 7775);
            }
        } else if (itemId == 2131427689) {
            Analytics.getInstance().logEvent("menu_drawer_at_address");
            // In billing mode 1 this item shows the pro dialog and returns false, so the tracker
            // mode and the checked item stay as they were.
            if (BillingManager.getInstance().getBillingMode() == 1) {
                AppUtils.showProInfoDialog(activity);
                return false;
            }
            LocationTracker.getInstance().setMode(2);
            navigationView.setCheckedItem(2131427689);
            // Without a known location, the activity's search action view is expanded if the
            // activity has one.
            if (!LocationTracker.getInstance().hasLocation()) {
                MenuItem searchItem = activity.searchMenuItem;
                if (searchItem != null) {
                    searchItem.expandActionView();
                }
            }
        } else if (itemId == 2131427691) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else if (itemId == 2131427683) {
            activity.startActivity(new Intent(activity, AboutActivity.class));
        } else if (itemId == 2131427687) {
            AppUtils.showProInfoDialog(activity);
        } else if (itemId == 2131427688) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            // The share text is one string resource formatted with a second, followed by a blank
            // line and a third.
            intent.putExtra("android.intent.extra.TEXT", String.format(activity.getString(2132017651), activity.getString(2132017197)) + "\n\n" + activity.getString(2132017424));
            // The send intent is wrapped in a chooser; this intent and the two view intents below
            // all go through startActivitySafely.
            AppUtils.startActivitySafely(activity, Intent.createChooser(intent, null));
        } else if (itemId == 2131427686) {
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse(activity.getString(2132017421)));
            AppUtils.startActivitySafely(activity, viewIntent);
        } else if (itemId == 2131427684) {
            Intent linkIntent = new Intent("android.intent.action.VIEW");
            linkIntent.setData(Uri.parse(activity.getString(2132017384)));
            AppUtils.startActivitySafely(activity, linkIntent);
        }
        // Any other id, unknown ones included, is reported as handled.
        return true;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        NavigationView navigationView = this.navigationView;
        if (this.insets == null) {
            this.insets = new Rect();
        }
        this.insets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        NavigationMenuHolder menuHolder = this.menuHolder;
        int topInset = insets.getSystemWindowInsetTop();
        // The top padding is redone only when the top inset changes. It equals the inset when the
        // header layout has no children and behindStatusBar is set, and is 0 otherwise. Example: a
        // top inset of 63 with no header views gives padding 63; with one header view it gives 0.
        if (menuHolder.topInset != topInset) {
            menuHolder.topInset = topInset;
            menuHolder.menuView.setPadding(0, (menuHolder.headerLayout.getChildCount() > 0 || !menuHolder.behindStatusBar) ? 0 : menuHolder.topInset, 0, menuHolder.menuView.getPaddingBottom());
        }
        View menuView = menuHolder.menuView;
        // The bottom padding follows the bottom inset on every pass and keeps whatever top padding
        // is already set.
        menuView.setPadding(0, menuView.getPaddingTop(), 0, insets.getSystemWindowInsetBottom());
        // The header receives the full insets before they are consumed.
        ViewCompat.dispatchApplyWindowInsets(menuHolder.headerLayout, insets);
        // Drawing is skipped when the insets are empty or when there is no inset scrim.
        navigationView.setWillNotDraw(insets.getSystemWindowInsets().equals(Insets.NONE) || menuHolder.insetForeground == null);
        // A redraw is posted so the new insets and the draw flag take effect on the next frame.
        navigationView.postInvalidateOnAnimation();
        // The insets are returned with their system window part consumed, so they are not applied
        // a second time below this view.
        return insets.consumeSystemWindowInsets();
    }
}
