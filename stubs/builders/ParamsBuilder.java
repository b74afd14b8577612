// Plain stand-in of the store's billing service for running under Robolectric.
package builders;

import billing.ProductInfo;

public class ParamsBuilder {
    public ProductInfo product;
    public String offerToken;

    public ParamsBuilder(int kind) {
    }
}
