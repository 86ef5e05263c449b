/*
 * Robolectric tests of the settings and about screens, checking their preference summaries,
 * visibility, dialogs and links, and how the screens react to billing and consent changes. Each
 * test goes through open, which settles billing first, builds the activity and idles the main
 * looper so that posted work has run before the preference fragment is read. Several expected
 * texts, such as the price 2,99 €, are the ones the billing stub answers for every product it is
 * asked about.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.billing.BillingManager;
import app.ui.map.ConsentDialogFragment;
import de.alratia.osmlocator.base.AppTestBase;
import de.alratia.osmlocator.base.R;

public class SettingsAboutTest extends AppTestBase {

    /**
     * The fragment is looked up in the settings container after the idle, so its summaries already
     * reflect anything the setup posted to the main looper.
     */
    private static PreferenceFragmentCompat open(Class<? extends SettingsActivity> type) {
        settleBilling();
        SettingsActivity activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Preference keys are string resources, so the id is turned into its text before the lookup;
     * an absent key gives null, which the analytics check relies on.
     */
    private static Preference find(PreferenceFragmentCompat fragment, int key) {
        return fragment.findPreference(fragment.getString(key));
    }

    @Test
    public void settingsBannerAndFeaturesFollowTheBillingMode() {
        PreferenceFragmentCompat settings = open(SettingsActivity.class);
        assertTrue(find(settings, R.string.settings_app_banner_key).isVisible());
        assertEquals("OSM Locator\u00a0•\u00a01.0\u00a0•\u00a0alratia\u00a0•\u00a0OpenStreetMap", find(settings, R.string.settings_app_banner_key).getSummary().toString());
        assertFalse(find(settings, R.string.key_show_fee).isEnabled());
        assertEquals("Units: Automatic", find(settings, R.string.settings_units_key).getSummary().toString());
        // As the units dialog stores a choice
        ListPreference units = (ListPreference) find(settings, R.string.settings_units_key);
        // This copies what a ListPreference does when the user picks an entry: the change listener
        // may refuse, and only an accepted value is stored.
        if (units.callChangeListener(settings.getString(R.string.key_metric))) {
            units.setValue(settings.getString(R.string.key_metric));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Units: Metric", units.getSummary().toString());

        // The same fragment instance is checked afterwards, so the screen has to update its
        // preferences in place after this mode change rather than being recreated.
        BillingManager.getInstance().updateBillingMode(2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(find(settings, R.string.settings_app_banner_key).isVisible());
        assertTrue(find(settings, R.string.key_show_fee).isEnabled());
        assertTrue(find(settings, R.string.settings_enable_more_features_key).isEnabled());
    }

    @Test
    public void nightModeAppliesAtOnceAndTheChangeLogOpens() {
        PreferenceFragmentCompat settings = open(SettingsActivity.class);
        // The change log is shown through the dialog path of the fragment; the idle lets the
        // dialog fragment's commit run before it is looked up by its tag.
        settings.onDisplayPreferenceDialog(find(settings, R.string.settings_change_log_key));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment changeLog = (DialogFragment) settings.getParentFragmentManager().findFragmentByTag("ChangeLogDialogFragment");
        assertNotNull(changeLog);
        TextView message = changeLog.getDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("1.0\n"));

        // callChangeListener runs only the listener and stores nothing, so this checks that the
        // listener itself sets the default night mode.
        find(settings, R.string.settings_key_night_mode).callChangeListener(settings.getString(R.string.key_lang_automatic));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aboutShowsItsEntriesAndTheConsentChoice() {
        PreferenceFragmentCompat about = open(AboutActivity.class);
        assertEquals("1.0 Basic", find(about, R.string.settings_key_version).getSummary().toString());
        assertEquals("Consent (denied)", find(about, R.string.settings_consent_manager_key).getSummary().toString());
        assertEquals("25\u00a0% done", find(about, R.string.settings_support_header_key).getSummary().toString());
        assertEquals("Get the pro version (2,99\u00a0€ / OpenStreetMap)", find(about, R.string.settings_contact_support_key).getSummary().toString());
        // No data-privacy entry belongs to this variant, so their category is gone
        assertNull(find(about, R.string.settings_analytics_category));
        // Robolectric records the started activity instead of launching it, and
        // getNextStartedActivity hands back its intent so its data can be compared with the store
        // link.
        find(about, R.string.settings_support_key).performClick();
        assertEquals(about.getString(R.string.app_target_store_url), shadowOf(about.requireActivity()).getNextStartedActivity().getDataString());

        // The listener is called with a null preference, so it must not use its argument.
        find(about, R.string.settings_consent_manager_key).getOnPreferenceClickListener().onPreferenceClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        ConsentDialogFragment consent = (ConsentDialogFragment) about.requireActivity().getSupportFragmentManager()
                .findFragmentByTag("ConsentBottomSheetDialogFragment");
        // The sheet cannot be dismissed, so the user has to choose grant or deny.
        assertFalse(consent.isCancelable());
        consent.requireView().findViewById(R.id.consent_grant).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the start is fixed, since the granted summary goes on with further text after the
        // slash.
        assertTrue(find(about, R.string.settings_consent_manager_key).getSummary().toString().startsWith("Consent (granted / "));
    }

    @Test
    public void leavingAboutRightAfterALinkTapDoesNotCrash() {
        // open is not used here because the controller must be kept to drive the lifecycle, and
        // there is no idle between setup and the click.
        settleBilling();
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        PreferenceFragmentCompat about = (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
        find(about, R.string.settings_release_notes_key).performClick();
        controller.pause().stop().destroy();
        // Idling for one second lets delayed tasks posted by the link tap run after destroy; the
        // test passes when none of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(about.isAdded());
    }

    @Test
    public void purchaseInTheAboutScreenFailsWithAnAlertBeforeDetails() {
        PreferenceFragmentCompat about = open(AboutActivity.class);
        // Clearing the details makes the purchase act as if they were never loaded; no idle
        // follows, so the alert must be shown during the click itself.
        BillingManager.getInstance().productDetails = null;
        find(about, R.string.settings_contact_support_key).getOnPreferenceClickListener().onPreferenceClick(null);
        AlertDialog alert = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.billing_error_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
