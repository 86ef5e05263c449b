/*
 * Hosts one fragment in a settings layout under a toolbar with an up button; subclasses choose the
 * fragment by overriding createFragment.
 */
package de.alratia.osmlocator.base.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.ui.BaseActivity;
import de.alratia.osmlocator.base.R;
import de.alratia.osmlocator.base.fragments.SettingsFragment;

// Hosts the settings; its subclass AboutActivity hosts the about screen the same way
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, createFragment()).commit();
        }
    }

    public Fragment createFragment() {
        return new SettingsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back key, so it closes this screen.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
