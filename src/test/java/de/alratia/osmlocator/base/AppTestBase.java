package de.alratia.osmlocator.base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
