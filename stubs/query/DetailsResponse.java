// Plain stand-in of the store's billing service for running under Robolectric.
package query;

import java.util.List;

import billing.ProductInfo;

public class DetailsResponse {
    public final List<ProductInfo> details;

    public DetailsResponse(List<ProductInfo> details) {
        this.details = details;
    }
}
