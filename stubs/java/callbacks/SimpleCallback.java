/*
 * Stand-in for Google Play Billing (the Play Store is absent here): the answer to an acknowledgement, logged when it failed.
 */
package callbacks;

import android.util.Log;

import billingapi.BillingResponse;

public final class SimpleCallback {
    public final int operation;

    public SimpleCallback(int operation) {
        this.operation = operation;
    }

    public void onResponse(BillingResponse response) {
        if (response.responseCode != 0) {
            Log.w("BillingClient", "operation " + operation + " failed: " + response.debugMessage);
        }
    }
}
