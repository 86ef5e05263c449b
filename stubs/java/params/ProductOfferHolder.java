/*
 * Stand-in for Google Play Billing (the Play Store is absent here): a product with its chosen offer.
 */
package params;

public final class ProductOfferHolder {
    public final int kind;
    public final boolean personalized;
    public Object product;
    public Object offerToken;

    public ProductOfferHolder(int kind, boolean personalized) {
        this.kind = kind;
        this.personalized = personalized;
    }
}
