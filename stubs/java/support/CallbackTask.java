/*
 * Stand-in for Google Play Billing (the Play Store is absent here): answers a query that timed out.
 */
package support;

import java.util.Collections;

import app.billing.ProductDetailsCallback;
import billingapi.BillingResponses;
import billingapi.PlayBillingConnection;

public final class CallbackTask implements Runnable {
    public final int operation;
    public final PlayBillingConnection client;
    public final ProductDetailsCallback callback;

    public CallbackTask(int operation, PlayBillingConnection client, ProductDetailsCallback callback) {
        this.operation = operation;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        client.logResponse(24, operation, BillingResponses.SERVICE_TIMEOUT);
        callback.onPurchasesResponse(BillingResponses.SERVICE_TIMEOUT, Collections.emptyList());
    }
}
