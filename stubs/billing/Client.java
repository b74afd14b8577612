// Plain stand-in of the store's billing service for running under Robolectric (nothing is bought unless a test calls markPurchased).
// It answers as the service does: a purchase query before connect has answered gets SERVICE_DISCONNECTED (-1) and no purchases,
// a flow that ends with nothing bought USER_CANCELED (1) and no purchases, a bought product OK with its purchase.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import query.DetailsResponse;

public class Client {
    public interface PurchasesListener { void onPurchases(Result result, List<Purchase> purchases); }
    public interface DetailsListener { void onDetails(Result result, DetailsResponse response); }
    public interface ResultListener { void onResult(Result result); }

    private final PurchasesListener updatedListener;
    private final Set<String> bought = new LinkedHashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    /**
     * The context is ignored; nothing counts as bought until a test calls markPurchased.
     */
    public Client(Context context, PurchasesListener updatedListener) {
        this.updatedListener = updatedListener;
    }

    // All answers come later on the main thread, as the real service's do, but for a purchase query before the connection,
    // which has nothing to wait for and is answered at once.
    public void connect(ResultListener listener) {
        // Always connects with OK after one turn of the looper; unlike the real service, it never
        // fails or drops the connection.
        main.post(() -> {
            connected = true;
            listener.onResult(new Result(0));
        });
    }

    public void queryPurchases(PurchasesListener listener) {
        if (!connected) {
            listener.onPurchases(new Result(-1), new ArrayList<>());
            return;
        }
        List<Purchase> purchases = purchases(bought);
        main.post(() -> listener.onPurchases(new Result(0), purchases));
    }

    public void queryProductDetails(String productId, DetailsListener listener) {
        List<ProductInfo> details = new ArrayList<>();
        // Only "removeads" has details here; any other id gets an empty list.
        if ("removeads".equals(productId)) details.add(new ProductInfo(productId));
        main.post(() -> listener.onDetails(new Result(0), new DetailsResponse(details)));
    }

    // The user leaves the flow; only products marked bought come back as purchases.
    public Result launchFlow(Activity activity, FlowParams params) {
        Set<String> ids = new LinkedHashSet<>();
        for (Object p : params.productParamsList) {
            String id = ((ProductParams) p).product.productId;
            if (bought.contains(id)) ids.add(id);
        }
        List<Purchase> purchases = purchases(ids);
        Result result = new Result(purchases.isEmpty() ? 1 : 0);
        main.post(() -> updatedListener.onPurchases(result, purchases));
        return new Result(0);
    }

    /**
     * Ignores the purchase and always answers OK.
     */
    public void acknowledge(Purchase purchase, ResultListener listener) {
        main.post(() -> listener.onResult(new Result(0)));
    }

    // For tests only: from now on the store reports productId as bought.
    public void markPurchased(String productId) {
        bought.add(productId);
    }

    private static List<Purchase> purchases(Set<String> ids) {
        List<Purchase> list = new ArrayList<>();
        for (String id : ids) list.add(new Purchase(new JSONObject(Collections.singletonMap("productId", id))));
        return list;
    }
}
