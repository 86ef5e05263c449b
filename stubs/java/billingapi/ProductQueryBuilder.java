/*
 * Stand-in for Google Play Billing (the Play Store is absent here): the id and type of a product to ask for.
 */
package billingapi;

public final class ProductQueryBuilder {
    public String productId;
    public String productType;
}
