/*
 * Stand-in for Google Play Billing (the Play Store is absent here): a result code and its message.
 */
package billingapi;

public final class BillingResponse {
    public final int responseCode;
    public final String debugMessage;

    public BillingResponse(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
