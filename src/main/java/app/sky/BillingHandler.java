/*
 * Billing client callbacks that set the host's adsRemoved flag and launch the purchase flow for
 * the "removeads" product. A successful acknowledgement, or a purchase list that contains that id,
 * sets the flag to TRUE. A zero response code with no such purchase sets it to FALSE, and any
 * other code sets TRUE. A product details result picks the "removeads" entry and starts the
 * purchase flow on the host's activity.
 */
package app.sky;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.melvaro.starlight.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import billing.Client;
import billing.FlowParams;
import billing.ProductInfo;
import billing.ProductParams;
import billing.Result;
import builders.ParamsBuilder;
import kotlin.jvm.internal.Intrinsics;
import query.DetailsResponse;
import kotlinx.coroutines.flow.MutableStateFlow;
import billing.SkyObject;
import update.UpdateParams;

public final class BillingHandler {

    public final SkyObject host;

    public BillingHandler(SkyObject host) {
        this.host = host;
    }

    public void onAcknowledgeResult(Result it) {
        // Only a zero response code changes the flag; any other code leaves it as it was.
        if (it.responseCode == 0) {
            host.adsRemoved.setValue(Boolean.TRUE);
        }
    }

    public void onProductDetails(Result billingResult, DetailsResponse productDetailsResult) {
        List productDetailsList = (List) productDetailsResult.details;
        Iterator it = ((Iterable) productDetailsList).iterator();
        Object obj = null;
        // A linear scan for the first entry whose productId is exactly "removeads"; if none
        // matches, obj stays null and the method does nothing.
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (Intrinsics.areEqual(((ProductInfo) next).productId, "removeads")) {
                obj = next;
                break;
            }
        }
        ProductInfo productDetails = (ProductInfo) obj;
        if (productDetails != null) {
            ParamsBuilder builder = new ParamsBuilder(4);
            builder.product = productDetails;
            // The offer token is copied only when the product reports an offer and that offer's
            // token is non-null; otherwise the builder's offerToken is left untouched.
            if (productDetails.purchaseOffer() != null) {
                String str = productDetails.purchaseOffer().offerToken;
                if (str != null) {
                    builder.offerToken = str;
                }
            }
            List list = Collections.singletonList(new ProductParams(builder));
            ArrayList productDetailsList2 = new ArrayList(list);
            if (productDetailsList2.isEmpty()) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            int size = productDetailsList2.size();
            for (int i = 0; i < size; i++) {
                ProductParams p = (ProductParams) productDetailsList2.get(i);
                if (p == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
            }
            FlowParams params = new FlowParams();
            // True when the first product's JSON has a non-empty packageName; a missing key gives
            // optString an empty string, which counts as false.
            params.hasPackageName = !productDetailsList2.isEmpty() && !((ProductParams) productDetailsList2.get(0)).product.json.optString("packageName").isEmpty();
            boolean conflicting = (!TextUtils.isEmpty(null) || !TextUtils.isEmpty(null)) && !TextUtils.isEmpty(null);
            if (!conflicting) {
                params.updateParams = new UpdateParams();
                params.extras = new ArrayList<>();
                params.productParamsList = productDetailsList2;
                // The host supplies both the client and the activity; the activity field is cast
                // to MainActivity, so it must hold one.
                Object client = this.host.billingClient;
                MainActivity activity = (MainActivity) this.host.activity;
                ((Client) client).launchFlow(activity, params);
                return;
            }
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
    }

    public void onPurchasesUpdated(Result result, List purchases) {
        MutableStateFlow productDetails = this.host.adsRemoved;
        // Zero means the purchase query succeeded; any other code writes TRUE below, and then
        // AdInitListener does not load a banner.
        if (result.responseCode == 0) {
            Iterable iterable = (Iterable) purchases;
            // An empty Collection goes straight to FALSE; an iterable that is not a Collection is
            // always walked.
            if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    List list = new ArrayList();
                    // Ids come from the "productIds" array when it is present, else from the
                    // single "productId" string. For example, {"productIds":["removeads"]} gives
                    // [removeads] and sets TRUE, while {"productId":"other"} gives [other] and the
                    // loop moves on.
                    JSONObject jSONObject = purchase.c;
                    if (jSONObject.has("productIds")) {
                        JSONArray optJSONArray = jSONObject.optJSONArray("productIds");
                        if (optJSONArray != null) {
                            for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                                String strOptString = optJSONArray.optString(i2);
                                list.add(strOptString);
                            }
                        }
                    } else if (jSONObject.has("productId")) {
                        String strOptString2 = jSONObject.optString("productId");
                        list.add(strOptString2);
                    }
                    if (list.contains("removeads")) {
                        productDetails.setValue(Boolean.TRUE);
                        // The first matching purchase ends the method, so FALSE is never written
                        // after a TRUE in the same call.
                        return;
                    }
                }
            }
            // Reached when the list is empty or no purchase lists "removeads".
            productDetails.setValue(Boolean.FALSE);
        } else {
            productDetails.setValue(Boolean.TRUE);
        }
    }
}
