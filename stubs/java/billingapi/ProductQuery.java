/*
 * Stand-in for Google Play Billing (the Play Store is absent here): a product to ask for.
 */
package billingapi;

public final class ProductQuery {
    public final String productId;
    public final String productType;

    public ProductQuery(ProductQueryBuilder builder) {
        this.productId = builder.productId;
        this.productType = builder.productType;
    }
}
