// Plain stand-in of the store's billing service for running under Robolectric.
package billing;

import builders.ParamsBuilder;

public class ProductParams {
    public final ProductInfo product;
    public final String offerToken;

    public ProductParams(ParamsBuilder builder) {
        this.product = builder.product;
        this.offerToken = builder.offerToken;
    }
}
