/*
 * Stand-in for Google Play Billing (the Play Store is absent here): a product of a purchase flow.
 */
package billingapi;

import params.ProductOfferHolder;

public final class ProductParams {
    public final ProductInfo product;
    public final String offerToken;

    public ProductParams(ProductOfferHolder holder) {
        this.product = (ProductInfo) holder.product;
        this.offerToken = (String) holder.offerToken;
    }
}
