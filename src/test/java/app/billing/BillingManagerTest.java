/*
 * Checks the billing manager against the test billing connection. A purchase in the store's answer
 * moves the mode from 1 to 2, is acknowledged, notifies listeners once and is still read by a new
 * manager. Failed setups retry with doubling delays, and a purchase flow with no product details
 * shows an error alert. Each test calls settleBilling first, so the startup query has finished
 * before any state is read.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import billingapi.BillingResponse;
import billingapi.PlayBillingConnection;
import de.alratia.osmlocator.base.AppTestBase;
import de.alratia.osmlocator.base.R;

public class BillingManagerTest extends AppTestBase {

    @Test
    public void purchaseTurnsModeTwoAndIsAcknowledgedAndKept() throws Exception {
        settleBilling();
        BillingManager manager = BillingManager.getInstance();
        // A fresh install stays unpaid after the store's empty answer
        assertEquals(1, manager.getBillingMode());
        assertEquals("pro_version", manager.productDetails.productId);

        // purchaseState 1 with acknowledged false is a bought purchase that has not been
        // acknowledged, so the manager must both raise the mode and acknowledge it.
        Purchase purchase = new Purchase("{\"productIds\":[\"pro_version\"],\"purchaseState\":1,\"acknowledged\":false,\"purchaseToken\":\"token-1\"}");
        PlayBillingConnection.purchases.add(purchase);
        List<Integer> states = new ArrayList<>();
        manager.addListener(states::add);
        manager.queryPurchases();
        settleBilling();

        assertEquals(2, manager.getBillingMode());
        // The list holds a single 2, so the listener heard exactly one mode change.
        assertEquals(List.of(2), states);
        assertTrue(purchase.c.getBoolean("acknowledged"));
        // The mode is read back from the settings at the next start
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2, new BillingManager(context).getBillingMode());
    }

    @Test
    public void failedSetupRetriesWithDoublingDelays() {
        settleBilling();
        BillingManager manager = BillingManager.getInstance();
        List<Long> delays = new ArrayList<>();
        // Each failure schedules a retry at the current delay and then doubles it: 1000 gives 2000
        // and so on up to 512000, whose double of 1024000 is capped to 900000, the value every
        // later failure keeps.
        for (int i = 0; i < 12; i++) {
            manager.onBillingSetupFinished2(new BillingResponse(2, "Service unavailable"));
            delays.add(manager.retryDelayMs);
        }
        assertEquals(List.of(2000L, 4000L, 8000L, 16000L, 32000L, 64000L, 128000L, 256000L, 512000L, 900000L, 900000L, 900000L), delays);
        // The first retry connects after a second, and success resets the delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1000L, manager.retryDelayMs);
    }

    @Test
    public void purchaseFlowWithoutDetailsShowsTheAlert() {
        settleBilling();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The product details loaded during the settle are present, so the flow starts and no
        // dialog appears.
        BillingManager.getInstance().launchBillingFlow2(activity);
        assertNull(ShadowDialog.getLatestDialog());

        // With the details cleared, the manager falls back to the alert whose message text is
        // compared.
        BillingManager.getInstance().productDetails = null;
        BillingManager.getInstance().launchBillingFlow2(activity);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.billing_error_message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
