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
import app.viewsupport.ViewSupport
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
import android.content.res.Resources
import android.graphics.Color
import android.graphics.MaskFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.google.android.material.color.MaterialColors
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Pair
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
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.Objects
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
    @JvmField
    val supportTaskIds: IntArray =
        intArrayOf(R.string.key_followed, R.string.key_liked, R.string.key_rated, R.string.key_bought)

    @JvmStatic
    fun appendFreeLabel(context: Context, str: String): String {
        // Billing mode 2 shows the plain string; every other mode adds the free label.
        return if (BillingManager.getInstance().getBillingMode() == 2) {
            str
        } else {
            str + " (" + context.getString(R.string.label_free) + ")"
        }
    }

    @JvmStatic
    fun appendSourceLabel(context: Context, str: String): String {
        // The price label is added only when product details and an offer are both present.
        return if (BillingManager.getInstance().productDetails == null || BillingManager.getInstance().productDetails.getOneTimeOffer() == null) {
            str
        } else {
            str + " (" + BillingManager.getInstance().productDetails.getOneTimeOffer().price + " / " + context.getString(R.string.label_source) + ")"
        }
    }

    @JvmStatic
    fun loadCategoryFlags(context: Context): BooleanArray {
        // The flag count is stored under "_size" with a default of 15. Each flag defaults to true.
        // A stored size of 0 gives an empty array.
        val size = PreferenceHelper.getPreferences(context).getInt(context.getString(R.string.key_category) + "_size", 15)
        val zArr = BooleanArray(size)
        for (i in 0 until size) {
            zArr[i] = context.getSharedPreferences(PreferenceHelper.getPreferencesName(context), 0).getBoolean(
                context.getString(R.string.key_category) + "_" + i, true
            )
        }
        return zArr
    }

    @JvmStatic
    fun isFlagEnabled(context: ContextWrapper): Boolean {
        // The remote config value is the default until the user sets the preference.
        return PreferenceHelper.getPreferences(context).getBoolean(context.getResources().getString(R.string.key_flag_statistics), RemoteConfig.getInstance().statisticsDefault)
    }

    @JvmStatic
    fun readRawResource(baseActivity: BaseActivity, i: Int): String {
        // Each line gets a trailing "\n", the last included. An IOException returns whatever was
        // read before it.
        val sb = StringBuilder()
        try {
            val bufferedReader = BufferedReader(
                InputStreamReader(
                    baseActivity.getResources().openRawResource(i)
                )
            )
            while (true) {
                val readLine = bufferedReader.readLine()
                if (readLine == null) {
                    break
                }
                sb.append(readLine).append("\n")
            }
            bufferedReader.close()
        } catch (e: IOException) {
            ErrorLogger.getInstance().logException(e)
        }
        return sb.toString()
    }

    @JvmStatic
    fun getStringByName(context: Context, str: String): String {
        try {
            // getIdentifier returns 0 for an unknown name. getString(0) then throws
            // NotFoundException, which is caught, so the result is "".
            return context.getString(
                context.getResources().getIdentifier(
                    str,
                    "string",
                    context.getPackageName()
                )
            )
        } catch (e: Resources.NotFoundException) {
            ErrorLogger.getInstance().logException(e)
            return ""
        }
    }

    @JvmStatic
    fun getMarkerIcon(context: Context, i: Int): Drawable? {
        val drawable: Drawable? = context.getDrawable(
            R.drawable.ic_baseline_pin_drop_24
        )
        if (isSupportTaskDone(
                context,
                i
            )
        ) {
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            drawable!!.mutate()
                .setColorFilter(MaterialColors.getColor(context, R.attr.colorAccept, -16711936), PorterDuff.Mode.SRC_ATOP)
        }
        return drawable
    }

    @JvmStatic
    fun isOptionEnabled(context: Context): Boolean {
        return PreferenceHelper.getPreferences(context).getBoolean(context.getString(R.string.key_option), context.getResources().getBoolean(
            R.bool.pref_default_option
        ))
    }

    @JvmStatic
    fun getAppVersionName(context: Context): String {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorLogger.getInstance().logException(e)
            return "?"
        }
    }

    @JvmStatic
    fun hasSavedLocation(context: Context, d: Double, d2: Double): Boolean {
        return PreferenceHelper.getPreferences(context).contains(
            context.getString(R.string.key_address) + d + d2
        )
    }

    @JvmStatic
    fun bindPoiItem(context: Context, i: Int, i2: Int, view: View, place: Place) {
        var maskFilter: MaskFilter? = null
        val titleText = view.findViewById<TextView>(R.id.poi_title_text)
        val poiDistanceText = view.findViewById<TextView>(R.id.poi_distance_text)
        val poiIconImage = view.findViewById<ImageView>(R.id.poi_icon_image)
        val poiCompass = view.findViewById<CompassView>(R.id.poi_compass)
        val poiCompassLayout = view.findViewById<View>(R.id.poi_compass_layout)
        val poiCompassBg = view.findViewById<ImageView>(R.id.poi_compass_bg)
        // Layout mode 1 reserves three title lines and shows the icon; any other mode uses two
        // lines and hides the icon.
        titleText.setMinLines(if (i == 1) 3 else 2)
        val title = titleText.getPaint()
        if (BillingManager.getInstance().isFeatureLocked(i2)) {
            maskFilter = MaskFilters.mask
        }
        // The mask filter is set to null when the feature is unlocked, not just left unset, so
        // no filter remains from an earlier bind.
        title.setMaskFilter(maskFilter)
        if (i == 1) {
            if (isWatch(context)) {
                val spannableStringBuilder = SpannableStringBuilder(place.name + " (" + formatDistance(context, place.distance) + ")\n")
                spannableStringBuilder.append(joinNonEmpty("\n", place.getDetailLines(2)))
                titleText.setText(spannableStringBuilder)
            } else {
                titleText.setText(joinNonEmpty("\n", place.descriptionLines(2)))
            }
        } else {
            titleText.setText(joinNonEmpty("\n", place.getDetailLines(2)))
        }
        poiDistanceText.setText(formatDistance(context, place.distance))
        poiIconImage.setImageDrawable(MarkerIconFactory.getInstance().getIcons(place).drawable)
        poiIconImage.setVisibility(if (i == 1) 0 else 8)
        if (context.getPackageManager()
                .hasSystemFeature("android.hardware.type.watch") || !RemoteConfig.getInstance().showStatus || place.status == 1
        ) {
            // INVISIBLE (4) keeps the layout space, whereas GONE (8) used for the icon collapses
            // it.
            poiCompassLayout.setVisibility(4)
        } else {
            poiCompassLayout.setVisibility(0)
            poiCompassBg.setBackgroundColor(getCategoryColor(context, place.status))
            poiCompassBg.setImageTintMode(PorterDuff.Mode.SRC_ATOP)
            poiCompassBg.setImageTintList(ColorStateList.valueOf(getTextColor(context, place.status)))
        }
        if (context.getPackageManager()
                .hasSystemFeature("android.hardware.type.watch") || LocationTracker.getInstance().compassState.mode != 1 || !LocationTracker.getInstance().hasCompass
        ) {
            poiCompass.setVisibility(4)
        } else {
            val accuracy = if (LocationTracker.getInstance().hasLocation()) {
                LocationTracker.getInstance().getLastQuery().location.location.getAccuracy()
            } else {
                Float.MAX_VALUE
            }
            poiCompass.setBearing(place.bearing)
            val rotation =
                (context.getSystemService("window") as WindowManager).defaultDisplay.rotation
            // Display rotations 0 to 3 map to 0, 90, 180 and 270 degrees; any other value falls
            // back to 0.
            poiCompass.setOrientation(if (rotation == 0) 0 else if (rotation == 1) 90 else if (rotation == 2) 180 else if (rotation == 3) 270 else 0)
            // The compass is marked accurate only when the place is farther than twice the fix
            // accuracy. For example, 20 m accuracy and 50 m distance gives 40 < 50, so it counts
            // as accurate. Without a fix, MAX_VALUE keeps it inaccurate.
            poiCompass.setIsAccurateEnough(accuracy * 2.0f < place.distance)
            poiCompass.setVisibility(0)
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            view.findViewById<View>(R.id.poi_detail_text).setVisibility(8)
        }
    }

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0
                || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0
    }

    @JvmStatic
    fun isWatch(context: Context): Boolean {
        return context.getPackageManager().hasSystemFeature("android.hardware.type.watch")
    }

    @JvmStatic
    fun joinNonEmpty(str: String, arrayList: ArrayList<*>): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        val iterator = arrayList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next() as CharSequence
            // Empty items are skipped, and the separator goes only between appended items, so
            // ["a", "", "b"] with "\n" gives "a\nb". Items must be CharSequences or the cast
            // throws.
            if (next.length != 0) {
                spannableStringBuilder.append(if (spannableStringBuilder.length > 0) str else "")
                spannableStringBuilder.append(next)
            }
        }
        return spannableStringBuilder
    }

    @JvmStatic
    fun showConsentDialog(appMainActivity: FragmentActivity) {
        // The tag lookup prevents a second consent dialog while one is already attached.
        if (appMainActivity.getSupportFragmentManager().findFragmentByTag("ConsentBottomSheetDialogFragment") == null) {
            val consentDialogFragment: DialogFragment = ConsentDialogFragment()
            // The dialog may not exist yet, so cancelability is set on the fragment as well as on
            // any existing dialog.
            consentDialogFragment.isCancelable = false
            val dialog = consentDialogFragment.dialog
            if (dialog != null) {
                dialog.setCancelable(false)
            }
            consentDialogFragment.show(
                appMainActivity.getSupportFragmentManager(),
                "ConsentBottomSheetDialogFragment"
            )
        }
    }

    @JvmStatic
    fun saveCategoryEnabled(context: Context, i: Int, z: Boolean) {
        // Stored as key + "_" + ordinal; isCategoryEnabled reads the same key, with a default of
        // false.
        val edit = PreferenceHelper.getPreferences(context).edit()
        edit.putBoolean(
            context.getString(R.string.key_enabled) + "_" + CategoryIndex.ordinal(i),
            z
        )
        edit.apply()
    }

    @JvmStatic
    fun saveCategoryOption(context: Context, i: Int, z: Boolean) {
        // Same key scheme as isCategoryOptionSet, which defaults to false.
        val edit = PreferenceHelper.getPreferences(context).edit()
        edit.putBoolean(
            context.getString(R.string.key_category_option) + "_" + CategoryIndex.ordinal(i),
            z
        )
        edit.apply()
    }

    @JvmStatic
    fun markSupportTaskDone(context: Context, i: Int) {
        // Progress is read before and after the write so that the completion event is logged once,
        // on the step to 100, and not on every later call.
        val supportProgressPercent = getSupportProgressPercent(context)
        // Followed and liked are never stored: isSupportTaskDone answers them without reading
        // preferences, so a stored flag would have no effect.
        if (!(i == R.string.key_followed || i == R.string.key_liked)) {
            val edit = PreferenceHelper.getPreferences(context).edit()
            edit.putBoolean(context.getString(i), true)
            edit.apply()
        }
        val supportProgressPercent2 = getSupportProgressPercent(context)
        if (supportProgressPercent < 100 && supportProgressPercent2 == 100) {
            Analytics.getInstance().logEvent("all_support_tasks_completed")
        }
    }

    @JvmStatic
    fun applyInsets(
        view: View,
        i: Int,
        i2: Int,
        action: Function0<*>
    ) {
        val padding: Padding
        // Mode 1 captures the current padding, and anything else captures the margins. In the
        // margin case the layout params must be MarginLayoutParams or the cast throws.
        if (i2 == 1) {
            val left = view.getPaddingLeft()
            val paddingTop = view.getPaddingTop()
            padding = Padding(left, paddingTop, view.getPaddingRight(), view.getPaddingBottom())
        } else {
            val layoutParams: ViewGroup.MarginLayoutParams =
                view.getLayoutParams() as ViewGroup.MarginLayoutParams
            val left2 = layoutParams.leftMargin
            val topMargin = layoutParams.topMargin
            padding = Padding(left2, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
        }
        // The values are captured before the listener is attached, so it receives the view's
        // starting padding or margins.
        val insetsListener = InsetsListener(padding, action, i, i2)
        val tags = ViewSupport.viewTags
        ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener)
    }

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

    @JvmStatic
    fun shouldShowRatingPrompt(appMainActivity: AppMainActivity): Boolean {
        // 86400000 ms is 24 hours. The default of -1 means a prompt never shown is always old
        // enough. Once the user declines, the prompt never shows again.
        return System.currentTimeMillis() - appMainActivity.getSharedPreferences(
            PreferenceHelper.getPreferencesName(appMainActivity),
            0
        ).getLong(
            appMainActivity.getString(R.string.key_last_show_rate_us_dialog), -1L
        ) > 86400000L && !appMainActivity.getSharedPreferences(
            PreferenceHelper.getPreferencesName(appMainActivity), 0
        ).getBoolean(appMainActivity.getString(R.string.key_user_declines_to_rate_app), false)
    }

    @JvmStatic
    fun showAlert(activity: Activity, titleResID: Int, messageResID: Int) {
        val alertBuilder = android.app.AlertDialog.Builder(activity)
        alertBuilder.setTitle(titleResID)
        alertBuilder.setMessage(messageResID)
        alertBuilder.setPositiveButton(R.string.action_ok, CloseClickListener(2))
        alertBuilder.create().show()
    }

    @JvmStatic
    fun showProInfoDialog(appMainActivity: FragmentActivity) {
        Analytics.getInstance().logEvent("show_pro_info_dialog")
        val builder = android.app.AlertDialog.Builder(appMainActivity)
        builder.setTitle(R.string.popup_want_pro)
        builder.setPositiveButton(
            R.string.popup_get_it,
            PermissionDialogListener(appMainActivity, 2)
        )
        val inflate = (builder.getContext()
            .getSystemService("layout_inflater") as LayoutInflater)
            .inflate(R.layout.dialog_pro_content, null as ViewGroup?, false)
        // The video button is hidden when the pro store URL resource is empty.
        if (appMainActivity.getString(
                R.string.app_target_store_pro_url
            ).isEmpty()
        ) {
            inflate.findViewById<View>(R.id.button_video).setVisibility(8)
        }
        (inflate.findViewById<View?>(R.id.text) as TextView).setText(
            appendSourceLabel(
                appMainActivity,
                appMainActivity.getString(R.string.popup_open_source)
            )
        )
        builder.setView(inflate)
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
    fun matchesTheme(context: Context, i: Int): Boolean {
        // i is the 1-based night state of the configuration: 1 undefined, 2 day, 3 night.
        return (context.getResources().getConfiguration().uiMode and 48) == (CategoryIndex.ordinal(i) shl 4)
    }

    @JvmStatic
    fun isAvailable(context: Context, i: Int): Boolean {
        // The support entries open links and dialogs, which a watch can't show.
        return !isWatch(context)
    }

    @JvmStatic
    fun isPurchased(context: Context, i: Int): Boolean {
        return BillingManager.getInstance().getBillingMode() == 2
    }

    @JvmStatic
    fun formatSummary(context: Context, str: String): String {
        // The units title with the chosen unit system's name, for example "Units: Metric".
        val values = context.getResources().getStringArray(R.array.unit_values)
        val entries = context.getResources().getStringArray(R.array.unit_entries)
        val value = PreferenceHelper.getPreferences(context).getString(context.getString(R.string.key_unit), context.getString(R.string.key_automatic))
        val index = values.indexOf(value)
        return if (index < 0) str else str + ": " + entries[index]
    }

    @JvmStatic
    fun startActivitySafely(context: Context, intent: Intent) {
        try {
            // When no activity can handle the intent, a long toast is shown and the error is
            // logged instead of crashing.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, 2132017198, 1).show()
            ErrorLogger.getInstance().logException(e)
        }
    }

    @JvmStatic
    fun openDetails(context: Context, place: Place) {
        // Packages whose name contains "knowledgelocator" open the place URL instead of a details
        // screen.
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
        // The place travels serialized in the "poi" extra; the receiving activity must read the
        // same key.
        intent.putExtra("poi", Place.toBundle(place))
        startActivitySafely(context, intent)
    }

    @JvmStatic
    fun openNavigation(context: Context, place: Place) {
        val position = place.locationInfo
        // Double concatenation always uses '.' as the decimal point, unlike the locale-aware
        // String.format used for display.
        val uri = Uri.parse("google.navigation:q=" + position.location.getLatitude() + "," + position.location.getLongitude())
        startActivitySafely(context, Intent("android.intent.action.VIEW", uri))
    }

    @JvmStatic
    fun buildOverpassQuery(context: Context, loc: Location, categoryIndex: Int): String {
        val around = "(around:" + context.getString(R.string.radius) + "," + loc.getLatitude() + "," + loc.getLongitude() + ");"
        val filterAll = context.getString(R.string.key_filter_all)
        val filterActive = context.getString(R.string.key_filter_active)
        // Category index 1 always uses the full filter list. Other indexes use the active list
        // unless it is empty. dropLastWhile removes the empty piece left by a trailing separator.
        val split = (if (categoryIndex != 1 && !filterActive.isEmpty()) filterActive else filterAll).split(";".toRegex())
            .dropLastWhile { str: String -> str.isEmpty() }
            .toTypedArray()
        val split2 = context.getString(R.string.key_filter_openstreetMap_node).split(
            ",".toRegex()
        ).dropLastWhile { str: String -> str.isEmpty() }
            .toTypedArray()
        val sb2 = StringBuilder()
        sb2.append("(")
        // Every filter is combined with every element type. For example, types "node,way" and
        // filters "A;B" give "nodeA(around…);wayA(around…);nodeB(around…);wayB(around…);".
        for (str2 in split) {
            for (str3 in split2) {
                sb2.append(str3).append(str2).append(around)
            }
        }
        sb2.append(");(._;>;);out")
        // "body" is requested only when relations are among the element types; otherwise tags are
        // enough.
        sb2.append(if (split2.contains("relation")) " body" else " tags")
        sb2.append(" center qt;")
        val sb3 = StringBuilder()
        // Only ordinals 0 to 2 have a download URL; any other category throws.
        val baseUrl = when (CategoryIndex.ordinal(categoryIndex)) {
            0 -> context.getString(R.string.download_food_drinks_openstreetMap)
            1 -> context.getString(R.string.download_entertainment_openstreetMap)
            2 -> context.getString(R.string.download_attraction_openstreetMap)
            else -> throw IncompatibleClassChangeError()
        }
        sb3.append(baseUrl)
        // The query text is URL-encoded as a whole and appended directly to the base URL, which
        // must therefore end where the query value begins.
        sb3.append(Uri.encode(sb2.toString()))
        return sb3.toString()
    }

    @JvmStatic
    fun openUrl(context: Context, place: Place) {
        val intent = Intent("android.intent.action.VIEW")
        intent.setData(Uri.parse(place.url))
        // On a watch the intent is marked browsable and handed to a DeferredTask rather than
        // started directly.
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

    @JvmStatic
    fun buildNearbySearchUrl(context: Context, location: Location): String {
        val baseUrl = context.getString(R.string.google_map_api_url_google_service)
        val apiKey = context.getString(R.string.key_google_map_api)
        val language = Locale.getDefault().getLanguage()
        return "$baseUrl/nearbysearch/json?sensor=true&rankby=distance&key=$apiKey&language=$language&location=${location.latitude},${location.longitude}"
    }

    @JvmStatic
    fun webSearch(appMainActivity: FragmentActivity, place: Place) {
        val intent = Intent("android.intent.action.WEB_SEARCH")
        intent.putExtra("query", place.name + ", " + place.locationInfo.address.summary())
        startActivitySafely(appMainActivity, intent)
    }

    @JvmStatic
    fun buildPlacesUrl(context: Context, location: Location): String {
        val url = context.getString(R.string.google_map_api_url_google_places_nearby_search_body)
        val apiKey = context.getString(R.string.key_google_map_api)
        return "$url?key=$apiKey&location=${location.latitude},${location.longitude}"
    }

    @JvmStatic
    fun shareText(appMainActivity: FragmentActivity, place: Place) {
        val intent = Intent("android.intent.action.SEND")
        intent.setType("text/plain")
        intent.putExtra("android.intent.extra.TEXT", place.locationInfo.address.toString())
        // A null chooser title lets the system use its default title.
        startActivitySafely(appMainActivity, Intent.createChooser(intent, null as String?))
    }

    @JvmStatic
    fun buildSearchUrl(context: Context, loc: Location, radius: Double): String {
        return context.getString(R.string.download_search_baseUrl) + "lat=" + loc.getLatitude() + "&lng=" + loc.getLongitude() + "&rad=" + radius + "&sort=dist&type=all&apikey=" + context.getString(R.string.key_search_api)
    }

    @JvmStatic
    fun openStreetView(context: Context, place: Place) {
        val uri = Uri.parse(
            "https://www.google.com/maps/@?api=1&map_action=pano&pano=" + (place.metadata.panoId as String) + "&heading=" + (place.metadata.heading as String)
        )
        startActivitySafely(context, Intent("android.intent.action.VIEW", uri))
    }

    @JvmStatic
    fun buildGeoUrl(context: Context, loc: Location, query: String?): String {
        return String.format(
            context.getString(R.string.googlesearch_geopublic_query_afterNext),
            query
        ) + "&gscoord=" + loc.latitude + "|" + loc.longitude
    }

    @JvmStatic
    fun bindAddonView(activity: AppCompatActivity) {
        val findViewById = activity.findViewById<View>(R.id.addon_layout)
        // The addon layout is shown in every billing mode except 2.
        findViewById.setVisibility(
            if (BillingManager.getInstance()
                    .getBillingMode() != 2
            ) {
                0
            } else {
                8
            }
        )
        (findViewById.findViewById<View>(R.id.addon_text) as TextView).setText(
            appendSourceLabel(activity, activity.getString(R.string.app_author_name))
        )
    }

    @JvmStatic
    fun dpToPx(context: Context, f: Float): Float {
        // Unit 1 is dp, so at density 2.0, 8 dp gives 16 px.
        return TypedValue.applyDimension(
            1, f,
            context.getResources().getDisplayMetrics()
        )
    }

    @JvmStatic
    fun setupEdgeToEdge(activity: AppCompatActivity) {
        // What EdgeToEdge.enable does, in the platform calls of each level: the content behind a
        // transparent status bar and a scrimmed navigation bar, their icons dark on a light theme.
        val lightScrim: Int = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)
        val detectDarkMode = { res: Resources -> (res.getConfiguration().uiMode and 48) == 32 }
        val navigationDarkScrim: Int = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
        val contentsView: View = activity.getWindow().getDecorView()
        val resources = contentsView.getResources()
        val flag = detectDarkMode.invoke(resources) as Boolean
        val navigationDark = detectDarkMode.invoke(contentsView.getResources()) as Boolean
        val sdkInt = Build.VERSION.SDK_INT
        // Implementations are chosen from the highest supported API level downwards; below 26 the
        // base one is used.
        val window = activity.getWindow()
        window.setStatusBarColor(0)
        window.setNavigationBarColor(if (navigationDark) navigationDarkScrim else lightScrim)
        var visibility = 1792 or (if (flag) 0 else 8192) or (if (navigationDark) 0 else 16)
        if (sdkInt >= 30) {
            window.setStatusBarContrastEnforced(false)
            window.getAttributes().layoutInDisplayCutoutMode = 3
        } else if (sdkInt >= 29) {
            window.setStatusBarContrastEnforced(false)
            window.getAttributes().layoutInDisplayCutoutMode = 1
        } else if (sdkInt >= 28) {
            window.getAttributes().layoutInDisplayCutoutMode = 1
        } else if (sdkInt >= 26) {
            // From 26 on, the navigation bar's icons follow the theme as well.
        } else {
            // Navigation bar icons are light before 26, so the scrim stays dark.
            visibility = visibility and 16.inv()
            window.setNavigationBarColor(navigationDarkScrim)
        }
        contentsView.setSystemUiVisibility(visibility)
    }

    @JvmStatic
    fun formatSpannedValues(i: Int, bundle: Bundle): SpannableStringBuilder {
        val arrayList: ArrayList<SpannableString> = ArrayList()
        val keySet = bundle.keySet()
        val size = keySet.size
        val strArr = keySet.toTypedArray()
        var i2 = 0
        while (i2 < size) {
            val substring = strArr[i2]
            val sb = StringBuilder()
            // An empty key gets no label. Otherwise the non-breaking space keeps the label on the
            // same line as its value.
            sb.append(
                if (!substring.isEmpty()) "$substring:\u00A0" else ""
            )
            // Three decimals with the default locale's separator. The last digit is then swapped
            // for a superscript, so 1.239 becomes "1.23⁹€". A last character that is not a digit,
            // as in "NaN", is left as is.
            var format = String.format(Locale.getDefault(), "%.3f", bundle.getDouble(substring))
            val substring2 = format.substring(0, format.length - 1)
            // The last decimal digit is shown as a superscript
            when (format[format.length - 1]) {
                '0' -> format = substring2 + "\u2070"
                '1' -> format = substring2 + "\u00b9"
                '2' -> format = substring2 + "\u00b2"
                '3' -> format = substring2 + "\u00b3"
                '4' -> format = substring2 + "\u2074"
                '5' -> format = substring2 + "\u2075"
                '6' -> format = substring2 + "\u2076"
                '7' -> format = substring2 + "\u2077"
                '8' -> format = substring2 + "\u2078"
                '9' -> format = substring2 + "\u2079"
                else -> {}
            }
            sb.append(format).append("\u20ac")
            var spannableString = SpannableString(sb.toString())
            // Only in mode 2, and only for keys with a known (low, high) range, is the value
            // turned into a coloured chip padded by non-breaking spaces.
            if (i == 2 && LocationTracker.getInstance().valueRanges.containsKey(substring)) {
                val spannableString2 = SpannableString("\u00A0$spannableString\u00A0")
                val pair = LocationTracker.getInstance().valueRanges[substring] as Pair<*, *>?
                Objects.requireNonNull(pair)
                val d = bundle.getDouble(substring)
                // The range is split into thirds. For example, with range 1.0..1.6 each third is
                // 0.2: values up to 1.2 get the first colour, up to 1.4 the second, and above that
                // the third.
                val doubleValue =
                    ((pair!!.second as Double) - (pair.first as Double)) / 3.0
                val i3 = if (d <= (pair.first as Double) + doubleValue) -11835648 else if (d <= doubleValue * 2.0 + (pair.first as Double)) -3639552 else -4580838
                spannableString2.setSpan(
                    BackgroundColorSpan(i3),
                    0,
                    spannableString2.length,
                    33
                )
                spannableString2.setSpan(
                    ForegroundColorSpan(-1),
                    0,
                    spannableString2.length,
                    33
                )
                val d3 = bundle.getDouble(substring)
                val pair2 = LocationTracker.getInstance().valueRanges[substring] as Pair<*, *>?
                Objects.requireNonNull(pair2)
                // A value exactly equal to the range's low end is additionally bold.
                if (d3 == (pair2!!.first as Double)) {
                    spannableString2.setSpan(
                        StyleSpan(1),
                        0,
                        spannableString2.length,
                        33
                    )
                }
                spannableString = spannableString2
            }
            arrayList.add(spannableString)
            i2++
        }
        // Entries are joined with a space in mode 2, where the chips already carry padding, and
        // with " / " otherwise.
        return joinNonEmpty(if (i == 2) " " else " / ", arrayList)
    }

    @JvmStatic
    fun loadSavedPoi(context: Context, d: Double, d2: Double): LocationFlags {
        // Every field uses the same key-plus-coordinates scheme and defaults to "" when nothing
        // was saved.
        val preferenceHelper = PreferenceHelper.getPreferences(context)
        val savedAddress =
            preferenceHelper.getString(context.getString(R.string.key_address) + d + d2, "")
        val savedPhone = preferenceHelper.getString(
            context.getString(R.string.key_phone) + d + d2, ""
        )
        val savedEmail = preferenceHelper.getString(
            context.getString(R.string.key_opening_hours) + d + d2, ""
        )
        val savedWheelchair = preferenceHelper.getString(
            context.getString(R.string.key_dog_allowed) + d + d2, ""
        )
        return LocationFlags(
            savedAddress, savedPhone, savedEmail, savedWheelchair,
            preferenceHelper.getString(
                context.getString(R.string.key_smoke_allowed) + d + d2, ""
            )
        )
    }

    @JvmStatic
    fun buildMailtoLink(baseActivity: BaseActivity, str: String, i: Int): String {
        val sb = StringBuilder()
        sb.append("mailto:").append(str)
        // Subject and body are URI-encoded; the recipient address is appended as given.
        sb.append("?subject=").append(Uri.encode((baseActivity.getString(R.string.app_name) + ": " + baseActivity.getString(R.string.email_route_compute_title))))
        // The body is the given raw resource, a newline, then the shared route-compute text.
        sb.append("&body=").append(Uri.encode(readRawResource(baseActivity, i) + "\n" + readRawResource(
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
        val indexOf = packageName.indexOf(".", start)
        return packageName.substring(start, if (indexOf == -1) packageName.length else indexOf)
    }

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
    fun getCategoryColor(context: Context, i: Int): Int {
        return when (CategoryIndex.ordinal(i)) {
            // Ordinal 0 has no background colour (0 is fully transparent). Ordinals above 3 throw.
            0 -> 0
            1 -> MaterialColors.getColor(context, R.attr.colorAccept, -16711936)
            2 -> MaterialColors.getColor(context, R.attr.colorWarning, -256)
            3 -> MaterialColors.getColor(context, R.attr.colorSerious, -65536)
            else -> throw IncompatibleClassChangeError()
        }
    }

    @JvmStatic
    fun buildReportEmail(
        baseActivity: BaseActivity,
        str: String,
        latLng: LatLng,
        str2: String,
        str3: String,
        str4: String
    ): String {
        // The version code stays -1 if the package lookup fails, and the report is still built.
        var i = -1
        val sb2 = StringBuilder()
        if (!str.isEmpty()) {
            // Continuation lines of the POI are indented by 11 spaces, the width of "      POI: ",
            // so they align under the first line.
            sb2.append("      POI: ").append(str.replace("\n", "\n           ")).append("\n\n")
        }
        sb2.append("      App: ").append(getAppNameFromPackage(baseActivity)).append(" (Android)\n")
        sb2.append("  Version: ").append(getAppVersionName(baseActivity))
        // Billing mode 1 is labelled Basic, and every other mode Pro.
        sb2.append(if (BillingManager.getInstance()
                .getBillingMode() == 1
        ) " Basic" else " Pro")
        sb2.append(" (")
        try {
            i = baseActivity.getPackageManager().getPackageInfo(
                baseActivity.getPackageName(), 0
            ).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorLogger.getInstance().logException(e)
        }
        sb2.append(i).append(")\n")
        sb2.append(" Language: ").append(Locale.getDefault()).append("\n\n")
        sb2.append("   Reason: ").append(str2).append("\n")
        sb2.append("    Email: ").append(str3).append("\n")
        sb2.append("\n").append("Maps Link: https://www.google.de/maps/@")
        sb2.append(latLng.latitude).append(",").append(latLng.longitude).append(",21z\n\n")
        sb2.append(" OSM Link: https://www.openstreetmap.org/edit#map=21/")
        sb2.append(latLng.latitude).append("/").append(latLng.longitude).append("\n")
        sb2.append("\n\n").append("Comment: ").append("\n")
        sb2.append(str4).append("\n").append("\n")
        sb2.append("Comment Translate Link: ").append("\n")
        val sb3 = StringBuilder()
        sb3.append(baseActivity.getString(R.string.translator_url))
        sb3.append(Uri.encode(str4))
        sb2.append(sb3.toString()).append("\n").append("\n")
        sb2.append("Default Answer Link:").append("\n")
        sb2.append(buildMailtoLink(baseActivity, str3, R.raw.email_report_default)).append("\n")
            .append("\n")
        sb2.append("AlreadyExistent Answer Link:").append("\n")
        sb2.append(buildMailtoLink(baseActivity, str3, R.raw.email_report_already_existent))
            .append("\n")
        return sb2.toString()
    }

    @JvmStatic
    fun getAccessMode(context: Context, str: String): Int {
        return when (str) {
            context.getString(R.string.key_lang_manual) -> 1
            context.getString(
                R.string.key_lang_automatic
            ) -> 2
            else -> if (Build.VERSION.SDK_INT >= 29) -1 else 3
        }
    }

    @JvmStatic
    fun getDisclaimerText(context: ContextWrapper): String {
        // A missing addon string returns "", leaving the text ending in two newlines.
        return context.getString(R.string.disclaimer_text) + "\n\n" + getStringByName(
            context,
            "disclaimer_text_app_addon"
        )
    }

    @JvmStatic
    fun formatDistance(context: Context, distance: Double): String {
        val sb: StringBuilder
        return if (usesImperialUnits(context)) {
            sb = StringBuilder()
            // One decimal with the locale separator, for example 2500 gives "2.5 " before the
            // unit.
            sb.append(String.format(Locale.getDefault(), "%.1f ", *arrayOf<Any>(distance / 1000.0)))
            sb.append(context.getString(R.string.kilometer))
            sb.toString()
        } else {
            sb = StringBuilder()
            // 1.609 km per mile: 2500 / 1.609 / 1000 = 1.55, which is shown as "1.6 ".
            sb.append(String.format(Locale.getDefault(), "%.1f ", *arrayOf<Any>(distance / 1.609 / 1000.0)))
            sb.append(context.getString(R.string.mile))
            sb.toString()
        }
    }

    @JvmStatic
    fun formatHeight(context: Context, height: Double): String {
        val sb: StringBuilder
        return if (usesImperialUnits(context)) {
            sb = StringBuilder()
            sb.append(String.format(Locale.getDefault(), "%.0f", *arrayOf<Any>(height)))
            sb.append(context.getString(R.string.meters))
            sb.toString()
        } else {
            sb = StringBuilder()
            // 0.3048 m per foot: 100 / 0.3048 = 328.08, which is shown as "328".
            sb.append(String.format(Locale.getDefault(), "%.0f", *arrayOf<Any>(height / 0.3048)))
            sb.append(context.getString(R.string.feet))
            sb.toString()
        }
    }

    @JvmStatic
    fun formatOptionalTag(context: Context, str: String): String {
        val string: String
        // Only the exact values "yes" and "no" are recognised. Anything else, empty included,
        // reads as not available.
        if (str == "no") {
            string = context.getString(R.string.label_forbidden)
        } else if (str == "yes") {
            string = context.getString(R.string.label_granted)
        } else {
            string = context.getString(R.string.error_not_available)
        }
        return context.getString(R.string.poi_optional_tag_info_format) + ": " + string
    }

    @JvmStatic
    fun getTextColor(context: Context, i: Int): Int {
        // Ordinal 0 uses the theme's primary text colour. The others use the colour drawn on their
        // matching category background.
        return when (CategoryIndex.ordinal(i)) {
            0 -> MaterialColors.getColor(
                context,
                android.R.attr.textColorPrimary,
                -16777216
            )
            1 -> MaterialColors.getColor(context, R.attr.colorOnAccept, -16777216)
            2 -> MaterialColors.getColor(context, R.attr.colorOnWarning, -16777216)
            3 -> MaterialColors.getColor(context, R.attr.colorOnSerious, -16777216)
            else -> throw IncompatibleClassChangeError()
        }
    }

    @JvmStatic
    fun usesImperialUnits(context: Context): Boolean {
        val string = PreferenceHelper.getPreferences(context).getString(
            context.getString(
                R.string.key_unit
            ), context.getString(R.string.key_automatic)
        )
        // With no stored value the setting counts as automatic. Automatic is true for any default
        // locale except exactly Locale.US.
        return (string == context.getString(R.string.key_metric)) || (string == context.getString(
            R.string.key_automatic
        ) && Locale.getDefault() != Locale.US)
    }

    @JvmStatic
    fun isCategoryEnabled(context: Context, i: Int): Boolean {
        return PreferenceHelper.getPreferences(context).getBoolean(
            context.getString(R.string.key_enabled) + "_" + CategoryIndex.ordinal(i), false
        )
    }

    @JvmStatic
    fun isSupportTaskDone(context: Context, i: Int): Boolean {
        // Followed always counts as done. Liked counts as done only in billing mode 2. Every other
        // id is a boolean preference named by that string resource, defaulting to false.
        if (i != R.string.key_followed) {
            if (i != R.string.key_liked) {
                return PreferenceHelper.getPreferences(context).getBoolean(
                    context.getString(
                        i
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
    fun isCategoryOptionSet(context: Context, i: Int): Boolean {
        return PreferenceHelper.getPreferences(context).getBoolean(
            context.getString(R.string.key_category_option) + "_" + CategoryIndex.ordinal(i),
            false
        )
    }

    @JvmStatic
    fun getPackagePrefix(str: String): String {
        val lastIndexOf = str.lastIndexOf('.')
        // Three or more dot-separated parts drop the last part, so "a.b.c.d" gives "a.b.c". Two
        // parts keep only the first character after the dot, so "ab.cd" gives "ab.c".
        if (str.matches(".+\\..+\\..+".toRegex())) {
            return str.substring(0, lastIndexOf)
        }
        // The length check rejects a trailing dot: "a.b." matches this pattern, but nothing
        // follows its last dot, so "" is returned.
        if (str.matches(".+\\..+".toRegex()) && str.length > lastIndexOf + 1) {
            return str.substring(0, lastIndexOf + 2)
        }
        return ""
    }

    @JvmStatic
    fun getSupportProgressPercent(context: Context): Int {
        var i = 0
        val iArr = supportTaskIds
        val length = iArr.size
        var i2 = 0
        while (i2 < length) {
            if (isSupportTaskDone(context, iArr[i2])) {
                i++
            }
            i2++
        }
        // Integer division, so each of the four tasks is worth 25 and the result is 100 only when
        // all are done. For example, 3 done gives 300 / 4 = 75. An empty supportTaskIds would
        // divide by zero.
        return (i * 100) / iArr.size
    }

}
