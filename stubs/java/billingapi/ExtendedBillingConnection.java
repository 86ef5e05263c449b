/*
 * Stand-in for Google Play Billing (the Play Store is absent here): the billing client of the builds for other stores.
 */
package billingapi;

import android.content.Context;

import app.billing.BillingManager;
import purchases.PendingPurchasesConfig;

public final class ExtendedBillingConnection extends PlayBillingConnection {
    public ExtendedBillingConnection(PendingPurchasesConfig purchaseParams, Context context, BillingManager listener) {
        super(purchaseParams, context, listener);
    }

    public ExtendedBillingConnection(PendingPurchasesConfig purchaseParams, Context context) {
        super(purchaseParams, context);
    }
}
