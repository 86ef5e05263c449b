/*
 * Stand-in for Google Play Billing (the Play Store is absent here): the results it gives, with the Play Billing codes.
 */
package billingapi;

public final class BillingResponses {
    public static final BillingResponse OK = new BillingResponse(0, "");
    public static final BillingResponse USER_CANCELED = new BillingResponse(1, "The user canceled the purchase flow.");
    public static final BillingResponse NOT_READY = new BillingResponse(-1, "Service connection is disconnected.");
    public static final BillingResponse SERVICE_TIMEOUT = new BillingResponse(-3, "Timeout communicating with service.");
    public static final BillingResponse ERROR = new BillingResponse(6, "An internal error occurred.");
    public static final BillingResponse INVALID_PRODUCT_TYPE = new BillingResponse(5, "Invalid product type.");
}
