/*
 * Checks AppUtils helpers: distance and height strings chosen by locale or by the unit setting,
 * spanned value strings, package name splitting, the Overpass query URL and the support progress
 * percentage. Each test sets the default Locale itself, because both the number format and the
 * default unit follow it.
 */
package app.maps.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import app.places.LocationTracker;
import app.prefs.PreferenceHelper;
import de.alratia.osmlocator.base.AppTestBase;
import de.alratia.osmlocator.base.R;

public class AppUtilsTest extends AppTestBase {

    @Test
    public void distancesAndHeightsFollowTheUnitSetting() {
        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.GERMANY);
        // With no unit setting, the locale decides: Germany gives metric with a decimal comma, so
        // 2500 m is 2,5 km. Heights put a non-breaking space before the unit.
        assertEquals("2,5 km", AppUtils.formatDistance(context, 2500));
        assertEquals("100\u00a0m", AppUtils.formatHeight(context, 100));
        Locale.setDefault(Locale.US);
        // The US locale switches to imperial: 2500 m is about 1.553 mi, shown as 1.6, and 100 m is
        // 328.08 ft, shown as 328.
        assertEquals("1.6 mi", AppUtils.formatDistance(context, 2500));
        assertEquals("328\u00a0ft", AppUtils.formatHeight(context, 100));
        // An explicit unit setting overrides the unit the locale would give, but the decimal
        // separator still follows the locale, as 1,6 mi under Germany shows below.
        PreferenceHelper.getPreferences(context).edit().putString(context.getString(R.string.key_unit), context.getString(R.string.key_metric)).commit();
        assertEquals("2.5 km", AppUtils.formatDistance(context, 2500));
        Locale.setDefault(Locale.GERMANY);
        PreferenceHelper.getPreferences(context).edit().putString(context.getString(R.string.key_unit), context.getString(R.string.key_imperial)).commit();
        assertEquals("1,6 mi", AppUtils.formatDistance(context, 2500));
    }

    @Test
    public void valuesAreFormattedWithSuperscriptAndRangeColours() {
        Locale.setDefault(Locale.US);
        Bundle values = new Bundle();
        values.putDouble("E5", 1.239);
        // 1.239 is shown as 1.23 followed by its third decimal as a superscript nine and a euro
        // sign. toString drops the spans, so only the text is compared.
        assertEquals("E5:\u00a01.23\u2079\u20ac", AppUtils.formatSpannedValues(1, values).toString());
        // Once the tracker holds a range for E5, mode 2 wraps the text in a non-breaking space on
        // each side.
        LocationTracker.getInstance().valueRanges.put("E5", new Pair<>(1.239, 1.5));
        assertEquals("\u00a0E5:\u00a01.23\u2079\u20ac\u00a0", AppUtils.formatSpannedValues(2, values).toString());
    }

    @Test
    public void packageNamesGiveThePrefixAndTheAppName() {
        assertEquals("a.b.c", AppUtils.getPackagePrefix("a.b.c.d"));
        assertEquals("ab.c", AppUtils.getPackagePrefix("ab.cd"));
        assertEquals("", AppUtils.getPackagePrefix("a.b."));
        assertEquals("osmlocator", AppUtils.getAppNameFromPackage(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void overpassQueryCombinesEveryFilterWithEveryType() {
        Location location = new Location("test");
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        // The radius 2 becomes around:2000 in metres. Each filter, here amenity and tourism, is
        // paired with both node and way before the recursion and output clauses; the query sits
        // URL-encoded after data=.
        String url = AppUtils.buildOverpassQuery(RuntimeEnvironment.getApplication(), location, 2);
        assertTrue(url.startsWith("http://127.0.0.1:18080/overpass2/interpreter?data="));
        assertEquals("(node[amenity](around:2000,52.5,13.4);way[amenity](around:2000,52.5,13.4);"
                + "node[tourism](around:2000,52.5,13.4);way[tourism](around:2000,52.5,13.4););(._;>;);out tags center qt;",
                Uri.decode(url.substring(url.indexOf("data=") + 5)));
    }

    @Test
    public void supportProgressCountsTheDoneTasks() {
        Context context = RuntimeEnvironment.getApplication();
        // Followed always counts; liked only in the pro version
        assertEquals(25, AppUtils.getSupportProgressPercent(context));
        // Rated adds another 25 and liked adds nothing while unpaid: 25 + 25 + 0 = 50.
        AppUtils.markSupportTaskDone(context, R.string.key_rated);
        AppUtils.markSupportTaskDone(context, R.string.key_liked);
        assertEquals(50, AppUtils.getSupportProgressPercent(context));
    }
}
