package de.alratia.osmlocator.base;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.analytics.Analytics;
import app.billing.BillingManager;
import app.config.RemoteConfig;
import app.iconconfig.MarkerIconFactory;
import app.maps.overlay.ErrorLogger;
import app.places.LocationTracker;
import billingapi.PlayBillingConnection;

/**
 * Each test gets a new application; the app keeps its singletons in statics, so they are dropped
 * after each test for the next application to create them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void dropSingletons() {
        ErrorLogger.instance = null;
        Analytics.instance = null;
        LocationTracker.instance = null;
        BillingManager.instance = null;
        MarkerIconFactory.instance = null;
        RemoteConfig.instance = null;
        PlayBillingConnection.purchases.clear();
        Locale.setDefault(Locale.US);
    }

    // The device is at the position, with the location permission granted
    public static void placeDevice(double latitude, double longitude) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    // The store holds a purchase of the pro version, as a finished purchase flow leaves it
    public static void addProPurchase() throws JSONException {
        PlayBillingConnection.purchases.add(new Purchase("{\"productIds\":[\"pro_version\"],\"purchaseState\":1,\"acknowledged\":true,\"purchaseToken\":\"token-1\"}"));
    }

    // Lets the billing client's setup, product details and purchase query end, as they do at start
    public static void settleBilling() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            BillingManager.getInstance().billingClient.getExecutor().submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds, letting background tasks finish meanwhile
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
