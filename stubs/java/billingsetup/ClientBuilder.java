/*
 * Stand-in for Google Play Billing (the Play Store is absent here): what a billing client is made with.
 */
package billingsetup;

import android.content.Context;

public final class ClientBuilder {
    public final Context context;
    public Object purchaseParams;
    public Object listener;

    public ClientBuilder(Context context) {
        this.context = context;
    }

    // The extended client serves other stores' builds; the Play Store build has none
    public boolean isExtended() {
        return false;
    }
}
