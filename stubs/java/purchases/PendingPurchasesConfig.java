/*
 * Stand-in for Google Play Billing (the Play Store is absent here): how pending purchases are handled.
 */
package purchases;

public final class PendingPurchasesConfig {
    public final int flags;

    public PendingPurchasesConfig(int flags) {
        this.flags = flags;
    }
}
