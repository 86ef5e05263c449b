/*
 * Handles the result of a location-settings check for AppMainActivity. On success, or on a failure
 * while device location is already on, it calls onLocationSettingsSatisfied. A resolvable failure
 * starts the resolution intent for a result with request code 7774, and any other failure shows a
 * toast.
 */
package app.ui;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import app.maps.overlay.ErrorLogger;

import java.util.Objects;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import de.alratia.osmlocator.base.activities.AppMainActivity;

public final class LocationResultHandler implements OnSuccessListener<LocationSettingsResponse>, OnFailureListener {
   public final AppMainActivity activity;

   public LocationResultHandler(AppMainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFailure(Exception error) {
      AppMainActivity activity = this.activity;
      LocationManager locationManager = (LocationManager)activity.getSystemService("location");
      int sdkInt = Build.VERSION.SDK_INT;
      boolean locationEnabled;
      // API 28 and later ask the manager directly; older versions count location as on if either
      // the GPS or the network provider is enabled.
      if (sdkInt >= 28) {
         locationEnabled = locationManager.isLocationEnabled();
      } else {
         locationEnabled = locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network");
      }

      if (locationEnabled) {
         activity.onLocationSettingsSatisfied();
         return;
      }

      if (error instanceof ResolvableApiException) {
         try {
            Status status = ((ResolvableApiException)error).getStatus();
            // A resolvable error that has no resolution intent shows nothing and calls nothing.
            if (status.getResolution() == null) {
               return;
            }

            Bundle options;
            // On API 34 and later the options allow the pending intent to start an activity from
            // the background; older versions pass null options.
            if (sdkInt >= 34) {
               options = ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED).toBundle();
            } else {
               options = null;
            }

            PendingIntent resolution = status.getResolution();
            Objects.requireNonNull(resolution);
            activity.startIntentSenderForResult(resolution.getIntentSender(), 7774, null, 0, 0, 0, options);
         } catch (IntentSender.SendIntentException sendError) {
            // A failed send is only logged, and the activity gets no callback.
            ErrorLogger.getInstance().logException(sendError);
         }

         return;
      }

      // Any other error shows a long toast.
      Toast.makeText(activity, 2132017376, Toast.LENGTH_LONG).show();
   }

   @Override
   public void onSuccess(LocationSettingsResponse result) {
      this.activity.onLocationSettingsSatisfied();
   }
}
