/*
 * Tracks whether ads are removed in a state flow, which the constructor collects on the main
 * dispatcher into the given collector, and talks to the store through a client. Purchases are
 * checked only once the connection answers with code 0. The buy flow starts with a product-details
 * query, and its replies go to the handler.
 */
package billing;

import com.android.billingclient.api.Purchase;
import com.melvaro.starlight.MainActivity;

import java.util.List;

import app.sky.BillingHandler;
import handlers.GlyphMetrics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

// The purchase manager: whether ads are removed (null until the store answers) and the
// "removeads" purchase. The store's answers go to BillingHandler.
public final class SkyObject {

    public final MainActivity activity;
    public final Client billingClient;
    /**
     * Starts as null, which the collector skips, so nothing is applied before a real answer.
     */
    public final MutableStateFlow<Boolean> adsRemoved = StateFlowKt.MutableStateFlow(null);
    public final BillingHandler handler = new BillingHandler(this);
    private boolean connected;

    public SkyObject(MainActivity activity, GlyphMetrics collector) {
        this.activity = activity;
        this.billingClient = new Client(activity, this::onPurchasesUpdated);
        // Each state is applied on the main thread.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, completion) -> adsRemoved.collect(collector, completion));
        billingClient.connect(result -> {
            // Any other code leaves connected false, so checkPurchases does nothing.
            if (result.responseCode == 0) {
                connected = true;
                checkPurchases();
            }
        });
    }

    // Before the connection has answered OK the store is not asked: the connect answer checks.
    public void checkPurchases() {
        if (connected) billingClient.queryPurchases(handler::onPurchasesUpdated);
    }

    public void buyRemoveAds() {
        billingClient.queryProductDetails("removeads", handler::onProductDetails);
    }

    // Purchases made in the flow: acknowledge each one, which removes the ads. A cancelled or
    // failed flow leaves the state as it was.
    private void onPurchasesUpdated(Result result, List<Purchase> purchases) {
        // Only code 0 with a list is handled. Each purchase is acknowledged separately, and each
        // result goes to the handler.
        if (result.responseCode != 0 || purchases == null) return;
        for (Purchase purchase : purchases) {
            billingClient.acknowledge(purchase, handler::onAcknowledgeResult);
        }
    }
}
