// Plain stand-in of the store's billing service for running under Robolectric.
package billing;

import java.util.Collections;

import org.json.JSONObject;

public class ProductInfo {
    public final String productId;
    public final JSONObject json;

    public ProductInfo(String productId) {
        this.productId = productId;
        this.json = new JSONObject(Collections.singletonMap("productId", productId));
    }

    /**
     * The token is always "offer-" plus the id, unlike the store's opaque tokens.
     */
    public Offer purchaseOffer() {
        return new Offer("offer-" + productId);
    }

    public static class Offer {
        public final String offerToken;

        public Offer(String offerToken) {
            this.offerToken = offerToken;
        }
    }
}
