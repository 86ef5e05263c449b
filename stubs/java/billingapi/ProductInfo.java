/*
 * Stand-in for Google Play Billing (the Play Store is absent here): a product's details and its one-time offer.
 */
package billingapi;

import org.json.JSONObject;

import java.util.List;

public final class ProductInfo {
    public final String productId;
    public final JSONObject json;
    public final List<Offer> subscriptionOffers;
    private final Offer oneTimeOffer;

    public ProductInfo(String productId, JSONObject json, Offer oneTimeOffer) {
        this.productId = productId;
        this.json = json;
        this.subscriptionOffers = null;
        this.oneTimeOffer = oneTimeOffer;
    }

    public Offer getOneTimeOffer() {
        return oneTimeOffer;
    }

    public static final class Offer {
        public final String price;
        public final String offerToken;

        public Offer(String price, String offerToken) {
            this.price = price;
            this.offerToken = offerToken;
        }
    }
}
