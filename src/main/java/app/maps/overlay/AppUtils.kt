/*
 * Gathers the app's shared static helpers: preference flags stored under resource-string keys with
 * an index or coordinates appended, display formatting for distances, heights, prices and labels,
 * binding a place into a list row, building query, search and mail URLs, and opening intents and
 * dialogs. Many helpers read the BillingManager, LocationTracker and RemoteConfig singletons at
 * call time, so one call can give different results as billing mode, location or remote settings
 * change. The support-task helpers share supportTaskIds: markSupportTaskDone stores a flag,
 * isSupportTaskDone reads or derives it, and getSupportProgressPercent counts the done ones.
 */
package app.maps.overlay

import app.analytics.Analytics
import runnables.DeferredTask
import androidx.core.content.ContextCompat
import dialogs.CloseClickListener
import app.config.RemoteConfig
import app.model.LocationFlags
import model.Padding
import app.model.Place
import androidx.core.view.ViewCompat
import app.billing.BillingManager
import app.iconconfig.MarkerIconFactory
import app.places.LocationTracker
import app.ui.BaseActivity
import app.ui.InsetsAction
import app.ui.PermissionDialogListener
import app.ui.map.ConsentDialogFragment
import app.ui.map.FlipperClickListener
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.MaskFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.google.android.material.color.MaterialColors
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import de.alratia.osmlocator.base.R
import de.alratia.osmlocator.base.activities.AppDetailsActivity
import de.alratia.osmlocator.base.activities.AppMainActivity
import de.alratia.osmlocator.base.activities.WearDetailsActivity
import de.alratia.osmlocator.base.views.CompassView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.concurrent.Executors
import app.prefs.PreferenceHelper
import util.CategoryIndex

object AppUtils {
    @JvmField
    val mapColors: IntArray = intArrayOf(
        -3775131,
        -5177286,
        -5225532,
        -9481818,
        -6049025,
        -15757327,
        -11549705,
        -13070182,
        -12156035,
        -8271996,
        -5319295,
        -39626,
        -2825897,
        -473295,
        -4228586,
        -5998487,
        -9993327,
        -16745446,
        -11110265,
        -4456448,
        -15839043,
        -13402545
    )
    /**
     * String resource ids of the four support tasks. isSupportTaskDone turns each id into its
     * preference key through getString, and getSupportProgressPercent divides by this array's
     * size, so with four entries each task is worth 25 percent. Adding or removing an id changes
     * that step and the point at which markSupportTaskDone sees 100.
     */
    @JvmField
    val supportTaskIds: IntArray =
        intArrayOf(R.string.key_followed, R.string.key_liked, R.string.key_rated, R.string.key_bought)

    /**
     * Returns the text unchanged in billing mode 2; in every other mode it becomes text + " (" +
     * free label + ")".
     */
    @JvmStatic
    fun appendFreeLabel(context: Context, text: String): String {
        return if (BillingManager.getInstance().getBillingMode() == 2) {
            text
        } else {
            text + " (" + context.getString(R.string.label_free) + ")"
        }
    }

    /**
     * The price and source label are appended only once the product details and their one-time
     * offer have both loaded. Before that, or if no such offer exists, the text passes through
     * unchanged.
     */
    @JvmStatic
    fun appendSourceLabel(context: Context, text: String): String {
        return if (BillingManager.getInstance().productDetails == null || BillingManager.getInstance().productDetails.getOneTimeOffer() == null) {
            text
        } else {
            text + " (" + BillingManager.getInstance().productDetails.getOneTimeOffer().price + " / " + context.getString(R.string.label_source) + ")"
        }
    }

    /**
     * The array length comes from a stored "<category key>_size" int, defaulting to 15. Slot i is
     * read from "<category key>_i" and defaults to true, so a category that was never saved counts
     * as enabled.
     */
    @JvmStatic
    fun loadCategoryFlags(context: Context): BooleanArray {
        val size = PreferenceHelper.getPreferences(context).getInt(context.getString(R.string.key_category) + "_size", 15)
        val flags = BooleanArray(size)
        for (i in 0 until size) {
            flags[i] = context.getSharedPreferences(PreferenceHelper.getPreferencesName(context), Context.MODE_PRIVATE).getBoolean(
                context.getString(R.string.key_category) + "_" + i, true
            )
        }
        return flags
    }

    /**
     * Until the user stores a choice, the result is the statistics default from RemoteConfig, so a
     * remote change can switch it for users who never touched the setting.
     */
    @JvmStatic
    fun isStatisticsEnabled(context: ContextWrapper): Boolean {
        return PreferenceHelper.getPreferences(context).getBoolean(context.getResources().getString(R.string.key_flag_statistics), RemoteConfig.getInstance().statisticsDefault)
    }

    /**
     * Reads the raw resource line by line and appends "\n" after each line, so a non-empty result
     * always ends with a newline. On an IOException it logs the exception and returns whatever was
     * read up to that point, which may be an empty string.
     */
    @JvmStatic
    fun readRawResource(baseActivity: BaseActivity, resId: Int): String {
        val sb = StringBuilder()
        try {
            val bufferedReader = BufferedReader(
                InputStreamReader(
                    baseActivity.getResources().openRawResource(resId)
                )
            )
            while (true) {
                val line = bufferedReader.readLine()
                if (line == null) {
                    break
                }
                sb.append(line).append("\n")
            }
            bufferedReader.close()
        } catch (e: IOException) {
            ErrorLogger.getInstance().logException(e)
        }
        return sb.toString()
    }

    /**
     * Resolves the string id by name at run time. A name with no matching resource gives id 0 from
     * getIdentifier, so getString throws NotFoundException; that is caught and logged, and "" is
     * returned. getDisclaimerText relies on this for an optional addon text.
     */
    @JvmStatic
    fun getStringByName(context: Context, name: String): String {
        try {
            return context.getString(
                context.getResources().getIdentifier(
                    name,
                    "string",
                    context.getPackageName()
                )
            )
        } catch (e: Resources.NotFoundException) {
            ErrorLogger.getInstance().logException(e)
            return ""
        }
    }

    /**
     * Returns the pin icon, tinted with colorAccept (green if the theme lacks it) when the given
     * support task counts as done, and untinted otherwise.
     */
    @JvmStatic
    fun getMarkerIcon(context: Context, taskId: Int): Drawable? {
        val drawable: Drawable? = context.getDrawable(
            R.drawable.ic_baseline_pin_drop_24
        )
        if (isSupportTaskDone(
                context,
                taskId
            )
        ) {
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // pins loaded from the same resource.
            drawable!!.mutate()
                .setColorFilter(MaterialColors.getColor(context, R.attr.colorAccept, Color.GREEN), PorterDuff.Mode.SRC_ATOP)
        }
        return drawable
    }

    /**
     * The default comes from a bool resource, so different builds can ship different defaults
     * until the user stores a value.
     */
    @JvmStatic
    fun isOptionEnabled(context: Context): Boolean {
        return PreferenceHelper.getPreferences(context).getBoolean(context.getString(R.string.key_option), context.getResources().getBoolean(
            R.bool.pref_default_option
        ))
    }

    /**
     * Returns "?" instead of throwing when the package lookup fails.
     */
    @JvmStatic
    fun getAppVersionName(context: Context): String {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorLogger.getInstance().logException(e)
            return "?"
        }
    }

    /**
     * The key is the address key followed by the default string forms of latitude and longitude
     * with no separator, e.g. 52.5 and 13.4 give "<key>52.513.4". loadSavedAddress builds its keys
     * the same way, so both must receive the same double values for a saved entry to be found.
     */
    @JvmStatic
    fun hasSavedAddress(context: Context, latitude: Double, longitude: Double): Boolean {
        return PreferenceHelper.getPreferences(context).contains(
            context.getString(R.string.key_address) + latitude + longitude
        )
    }

    /**
     * Fills one list row from a Place. Layout mode 1 gives a title of at least three lines and
     * shows the category icon; any other mode gives at least two lines and collapses the icon. The
     * title paint gets a blur-style mask filter while the feature for source is locked. The status
     * badge and compass are shown only when their conditions hold, and on a watch the detail text
     * is removed.
     */
    @JvmStatic
    fun bindPoiItem(context: Context, layoutMode: Int, source: Int, view: View, place: Place) {
        var maskFilter: MaskFilter? = null
        val titleText = view.findViewById<TextView>(R.id.poi_title_text)
        val poiDistanceText = view.findViewById<TextView>(R.id.poi_distance_text)
        val poiIconImage = view.findViewById<ImageView>(R.id.poi_icon_image)
        val poiCompass = view.findViewById<CompassView>(R.id.poi_compass)
        val poiCompassLayout = view.findViewById<View>(R.id.poi_compass_layout)
        val poiCompassBg = view.findViewById<ImageView>(R.id.poi_compass_bg)
        titleText.setMinLines(if (layoutMode == 1) 3 else 2)
        val title = titleText.getPaint()
        if (BillingManager.getInstance().isFeatureLocked(source)) {
            maskFilter = MaskFilters.mask
        }
        // The mask filter is set to null when the feature is unlocked, not just left unset, so
        // no filter remains from an earlier bind.
        title.setMaskFilter(maskFilter)
        // In mode 1 on a watch the first title line carries the name with the formatted distance
        // in parentheses, followed by the detail lines. In mode 1 elsewhere it uses the
        // description lines, and other modes use the detail lines; joinNonEmpty drops empty lines
        // in each case.
        if (layoutMode == 1) {
            if (isWatch(context)) {
                val titleLines = SpannableStringBuilder(place.name + " (" + formatDistance(context, place.distance) + ")\n")
                titleLines.append(joinNonEmpty("\n", place.getDetailLines(2)))
                titleText.setText(titleLines)
            } else {
                titleText.setText(joinNonEmpty("\n", place.descriptionLines(2)))
            }
        } else {
            titleText.setText(joinNonEmpty("\n", place.getDetailLines(2)))
        }
        poiDistanceText.setText(formatDistance(context, place.distance))
        poiIconImage.setImageDrawable(MarkerIconFactory.getInstance().getIcons(place).drawable)
        poiIconImage.setVisibility(if (layoutMode == 1) View.VISIBLE else View.GONE)
        // The status badge stays hidden on a watch, when RemoteConfig turns status display off, or
        // when the place's status is 1. Otherwise getCategoryColor and getTextColor, both keyed by
        // the same status, give the background and the icon tint.
        if (context.getPackageManager()
                .hasSystemFeature("android.hardware.type.watch") || !RemoteConfig.getInstance().showStatus || place.status == 1
        ) {
            // INVISIBLE keeps the layout space, whereas GONE used for the icon collapses it.
            poiCompassLayout.setVisibility(View.INVISIBLE)
        } else {
            poiCompassLayout.setVisibility(View.VISIBLE)
            poiCompassBg.setBackgroundColor(getCategoryColor(context, place.status))
            poiCompassBg.setImageTintMode(PorterDuff.Mode.SRC_ATOP)
            poiCompassBg.setImageTintList(ColorStateList.valueOf(getTextColor(context, place.status)))
        }
        // The compass shows only off a watch, when the compass state's mode is 1 and the device
        // reports a compass.
        if (context.getPackageManager()
                .hasSystemFeature("android.hardware.type.watch") || LocationTracker.getInstance().compassState.mode != 1 || !LocationTracker.getInstance().hasCompass
        ) {
            poiCompass.setVisibility(View.INVISIBLE)
        } else {
            // Float.MAX_VALUE stands in for an unknown accuracy. Doubled, it overflows to
            // infinity, so the comparison below is false and the compass is never marked accurate
            // enough without a location.
            val accuracy = if (LocationTracker.getInstance().hasLocation()) {
                LocationTracker.getInstance().getLastQuery().location.location.getAccuracy()
            } else {
                Float.MAX_VALUE
            }
            poiCompass.setBearing(place.bearing)
            val rotation =
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
            // Display rotations 0 to 3 map to 0, 90, 180 and 270 degrees; any other value falls
            // back to 0.
            poiCompass.setOrientation(if (rotation == 0) 0 else if (rotation == 1) 90 else if (rotation == 2) 180 else if (rotation == 3) 270 else 0)
            // The arrow counts as reliable only when the place is farther than twice the location
            // accuracy. With 30 m accuracy, a place 50 m away fails (60 < 50 is false), and one
            // 100 m away passes.
            poiCompass.setIsAccurateEnough(accuracy * 2.0f < place.distance)
            poiCompass.setVisibility(View.VISIBLE)
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            view.findViewById<View>(R.id.poi_detail_text).setVisibility(View.GONE)
        }
    }

    /**
     * Either fine or coarse location permission is enough for true.
     */
    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun isWatch(context: Context): Boolean {
        return context.getPackageManager().hasSystemFeature("android.hardware.type.watch")
    }

    /**
     * Skips empty items and puts the separator only between kept items, so ["a", "", "b"] with
     * "\n" gives "a\nb" with no leading or trailing separator. Every item must be a CharSequence,
     * or the cast throws ClassCastException. Appending to a SpannableStringBuilder keeps the
     * items' spans, which formatSpannedValues relies on for its coloured chips.
     */
    @JvmStatic
    fun joinNonEmpty(separator: String, items: ArrayList<*>): SpannableStringBuilder {
        val joined = SpannableStringBuilder()
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next() as CharSequence
            if (item.length != 0) {
                joined.append(if (joined.length > 0) separator else "")
                joined.append(item)
            }
        }
        return joined
    }

    @JvmStatic
    fun showConsentDialog(activity: FragmentActivity) {
        // The tag lookup keeps a second consent sheet from stacking on top of one that is already
        // added.
        if (activity.getSupportFragmentManager().findFragmentByTag("ConsentBottomSheetDialogFragment") == null) {
            val consentDialogFragment: DialogFragment = ConsentDialogFragment()
            // With isCancelable false, back presses and taps outside do not dismiss the fragment,
            // so the sheet has to be closed from its own controls.
            consentDialogFragment.isCancelable = false
            val dialog = consentDialogFragment.dialog
            if (dialog != null) {
                dialog.setCancelable(false)
            }
            consentDialogFragment.show(
                activity.getSupportFragmentManager(),
                "ConsentBottomSheetDialogFragment"
            )
        }
    }

    @JvmStatic
    fun saveSatelliteEnabled(context: Context, poiType: Int, enabled: Boolean) {
        // Stored as key + "_" + ordinal; isSatelliteEnabled reads the same key, with a default of
        // false.
        val editor = PreferenceHelper.getPreferences(context).edit()
        editor.putBoolean(
            context.getString(R.string.key_enabled) + "_" + CategoryIndex.ordinal(poiType),
            enabled
        )
        editor.apply()
    }

    /**
     * Stored as "<category option key>_<ordinal>"; isCategoryOptionSet reads the same key with a
     * default of false.
     */
    @JvmStatic
    fun saveCategoryOption(context: Context, poiType: Int, enabled: Boolean) {
        val editor = PreferenceHelper.getPreferences(context).edit()
        editor.putBoolean(
            context.getString(R.string.key_category_option) + "_" + CategoryIndex.ordinal(poiType),
            enabled
        )
        editor.apply()
    }

    /**
     * The followed and liked tasks are never stored, because isSupportTaskDone derives them.
     * Comparing progress before and after means the analytics event fires only on the call that
     * moves from below 100 to 100, such as 75 to 100; repeat calls at 100 log nothing.
     */
    @JvmStatic
    fun markSupportTaskDone(context: Context, taskId: Int) {
        val progressBefore = getSupportProgressPercent(context)
        if (!(taskId == R.string.key_followed || taskId == R.string.key_liked)) {
            val editor = PreferenceHelper.getPreferences(context).edit()
            editor.putBoolean(context.getString(taskId), true)
            editor.apply()
        }
        val progressAfter = getSupportProgressPercent(context)
        if (progressBefore < 100 && progressAfter == 100) {
            Analytics.getInstance().logEvent("all_support_tasks_completed")
        }
    }

    /**
     * Captures the view's current padding (mode 1) or margins (any other mode) as base values and
     * hands them with sides, mode and the action to an InsetsListener.
     * setOnApplyWindowInsetsListener replaces any listener set before. Any mode other than 1 needs
     * MarginLayoutParams already on the view, or the cast throws. Call this before the insets
     * change the padding or margins, so the captured values are the layout's own.
     */
    @JvmStatic
    fun applyInsets(
        view: View,
        sides: Int,
        mode: Int,
        action: Function0<*>
    ) {
        val padding: Padding
        if (mode == 1) {
            val left = view.getPaddingLeft()
            val top = view.getPaddingTop()
            padding = Padding(left, top, view.getPaddingRight(), view.getPaddingBottom())
        } else {
            val layoutParams: ViewGroup.MarginLayoutParams =
                view.getLayoutParams() as ViewGroup.MarginLayoutParams
            val left = layoutParams.leftMargin
            val top = layoutParams.topMargin
            padding = Padding(left, top, layoutParams.rightMargin, layoutParams.bottomMargin)
        }
        val insetsListener = InsetsListener(padding, action, sides, mode)
        ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener)
    }

    /**
     * Sets the coordinate flipper's click handler and installs inset handling on the addon layout
     * with sides 2 and mode 1, so that layout's padding is the captured base.
     */
    @JvmStatic
    fun setupViewFlipper(activity: AppCompatActivity) {
        activity.findViewById<ViewFlipper>(R.id.flipper_coords).setOnClickListener(
            FlipperClickListener(activity, 1)
        )
        applyInsets(
            activity.findViewById<View>(R.id.addon_layout),
            2,
            1,
            InsetsAction(6)
        )
    }

    /**
     * True when more than 86,400,000 ms (24 hours) have passed since the prompt was last shown and
     * the user has not declined. If it was never shown, the stored default of -1 makes the
     * difference roughly the current epoch time, so the first check passes.
     */
    @JvmStatic
    fun shouldShowRatingPrompt(activity: AppMainActivity): Boolean {
        return System.currentTimeMillis() - activity.getSharedPreferences(
            PreferenceHelper.getPreferencesName(activity),
            Context.MODE_PRIVATE
        ).getLong(
            activity.getString(R.string.key_last_show_rate_us_dialog), -1L
        ) > 86400000L && !activity.getSharedPreferences(
            PreferenceHelper.getPreferencesName(activity), Context.MODE_PRIVATE
        ).getBoolean(activity.getString(R.string.key_user_declines_to_rate_app), false)
    }

    @JvmStatic
    fun showAlert(activity: Activity, titleResID: Int, messageResID: Int) {
        val alertBuilder = android.app.AlertDialog.Builder(activity)
        alertBuilder.setTitle(titleResID)
        alertBuilder.setMessage(messageResID)
        alertBuilder.setPositiveButton(R.string.action_ok, CloseClickListener(2))
        alertBuilder.create().show()
    }

    /**
     * The analytics event is logged before the dialog is built, so it counts attempts to show it.
     * The video button is hidden when the pro store URL string resource is empty, and the body
     * text has the offer price and source label appended by appendSourceLabel once product details
     * exist.
     */
    @JvmStatic
    fun showProInfoDialog(activity: FragmentActivity) {
        Analytics.getInstance().logEvent("show_pro_info_dialog")
        val builder = android.app.AlertDialog.Builder(activity)
        builder.setTitle(R.string.popup_want_pro)
        builder.setPositiveButton(
            R.string.popup_get_it,
            PermissionDialogListener(activity, 2)
        )
        val content = (builder.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.dialog_pro_content, null as ViewGroup?, false)
        if (activity.getString(
                R.string.app_target_store_pro_url
            ).isEmpty()
        ) {
            content.findViewById<View>(R.id.button_video).setVisibility(View.GONE)
        }
        content.findViewById<TextView>(R.id.text).setText(
            appendSourceLabel(
                activity,
                activity.getString(R.string.popup_open_source)
            )
        )
        builder.setView(content)
        builder.create().show()
    }

    @JvmStatic
    fun showToast(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun isDarkModeForced(context: Context): Boolean {
        // A watch has only the dark theme.
        return isWatch(context)
    }

    @JvmStatic
    fun getReportAddress(context: Context): String {
        return context.getString(R.string.report_email_address)
    }

    @JvmStatic
    fun matchesTheme(context: Context, nightState: Int): Boolean {
        // The 1-based night state of the configuration: 1 undefined, 2 day, 3 night.
        return (context.getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) == (CategoryIndex.ordinal(nightState) shl 4)
    }

    @JvmStatic
    fun isAvailable(context: Context, keyId: Int): Boolean {
        // The support entries open links and dialogs, which a watch can't show.
        return !isWatch(context)
    }

    /**
     * The result depends only on billing mode being 2.
     */
    @JvmStatic
    fun isPurchased(context: Context, i: Int): Boolean {
        return BillingManager.getInstance().getBillingMode() == 2
    }

    /**
     * The stored unit value is looked up in unit_values and its position picks the label from
     * unit_entries, so the two arrays must stay in the same order. A stored value missing from
     * unit_values returns the title alone.
     */
    @JvmStatic
    fun formatSummary(context: Context, title: String): String {
        // The units title with the chosen unit system's name, for example "Units: Metric".
        val values = context.getResources().getStringArray(R.array.unit_values)
        val entries = context.getResources().getStringArray(R.array.unit_entries)
        val value = PreferenceHelper.getPreferences(context).getString(context.getString(R.string.key_unit), context.getString(R.string.key_automatic))
        val index = values.indexOf(value)
        return if (index < 0) title else title + ": " + entries[index]
    }

    /**
     * A missing handler shows a long toast from a fixed resource id and logs the exception instead
     * of letting ActivityNotFoundException reach the caller.
     */
    @JvmStatic
    fun startActivitySafely(context: Context, intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, 2132017198, Toast.LENGTH_LONG).show()
            ErrorLogger.getInstance().logException(e)
        }
    }

    /**
     * Packages whose name contains "knowledgelocator" open the place's URL instead of a details
     * screen. Otherwise a watch gets WearDetailsActivity and other devices get AppDetailsActivity,
     * each receiving the place as a bundle under the "poi" extra.
     */
    @JvmStatic
    fun openDetails(context: Context, place: Place) {
        if (context.getPackageName().contains("knowledgelocator")) {
            openUrl(context, place)
            return
        }
        val intent: Intent =
            if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                Intent(
                    context,
                    WearDetailsActivity::class.java
                )
            } else {
                Intent(
                    context,
                    AppDetailsActivity::class.java
                )
            }
        intent.putExtra("poi", Place.toBundle(place))
        startActivitySafely(context, intent)
    }

    /**
     * Builds a "google.navigation:q=lat,lng" URI from the place's location. Without a navigation
     * app the request ends in startActivitySafely's toast.
     */
    @JvmStatic
    fun openNavigation(context: Context, place: Place) {
        val position = place.locationInfo
        val uri = Uri.parse("google.navigation:q=" + position.location.getLatitude() + "," + position.location.getLongitude())
        startActivitySafely(context, Intent("android.intent.action.VIEW", uri))
    }

    /**
     * Builds an Overpass QL query: a union holding one clause per filter and element type, each
     * scoped by the around radius and the coordinates, so two filters and the types node and way
     * give four clauses. "(._;>;)" adds the elements those results reference, and the output is
     * "body" when relation is among the types and "tags" otherwise. The query is percent-encoded
     * by Uri.encode and appended to a base URL picked by the index's ordinal.
     */
    @JvmStatic
    fun buildOverpassQuery(context: Context, loc: Location, categoryIndex: Int): String {
        val around = "(around:" + context.getString(R.string.radius) + "," + loc.getLatitude() + "," + loc.getLongitude() + ");"
        val filterAll = context.getString(R.string.key_filter_all)
        val filterActive = context.getString(R.string.key_filter_active)
        // The active filter list is used unless categoryIndex is 1 or that string is empty.
        // dropLastWhile removes empty parts left by a trailing separator, so "a;b;" yields only a
        // and b.
        val filters = (if (categoryIndex != 1 && !filterActive.isEmpty()) filterActive else filterAll).split(";".toRegex())
            .dropLastWhile { part: String -> part.isEmpty() }
            .toTypedArray()
        val elementTypes = context.getString(R.string.key_filter_openstreetMap_node).split(
            ",".toRegex()
        ).dropLastWhile { part: String -> part.isEmpty() }
            .toTypedArray()
        val query = StringBuilder()
        query.append("(")
        for (filter in filters) {
            for (elementType in elementTypes) {
                query.append(elementType).append(filter).append(around)
            }
        }
        query.append(");(._;>;);out")
        query.append(if (elementTypes.contains("relation")) " body" else " tags")
        query.append(" center qt;")
        val url = StringBuilder()
        // Ordinals 0 to 2 pick a base URL; any other ordinal throws IncompatibleClassChangeError.
        val baseUrl = when (CategoryIndex.ordinal(categoryIndex)) {
            0 -> context.getString(R.string.download_food_drinks_openstreetMap)
            1 -> context.getString(R.string.download_entertainment_openstreetMap)
            2 -> context.getString(R.string.download_attraction_openstreetMap)
            else -> throw IncompatibleClassChangeError()
        }
        url.append(baseUrl)
        url.append(Uri.encode(query.toString()))
        return url.toString()
    }

    /**
     * On a watch the intent is marked BROWSABLE and posted to the main looper inside a
     * DeferredTask, with an Analytics instance built on a new single-thread executor, and the
     * method returns without calling startActivitySafely. Other devices start the view intent
     * directly.
     */
    @JvmStatic
    fun openUrl(context: Context, place: Place) {
        val intent = Intent("android.intent.action.VIEW")
        intent.setData(Uri.parse(place.url))
        if (isWatch(context)) {
            intent.addCategory("android.intent.category.BROWSABLE")
            Handler(Looper.getMainLooper()).post(
                DeferredTask(
                    5,
                    intent,
                    Analytics(
                        context, Executors.newSingleThreadExecutor()
                    )
                )
            )
            return
        }
        startActivitySafely(context, intent)
    }

    /**
     * The language comes from the default locale and the coordinates from the default string form
     * of each double; no part is percent-encoded.
     */
    @JvmStatic
    fun buildNearbySearchUrl(context: Context, location: Location): String {
        val baseUrl = context.getString(R.string.google_map_api_url_google_service)
        val apiKey = context.getString(R.string.key_google_map_api)
        val language = Locale.getDefault().getLanguage()
        return "$baseUrl/nearbysearch/json?sensor=true&rankby=distance&key=$apiKey&language=$language&location=${location.latitude},${location.longitude}"
    }

    /**
     * The search text is the place name, a comma and the address summary.
     */
    @JvmStatic
    fun webSearch(activity: FragmentActivity, place: Place) {
        val intent = Intent("android.intent.action.WEB_SEARCH")
        intent.putExtra("query", place.name + ", " + place.locationInfo.address.summary())
        startActivitySafely(activity, intent)
    }

    @JvmStatic
    fun buildPlacesUrl(context: Context, location: Location): String {
        val url = context.getString(R.string.google_map_api_url_google_places_nearby_search_body)
        val apiKey = context.getString(R.string.key_google_map_api)
        return "$url?key=$apiKey&location=${location.latitude},${location.longitude}"
    }

    /**
     * Shares the address as plain text through a chooser with no title.
     */
    @JvmStatic
    fun shareText(activity: FragmentActivity, place: Place) {
        val intent = Intent("android.intent.action.SEND")
        intent.setType("text/plain")
        intent.putExtra("android.intent.extra.TEXT", place.locationInfo.address.toString())
        startActivitySafely(activity, Intent.createChooser(intent, null as String?))
    }

    /**
     * The radius goes in as a Double's string form, so 5000.0 appears as "rad=5000.0". Results are
     * sorted by distance.
     */
    @JvmStatic
    fun buildSearchUrl(context: Context, loc: Location, radius: Double): String {
        return context.getString(R.string.download_search_baseUrl) + "lat=" + loc.getLatitude() + "&lng=" + loc.getLongitude() + "&rad=" + radius + "&sort=dist&type=all&apikey=" + context.getString(R.string.key_search_api)
    }

    /**
     * Opens the place's panorama id with its stored heading through a maps URL.
     */
    @JvmStatic
    fun openStreetView(context: Context, place: Place) {
        val uri = Uri.parse(
            "https://www.google.com/maps/@?api=1&map_action=pano&pano=" + place.metadata.panoId + "&heading=" + place.metadata.heading
        )
        startActivitySafely(context, Intent("android.intent.action.VIEW", uri))
    }

    /**
     * The query fills the format string's placeholder; a null query formats as the text "null".
     * The coordinates follow as "lat|lon" in the gscoord parameter.
     */
    @JvmStatic
    fun buildGeoUrl(context: Context, loc: Location, query: String?): String {
        return String.format(
            context.getString(R.string.googlesearch_geopublic_query_afterNext),
            query
        ) + "&gscoord=" + loc.latitude + "|" + loc.longitude
    }

    /**
     * The addon bar is visible in every billing mode except 2, and its text is the author name
     * with the offer price and source label appended once product details exist.
     */
    @JvmStatic
    fun bindAddonView(activity: AppCompatActivity) {
        val addonLayout = activity.findViewById<View>(R.id.addon_layout)
        addonLayout.setVisibility(
            if (BillingManager.getInstance()
                    .getBillingMode() != 2
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )
        addonLayout.findViewById<TextView>(R.id.addon_text).setText(
            appendSourceLabel(activity, activity.getString(R.string.app_author_name))
        )
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float {
        // At density 2.0, 8 dp gives 16 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            context.getResources().getDisplayMetrics()
        )
    }

    @JvmStatic
    fun setupEdgeToEdge(activity: AppCompatActivity) {
        // What EdgeToEdge.enable does, in the platform calls of each level: the content behind a
        // transparent status bar and a scrimmed navigation bar, their icons dark on a light theme.
        val lightScrim: Int = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)
        val detectDarkMode = { res: Resources -> (res.getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES }
        val navigationDarkScrim: Int = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
        val contentsView: View = activity.getWindow().getDecorView()
        // Both bars follow the same theme.
        val darkMode = detectDarkMode(contentsView.getResources())
        val sdkInt = Build.VERSION.SDK_INT
        val window = activity.getWindow()
        // The transparent status bar and the layout flags below let content draw behind both bars;
        // the light-bar flags are added only when the theme is not dark, so bar icons stay
        // readable.
        window.setStatusBarColor(Color.TRANSPARENT)
        window.setNavigationBarColor(if (darkMode) navigationDarkScrim else lightScrim)
        var visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            (if (darkMode) 0 else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
        // API 30 and up lets content extend into the display cutout on every edge. API 29 uses
        // short edges and also turns off the status bar contrast scrim, and API 28 uses short
        // edges only.
        if (sdkInt >= 30) {
            window.setStatusBarContrastEnforced(false)
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        } else if (sdkInt >= 29) {
            window.setStatusBarContrastEnforced(false)
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        } else if (sdkInt >= 28) {
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        } else if (sdkInt >= 26) {
            // From 26 on, the navigation bar's icons follow the theme as well.
        } else {
            // Navigation bar icons are light before 26, so the scrim stays dark.
            visibility = visibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            window.setNavigationBarColor(navigationDarkScrim)
        }
        // The flags are applied last so they include the light-navigation flag removed on the
        // oldest levels.
        contentsView.setSystemUiVisibility(visibility)
    }

    @JvmStatic
    fun formatSpannedValues(mode: Int, bundle: Bundle): SpannableStringBuilder {
        val parts: ArrayList<SpannableString> = ArrayList()
        val keySet = bundle.keySet()
        val size = keySet.size
        val keys = keySet.toTypedArray()
        var index = 0
        while (index < size) {
            val key = keys[index]
            val sb = StringBuilder()
            sb.append(
                if (!key.isEmpty()) "$key:\u00A0" else ""
            )
            var format = String.format(Locale.getDefault(), "%.3f", bundle.getDouble(key))
            val leadingDigits = format.substring(0, format.length - 1)
            // The last decimal digit is shown as a superscript
            when (format[format.length - 1]) {
                '0' -> format = leadingDigits + "\u2070"
                '1' -> format = leadingDigits + "\u00b9"
                '2' -> format = leadingDigits + "\u00b2"
                '3' -> format = leadingDigits + "\u00b3"
                '4' -> format = leadingDigits + "\u2074"
                '5' -> format = leadingDigits + "\u2075"
                '6' -> format = leadingDigits + "\u2076"
                '7' -> format = leadingDigits + "\u2077"
                '8' -> format = leadingDigits + "\u2078"
                '9' -> format = leadingDigits + "\u2079"
                else -> {}
            }
            sb.append(format).append("\u20ac")
            var spannableString = SpannableString(sb.toString())
            // In mode 2, a key with a known range becomes a chip padded with no-break spaces:
            // white text on one of three colours by which third of the range the value falls in,
            // and bold only when the value equals the range's lower end. For a range of 1.60 to
            // 1.90 the third is 0.10, so 1.65, 1.75 and 1.85 each get a different colour.
            if (mode == 2 && LocationTracker.getInstance().valueRanges.containsKey(key)) {
                val chip = SpannableString("\u00A0$spannableString\u00A0")
                val range = LocationTracker.getInstance().valueRanges[key]!!
                val value = bundle.getDouble(key)
                val third =
                    (range.second - range.first) / 3.0
                val color = if (value <= range.first + third) -11835648 else if (value <= third * 2.0 + range.first) -3639552 else -4580838
                chip.setSpan(
                    BackgroundColorSpan(color),
                    0,
                    chip.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                chip.setSpan(
                    ForegroundColorSpan(Color.WHITE),
                    0,
                    chip.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                if (value == range.first) {
                    chip.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        chip.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
                spannableString = chip
            }
            parts.add(spannableString)
            index++
        }
        return joinNonEmpty(if (mode == 2) " " else " / ", parts)
    }

    /**
     * Reads five strings, each under a different resource key followed by the same
     * latitude-and-longitude suffix that hasSavedAddress checks. A missing entry gives "".
     */
    @JvmStatic
    fun loadSavedAddress(context: Context, latitude: Double, longitude: Double): LocationFlags {
        val preferences = PreferenceHelper.getPreferences(context)
        val savedStreet =
            preferences.getString(context.getString(R.string.key_address) + latitude + longitude, "")
        val savedHouseNumber = preferences.getString(
            context.getString(R.string.key_phone) + latitude + longitude, ""
        )
        val savedPostcode = preferences.getString(
            context.getString(R.string.key_opening_hours) + latitude + longitude, ""
        )
        val savedCity = preferences.getString(
            context.getString(R.string.key_dog_allowed) + latitude + longitude, ""
        )
        return LocationFlags(
            savedStreet, savedHouseNumber, savedPostcode, savedCity,
            preferences.getString(
                context.getString(R.string.key_smoke_allowed) + latitude + longitude, ""
            )
        )
    }

    /**
     * Subject and body are percent-encoded with Uri.encode, so spaces and newlines survive inside
     * the mailto URI. The body is the given raw text followed by the route-compute body text, each
     * ending with the newline that readRawResource appends.
     */
    @JvmStatic
    fun buildMailtoLink(baseActivity: BaseActivity, address: String, bodyResId: Int): String {
        val sb = StringBuilder()
        sb.append("mailto:").append(address)
        sb.append("?subject=").append(Uri.encode((baseActivity.getString(R.string.app_name) + ": " + baseActivity.getString(R.string.email_route_compute_title))))
        sb.append("&body=").append(Uri.encode(readRawResource(baseActivity, bodyResId) + "\n" + readRawResource(
            baseActivity,
            R.raw.email_route_compute_body
        )))
        return sb.toString()
    }

    @JvmStatic
    fun getAppNameFromPackage(context: Context): String {
        val packageName = context.getPackageName()
        // Skips the first two parts and stops at the next dot. For example,
        // "de.alratia.osmlocator.base" gives "osmlocator". A package name of fewer than three
        // parts gives its first part.
        val start = packageName.indexOf('.', packageName.indexOf('.') + 1) + 1
        val end = packageName.indexOf(".", start)
        return packageName.substring(start, if (end == -1) packageName.length else end)
    }

    /**
     * Returns "<versionName> <label>": billing mode 1 gets the basic label and any other mode gets
     * the pro label. If the package lookup fails, the not-available string is returned.
     */
    @JvmStatic
    fun getVersionLabel(context: Context): String {
        try {
            val sb = StringBuilder()
            sb.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)
            sb.append(" ")
            sb.append(if (BillingManager.getInstance()
                    .getBillingMode() == 1
            ) context.getString(R.string.label_basic) else context.getString(R.string.label_pro))
            return sb.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorLogger.getInstance().logException(e)
            return context.getString(R.string.error_not_available)
        }
    }

    @JvmStatic
    fun getCategoryColor(context: Context, status: Int): Int {
        return when (CategoryIndex.ordinal(status)) {
            // Ordinal 0 has no background colour. Ordinals above 3 throw.
            0 -> Color.TRANSPARENT
            1 -> MaterialColors.getColor(context, R.attr.colorAccept, Color.GREEN)
            2 -> MaterialColors.getColor(context, R.attr.colorWarning, Color.YELLOW)
            3 -> MaterialColors.getColor(context, R.attr.colorSerious, Color.RED)
            else -> throw IncompatibleClassChangeError()
        }
    }

    /**
     * Builds a plain-text report whose labels are padded to line up at the colon. The POI block
     * appears only for a non-empty poi, and its continuation lines are indented eleven spaces to
     * sit under the first value. After the device and version details it adds map links at zoom
     * 21, the comment with a translator link, and two prepared reply mailto links addressed to the
     * given email.
     */
    @JvmStatic
    fun buildReportEmail(
        baseActivity: BaseActivity,
        poi: String,
        latLng: LatLng,
        reason: String,
        email: String,
        comment: String
    ): String {
        // Stays -1 in the report when the package lookup fails.
        var versionCode = -1
        val sb = StringBuilder()
        if (!poi.isEmpty()) {
            sb.append("      POI: ").append(poi.replace("\n", "\n           ")).append("\n\n")
        }
        sb.append("      App: ").append(getAppNameFromPackage(baseActivity)).append(" (Android)\n")
        sb.append("  Version: ").append(getAppVersionName(baseActivity))
        sb.append(if (BillingManager.getInstance()
                .getBillingMode() == 1
        ) " Basic" else " Pro")
        sb.append(" (")
        try {
            versionCode = baseActivity.getPackageManager().getPackageInfo(
                baseActivity.getPackageName(), 0
            ).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorLogger.getInstance().logException(e)
        }
        sb.append(versionCode).append(")\n")
        sb.append(" Language: ").append(Locale.getDefault()).append("\n\n")
        sb.append("   Reason: ").append(reason).append("\n")
        sb.append("    Email: ").append(email).append("\n")
        sb.append("\n").append("Maps Link: https://www.google.de/maps/@")
        sb.append(latLng.latitude).append(",").append(latLng.longitude).append(",21z\n\n")
        sb.append(" OSM Link: https://www.openstreetmap.org/edit#map=21/")
        sb.append(latLng.latitude).append("/").append(latLng.longitude).append("\n")
        sb.append("\n\n").append("Comment: ").append("\n")
        sb.append(comment).append("\n").append("\n")
        sb.append("Comment Translate Link: ").append("\n")
        val translateLink = StringBuilder()
        translateLink.append(baseActivity.getString(R.string.translator_url))
        translateLink.append(Uri.encode(comment))
        sb.append(translateLink.toString()).append("\n").append("\n")
        sb.append("Default Answer Link:").append("\n")
        sb.append(buildMailtoLink(baseActivity, email, R.raw.email_report_default)).append("\n")
            .append("\n")
        sb.append("AlreadyExistent Answer Link:").append("\n")
        sb.append(buildMailtoLink(baseActivity, email, R.raw.email_report_already_existent))
            .append("\n")
        return sb.toString()
    }

    /**
     * The key_lang_manual string maps to MODE_NIGHT_NO and key_lang_automatic to MODE_NIGHT_YES.
     * Any other value follows the system from API 29 on and the battery saver below that.
     */
    @JvmStatic
    fun getNightMode(context: Context, theme: String): Int {
        return when (theme) {
            context.getString(R.string.key_lang_manual) -> AppCompatDelegate.MODE_NIGHT_NO
            context.getString(
                R.string.key_lang_automatic
            ) -> AppCompatDelegate.MODE_NIGHT_YES
            else -> if (Build.VERSION.SDK_INT >= 29) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
        }
    }

    /**
     * When no "disclaimer_text_app_addon" string exists, getStringByName returns "", so the text
     * ends with the two newlines.
     */
    @JvmStatic
    fun getDisclaimerText(context: ContextWrapper): String {
        return context.getString(R.string.disclaimer_text) + "\n\n" + getStringByName(
            context,
            "disclaimer_text_app_addon"
        )
    }

    /**
     * Expects the distance in metres and prints one decimal before the unit. In metric, 1234 gives
     * "1.2 km"; otherwise 1234 / 1.609 / 1000 ≈ 0.767 gives "0.8 mi". The decimal mark and the
     * unit text follow the locale and string resources.
     */
    @JvmStatic
    fun formatDistance(context: Context, distance: Double): String {
        val sb: StringBuilder
        return if (usesMetricUnits(context)) {
            sb = StringBuilder()
            sb.append(String.format(Locale.getDefault(), "%.1f ", distance / 1000.0))
            sb.append(context.getString(R.string.kilometer))
            sb.toString()
        } else {
            sb = StringBuilder()
            sb.append(String.format(Locale.getDefault(), "%.1f ", distance / 1.609 / 1000.0))
            sb.append(context.getString(R.string.mile))
            sb.toString()
        }
    }

    /**
     * Rounds to whole units with no space before the unit string. In metric, 100 stays "100";
     * otherwise 100 / 0.3048 ≈ 328.08 becomes "328".
     */
    @JvmStatic
    fun formatHeight(context: Context, height: Double): String {
        val sb: StringBuilder
        return if (usesMetricUnits(context)) {
            sb = StringBuilder()
            sb.append(String.format(Locale.getDefault(), "%.0f", height))
            sb.append(context.getString(R.string.meters))
            sb.toString()
        } else {
            sb = StringBuilder()
            sb.append(String.format(Locale.getDefault(), "%.0f", height / 0.3048))
            sb.append(context.getString(R.string.feet))
            sb.toString()
        }
    }

    /**
     * Only the exact lowercase values "no" and "yes" get a forbidden or granted label; anything
     * else, such as "Yes", gets the not-available text.
     */
    @JvmStatic
    fun formatOptionalTag(context: Context, value: String): String {
        val label: String
        if (value == "no") {
            label = context.getString(R.string.label_forbidden)
        } else if (value == "yes") {
            label = context.getString(R.string.label_granted)
        } else {
            label = context.getString(R.string.error_not_available)
        }
        return context.getString(R.string.poi_optional_tag_info_format) + ": " + label
    }

    /**
     * Gives the text and icon colour matching getCategoryColor's background for the same status,
     * falling back to black when the theme lacks an attribute. Ordinals above 3 throw, as they do
     * there.
     */
    @JvmStatic
    fun getTextColor(context: Context, status: Int): Int {
        return when (CategoryIndex.ordinal(status)) {
            0 -> MaterialColors.getColor(
                context,
                android.R.attr.textColorPrimary,
                Color.BLACK
            )
            1 -> MaterialColors.getColor(context, R.attr.colorOnAccept, Color.BLACK)
            2 -> MaterialColors.getColor(context, R.attr.colorOnWarning, Color.BLACK)
            3 -> MaterialColors.getColor(context, R.attr.colorOnSerious, Color.BLACK)
            else -> throw IncompatibleClassChangeError()
        }
    }

    /**
     * Metric applies when the unit is set to metric, or set to automatic on any default locale
     * other than exactly en_US. So automatic gives metric for en_GB and imperial for en_US, and
     * any other stored value gives imperial.
     */
    @JvmStatic
    fun usesMetricUnits(context: Context): Boolean {
        val unit = PreferenceHelper.getPreferences(context).getString(
            context.getString(
                R.string.key_unit
            ), context.getString(R.string.key_automatic)
        )
        return (unit == context.getString(R.string.key_metric)) || (unit == context.getString(
            R.string.key_automatic
        ) && Locale.getDefault() != Locale.US)
    }

    @JvmStatic
    fun isSatelliteEnabled(context: Context, poiType: Int): Boolean {
        return PreferenceHelper.getPreferences(context).getBoolean(
            context.getString(R.string.key_enabled) + "_" + CategoryIndex.ordinal(poiType), false
        )
    }

    /**
     * The followed task always counts as done, the liked task counts only in billing mode 2, and
     * every other id reads its stored flag, defaulting to false.
     */
    @JvmStatic
    fun isSupportTaskDone(context: Context, taskId: Int): Boolean {
        if (taskId != R.string.key_followed) {
            if (taskId != R.string.key_liked) {
                return PreferenceHelper.getPreferences(context).getBoolean(
                    context.getString(
                        taskId
                    ), false
                )
            }
            // This task only counts as done in the paid version
            if (BillingManager.getInstance()
                    .getBillingMode() != 2
            ) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun isCategoryOptionSet(context: Context, poiType: Int): Boolean {
        return PreferenceHelper.getPreferences(context).getBoolean(
            context.getString(R.string.key_category_option) + "_" + CategoryIndex.ordinal(poiType),
            false
        )
    }

    /**
     * With three or more dot-separated parts, the last part is dropped: "a.b.c.d" gives "a.b.c".
     * With exactly two parts, the result keeps the first character after the dot: "com.example"
     * gives "com.e". A name without a dot gives "".
     */
    @JvmStatic
    fun getPackagePrefix(packageName: String): String {
        val lastDot = packageName.lastIndexOf('.')
        if (packageName.matches(".+\\..+\\..+".toRegex())) {
            return packageName.substring(0, lastDot)
        }
        if (packageName.matches(".+\\..+".toRegex()) && packageName.length > lastDot + 1) {
            return packageName.substring(0, lastDot + 2)
        }
        return ""
    }

    /**
     * Integer division truncates, so three of four tasks give 75. Because isSupportTaskDone always
     * counts the followed task, the result is never below 25 while that id is in supportTaskIds.
     */
    @JvmStatic
    fun getSupportProgressPercent(context: Context): Int {
        var done = 0
        val taskIds = supportTaskIds
        val length = taskIds.size
        var index = 0
        while (index < length) {
            if (isSupportTaskDone(context, taskIds[index])) {
                done++
            }
            index++
        }
        return (done * 100) / taskIds.size
    }

}
