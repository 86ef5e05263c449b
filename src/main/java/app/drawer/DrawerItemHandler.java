package app.drawer;

import android.app.Activity;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import app.ui.helpers.NavigationItemListener;

/**
 * The drawer's item listener. The items are run by NavigationItemListener, which finds this
 * listener, and with it the activity, in ViewSupport.viewTags under the view.
 */
public final class DrawerItemHandler implements NavigationView.OnNavigationItemSelectedListener {
    public final Activity activity;
    public final NavigationView navigationView;

    public DrawerItemHandler(Activity activity, NavigationView navigationView) {
        this.activity = activity;
        this.navigationView = navigationView;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return new NavigationItemListener(navigationView).onMenuItemSelected(null, item);
    }
}
