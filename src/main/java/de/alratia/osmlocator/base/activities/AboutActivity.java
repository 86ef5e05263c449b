/*
 * Reuses the settings host's layout, toolbar and up button, swapping only the fragment it shows.
 */
package de.alratia.osmlocator.base.activities;

import androidx.fragment.app.Fragment;

import de.alratia.osmlocator.base.fragments.AboutFragment;

// Hosts the about screen
public class AboutActivity extends SettingsActivity {

    @Override
    public Fragment createFragment() {
        return new AboutFragment();
    }
}
