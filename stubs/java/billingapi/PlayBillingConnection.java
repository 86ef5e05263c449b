/*
 * Stand-in for Google Play Billing (the Play Store is absent here): the billing client. Setup succeeds, the details of any asked product come back, the store holds no purchase until a test adds one to purchases, and a purchase flow ends with nothing bought: it answers unpaid. Each answer comes on the main looper.
 */
package billingapi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.billing.BillingManager;
import app.billing.ProductDetailsCallback;
import callbacks.SimpleCallback;
import params.TokenHolder;
import purchases.PendingPurchasesConfig;

public class PlayBillingConnection {
    // The store's purchases of this user: only a test's own call adds one
    public static final List<Purchase> purchases = new ArrayList<>();
    public final PendingPurchasesConfig purchaseParams;
    public final Context context;
    public final BillingManager listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean ready;

    public PlayBillingConnection(PendingPurchasesConfig purchaseParams, Context context, BillingManager listener) {
        this.purchaseParams = purchaseParams;
        this.context = context;
        this.listener = listener;
    }

    public PlayBillingConnection(PendingPurchasesConfig purchaseParams, Context context) {
        this(purchaseParams, context, null);
    }

    public void startConnection(BillingManager callback) {
        handler.post(() -> {
            ready = true;
            callback.onBillingSetupFinished2(BillingResponses.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetails(ProductDetailsQuery query, ProductDetailsCallback callback) {
        ArrayList<ProductInfo> details = new ArrayList<>();
        for (Object item : query.productList) {
            ProductQuery product = (ProductQuery) item;
            try {
                JSONObject json = new JSONObject().put("productId", product.productId).put("type", product.productType);
                details.add(new ProductInfo(product.productId, json, new ProductInfo.Offer("2,99\u00a0€", "offer-" + product.productId)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        handler.post(() -> callback.onProductDetailsResponse(BillingResponses.OK, details));
    }

    // The flow is shown and the user leaves it without buying
    public BillingResponse launchFlow(Activity activity, FlowParams params) {
        if (!ready) {
            return BillingResponses.NOT_READY;
        }
        handler.post(() -> listener.onPurchasesUpdated(BillingResponses.USER_CANCELED, null, false));
        return BillingResponses.OK;
    }

    public void acknowledgePurchase(TokenHolder params, SimpleCallback callback) {
        for (Purchase purchase : purchases) {
            if (params.token.equals(purchase.c.optString("purchaseToken"))) {
                try {
                    purchase.c.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        handler.post(() -> callback.onResponse(BillingResponses.OK));
    }

    public void logResponse(int reason, int operation, BillingResponse response) {
        Log.d("BillingClient", "operation " + operation + " reason " + reason + ": " + response.responseCode);
    }

    public Handler getResultHandler() {
        return handler;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    // What a query that could not be started answers
    public BillingResponse getFailureResult() {
        return ready ? BillingResponses.ERROR : BillingResponses.NOT_READY;
    }

    // Runs the task on the executor; if it hasn't ended after the timeout, it is cancelled and the
    // timeout task runs instead. null when the task can't be started.
    public static Future<?> runWithTimeout(Callable<?> task, long timeoutMs, Runnable onTimeout, Handler handler, ExecutorService executor) {
        try {
            Future<?> future = executor.submit(task);
            handler.postDelayed(() -> {
                if (!future.isDone() && future.cancel(true)) {
                    onTimeout.run();
                }
            }, timeoutMs);
            return future;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
