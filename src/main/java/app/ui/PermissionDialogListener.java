/*
 * One click listener used for three dialog outcomes, chosen by action. Action 0 saves a preference
 * and then proceeds with or requests the location permission. Action 1 finishes the main activity,
 * and any other action launches the billing flow. Actions 0 and 1 need the activity to be
 * AppMainActivity.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.billing.BillingManager;
import app.maps.overlay.AppUtils;
import app.places.LocationTracker;

import de.alratia.osmlocator.base.activities.AppMainActivity;

import androidx.core.app.ActivityCompat;

import app.prefs.PreferenceHelper;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
   public final int action;
   public final Activity activity;

   public PermissionDialogListener(Activity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int action = this.action;
      Activity activity = this.activity;
      String coarsePermission;
      String[] permissions;
      if (action != 0) {
         if (action != 1) {
            // This path needs BillingManager's shared instance, because getInstance throws while
            // it is unset.
            BillingManager.getInstance().launchBillingFlow2(activity);
         } else {
            ((AppMainActivity)activity).finish();
         }
      } else {
         coarsePermission = "android.permission.ACCESS_COARSE_LOCATION";
         permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", coarsePermission};
         AppMainActivity mainActivity = (AppMainActivity)activity;
         // The dialog is cancelled before anything else, and a boolean preference keyed by a
         // string resource is set to false.
         dialog.cancel();
         SharedPreferences.Editor editor = PreferenceHelper.getPreferences(mainActivity).edit();
         String key = mainActivity.getResources().getString(2132017686);
         editor.putBoolean(key, false);
         editor.apply();
         // If the permission is already granted, this proceeds directly. If not, it requests both
         // location permissions with code 7775, but only when the tracker's requestMode is 1;
         // otherwise nothing happens.
         if (AppUtils.hasLocationPermission(mainActivity)) {
            mainActivity.onLocationPermissionGranted();
         } else if (LocationTracker.getInstance().config.requestMode == 1) {
            ActivityCompat.requestPermissions(mainActivity, permissions, 7775);
         }
      }

   }
}
