/*
 * Stand-in for Google Play Billing (the Play Store is absent here): the query of the user's purchases, answered on the client's result handler.
 */
package billingapi;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.billing.ProductDetailsCallback;

public final class PurchasesQueryTask implements Callable<Void> {
    public final int kind;
    public final PlayBillingConnection client;
    public final ProductDetailsCallback callback;

    public PurchasesQueryTask(int kind, PlayBillingConnection client, ProductDetailsCallback callback) {
        this.kind = kind;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public Void call() {
        ArrayList<Object> found = new ArrayList<>(PlayBillingConnection.purchases);
        client.getResultHandler().post(() -> callback.onPurchasesResponse(BillingResponses.OK, found));
        return null;
    }
}
