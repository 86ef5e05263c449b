/*
 * Keeps the app's purchase mode and runs a one-time in-app purchase through a billing connection.
 * The constructor reads the saved mode, builds the connection with this manager as its purchase
 * listener and starts connecting. When setup succeeds, onBillingSetupFinished2 queries the product
 * details, which ProductDetailsCallback stores in productDetails, and then queries existing
 * purchases. Purchase results are posted to the main thread as a BillingTask, which calls
 * updateBillingMode to save the mode and notify the registered listeners. launchBillingFlow2 needs
 * productDetails to be set first, and a failed setup schedules a reconnect with a growing delay.
 */
package app.billing;

import app.analytics.Analytics;

import app.maps.overlay.AppUtils;
import app.maps.overlay.ErrorLogger;
import app.places.LocationTracker;

import billingapi.BillingResponse;
import billingapi.BillingResponses;
import billingapi.ExtendedBillingConnection;
import billingapi.FlowParams;
import billingapi.ParamsValidator;
import billingapi.PlayBillingConnection;
import billingapi.ProductDetailsQuery;
import billingapi.ProductInfo;
import billingapi.ProductParams;
import billingapi.ProductQuery;
import billingapi.ProductQueryBuilder;
import billingapi.PurchasesQueryTask;

import billingsetup.ClientBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import collect.FixedList;
import collect.FixedListIterator;
import collect.ListFactory;

import android.util.Log;

import features.FeatureList;

import flowconfig.UpdateParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import params.ProductOfferHolder;

import app.prefs.PreferenceHelper;

import purchases.PendingPurchasesConfig;

import runnables.DeferredTask;

import support.CallbackTask;

import util.CategoryIndex;

public final class BillingManager {
   /**
    * Shared instance returned by getInstance, which throws while this is still null.
    */
   public static BillingManager instance;
   public final PlayBillingConnection billingClient;
   /**
    * Current mode. A value of 1 makes isFeatureLocked lock the features in
    * FeatureList.proFeatures, and 2 is set when BillingTask finds a matching purchase.
    */
   public int billingMode;
   /**
    * Set to true only after a successful setup; queryPurchases does nothing while this is false.
    */
   public boolean connected;
   public final Context context;
   /**
    * BillingListener objects that updateBillingMode notifies when the mode actually changes.
    */
   public final ArrayList pendingListeners;
   /**
    * Stays null until ProductDetailsCallback receives details whose id matches the product id
    * resource. While it is null, launchBillingFlow2 only shows an alert.
    */
   public ProductInfo productDetails;
   /**
    * Delay before the next reconnect attempt. It starts at 1000 ms, retryConnection doubles it up
    * to 900000 ms, and a successful setup resets it to 1000.
    */
   public long retryDelayMs;

   public BillingManager(Context context) {
      this.retryDelayMs = 1000L;
      this.connected = false;
      this.pendingListeners = new ArrayList();
      this.context = context;
      // When there is no saved mode, the default index is 1 if a separate boolean preference is
      // true and 0 if it is not.
      int storedMode = PreferenceHelper.getPreferences(context).getInt(context.getString(2132017194), context.getSharedPreferences(PreferenceHelper.getPreferencesName(context), 0).getBoolean(context.getString(2132017414), false) ? 1 : 0);
      // The saved int is an index into CategoryIndex.values(2), the value that updateBillingMode
      // writes with CategoryIndex.ordinal. An index past the end of that array falls back to mode
      // 1.
      this.billingMode = storedMode < CategoryIndex.values(2).length ? CategoryIndex.values(2)[storedMode] : 1;
      ClientBuilder builder = new ClientBuilder(context);
      builder.purchaseParams = new PendingPurchasesConfig(8);
      builder.listener = this;
      if ((BillingManager)builder.listener == null) {
         throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
      }

      if ((PendingPurchasesConfig)builder.purchaseParams == null) {
         throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
      }

      ((PendingPurchasesConfig)builder.purchaseParams).getClass();
      PlayBillingConnection client;
      if ((BillingManager)builder.listener != null) {
         PendingPurchasesConfig purchaseParams = (PendingPurchasesConfig)builder.purchaseParams;
         BillingManager listener = (BillingManager)builder.listener;
         // isExtended chooses the connection class; both constructors receive the same
         // pending-purchases config and this manager as listener.
         if (builder.isExtended()) {
            client = new ExtendedBillingConnection(purchaseParams, context, listener);
         } else {
            client = new PlayBillingConnection(purchaseParams, context, listener);
         }
      } else {
         PendingPurchasesConfig purchaseParams = (PendingPurchasesConfig)builder.purchaseParams;
         if (builder.isExtended()) {
            client = new ExtendedBillingConnection(purchaseParams, context);
         } else {
            client = new PlayBillingConnection(purchaseParams, context);
         }
      }

      this.billingClient = client;
      // Connecting starts inside the constructor, so billingClient is usable as soon as the object
      // exists, even before setup completes.
      this.billingClient.startConnection(this);
   }

   public static BillingManager getInstance() {
      BillingManager current = instance;
      if (current != null) {
         return current;
      } else {
         throw new IllegalArgumentException("BillingManager.initInstance() must be called before BillingManager.getInstance()");
      }
   }

   public final void addListener(BillingListener listener) {
      this.pendingListeners.add(listener);
   }

   /**
    * A device with the watch system feature always reports mode 2, so isFeatureLocked is false for
    * every feature there; any other device returns the stored mode.
    */
   public final int getBillingMode() {
      if (!this.context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
         LocationTracker.getInstance().getClass();
         return this.billingMode;
      }
      return 2;
   }

   /**
    * Example: with mode 2, or with a feature not in proFeatures, the result is false. Only mode 1
    * combined with a listed feature gives true.
    */
   public final boolean isFeatureLocked(int feature) {
      return this.getBillingMode() == 1 && FeatureList.proFeatures.contains(feature);
   }

   /**
    * Builds flow parameters for the single stored product and launches the purchase UI on the
    * given activity. A non-zero response code shows an alert and logs the code together with the
    * debug message.
    */
   public final void launchBillingFlow2(Activity activity) {
      Analytics.getInstance().logEvent("launch_billing_flow");
      ProductInfo details = this.productDetails;
      if (details != null) {
         ProductOfferHolder offer = new ProductOfferHolder(21, false);
         offer.product = details;
         // The token of the one-time offer is copied only when both the offer and its token exist.
         // A product that has subscription offers but no token throws a NullPointerException
         // below.
         if (details.getOneTimeOffer() != null) {
            details.getOneTimeOffer().getClass();
            String offerToken = details.getOneTimeOffer().offerToken;
            if (offerToken != null) {
               offer.offerToken = offerToken;
            }
         }

         ProductInfo product = (ProductInfo)offer.product;
         if (product == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
         }

         if (product.subscriptionOffers != null && (String)offer.offerToken == null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
         }

         // The product is wrapped in a one-element list, and ParamsValidator then checks each
         // entry.
         FixedList productParams = ListFactory.of(new ProductParams(offer));
         ArrayList paramsList = new ArrayList(productParams);
         boolean empty = paramsList.isEmpty();
         if (empty) {
            throw new IllegalArgumentException("Details of the products must be provided.");
         }

         paramsList.forEach(new ParamsValidator());
         FlowParams flowParams = new FlowParams();
         // packageNameSet is true when the first product's JSON carries a non-empty "packageName".
         flowParams.packageNameSet = !empty && !((ProductParams)paramsList.get(0)).product.json.optString("packageName").isEmpty();
         int hasOldPurchase = TextUtils.isEmpty((CharSequence)null) && TextUtils.isEmpty((CharSequence)null) ? 0 : 1;
         boolean noExternalTransaction = TextUtils.isEmpty((CharSequence)null);
         if (hasOldPurchase != 0 && !noExternalTransaction) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
         }

         flowParams.updateParams = new UpdateParams();
         flowParams.extraItems = new ArrayList();
         flowParams.productParamsList = new ArrayList(paramsList);
         // A responseCode of 0 means success; any other value takes the alert-and-log path.
         BillingResponse result = this.billingClient.launchFlow(activity, flowParams);
         if (result.responseCode != 0) {
            AppUtils.showAlert(activity, 2132017370, 2132017378);
            ErrorLogger logger = ErrorLogger.getInstance();
            StringBuilder message = new StringBuilder();
            message.append("Error in launchBillingFlow() / response code: ");
            message.append(result.responseCode);
            message.append(" / message: ");
            message.append(result.debugMessage);
            logger.logMessage(message.toString());
         }

         return;
      } else {
         AppUtils.showAlert(activity, 2132017370, 2132017378);
         ErrorLogger.getInstance().logMessage("Error in launchBillingFlow() / PRO version product details not yet fetched!");
      }
   }

   /**
    * On response code 0, this resets the backoff, marks the manager connected, requests details
    * for one "inapp" product whose id comes from a string resource, and then queries purchases.
    * Any other code logs the result and schedules a reconnect.
    */
   public final void onBillingSetupFinished2(BillingResponse result) {
      if (result.responseCode == 0) {
         this.retryDelayMs = 1000L;
         this.connected = true;
         ProductQueryBuilder queryBuilder = new ProductQueryBuilder();
         String productId = queryBuilder.productId = this.context.getString(2132017407);
         queryBuilder.productType = "inapp";
         if (productId == null) {
            throw new IllegalArgumentException("Product id must be provided.");
         }

         FixedList products = ListFactory.of(new ProductQuery(queryBuilder));
         ProductDetailsQuery query = new ProductDetailsQuery();
         if (products == null || products.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
         }

         // Product types are collected into a set that leaves out "play_pass_subs". More than one
         // distinct type is rejected.
         HashSet productTypes = new HashSet();
         FixedListIterator iterator = products.listIterator(0);

         while(iterator.hasNext()) {
            ProductQuery product = (ProductQuery)iterator.next();
            if (!"play_pass_subs".equals(product.productType)) {
               productTypes.add(product.productType);
            }
         }

         if (productTypes.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
         }

         if ((query.productList = new ArrayList(products)) == null) {
            throw new IllegalArgumentException("Product list must be set to a non empty list.");
         }

         // A fresh query object carries the product list. ProductDetailsCallback stores the
         // matching details on this manager.
         ProductDetailsQuery detailsQuery = new ProductDetailsQuery();
         detailsQuery.productList = query.productList;
         ProductDetailsCallback callback = new ProductDetailsCallback(this);
         this.billingClient.queryProductDetails(detailsQuery, callback);
         // Purchases are queried straight away, without waiting for the details response.
         this.queryPurchases();
         return;
      }

      ErrorLogger logger = ErrorLogger.getInstance();
      StringBuilder message = new StringBuilder();
      message.append("onBillingSetupFinished() / response code: ");
      message.append(result.responseCode);
      message.append(" / message: ");
      message.append(result.debugMessage);
      logger.logMessage(message.toString());
      this.retryConnection();
   }

   /**
    * Posting to the main looper makes purchase handling and listener notifications run on the main
    * thread. When notifyWhenNone is true, BillingTask resets the mode to 1 if no matching purchase
    * is found.
    */
   public final void onPurchasesUpdated(BillingResponse result, List purchases, boolean notifyWhenNone) {
      (new Handler(Looper.getMainLooper())).post(new BillingTask(0, this, result, purchases, notifyWhenNone));
   }

   /**
    * Does nothing until connected. Every early exit hands the callback the failure response and an
    * empty list, through the same path a real result takes.
    */
   public final void queryPurchases() {
      if (this.connected) {
         ProductDetailsCallback callback = new ProductDetailsCallback(this);
         PlayBillingConnection client = this.billingClient;
         client.getClass();
         // If the client is not ready, the callback gets BillingResponses.NOT_READY.
         if (!client.isReady()) {
            BillingResponse notReady = BillingResponses.NOT_READY;
            client.logResponse(2, 9, notReady);
            List emptyList = Collections.emptyList();
            callback.onPurchasesResponse(notReady, emptyList);
            return;
         }

         if (TextUtils.isEmpty("inapp")) {
            Log.w("BillingClient", "Please provide a valid product type.");
            BillingResponse invalidType = BillingResponses.INVALID_PRODUCT_TYPE;
            client.logResponse(50, 9, invalidType);
            List emptyList = Collections.emptyList();
            callback.onPurchasesResponse(invalidType, emptyList);
            return;
         }

         // The purchases query runs on the client's executor with a 30000 ms (30 s) limit, and
         // CallbackTask is the action taken on timeout. A null return is treated as failure and
         // reports the client's failure result.
         if (PlayBillingConnection.runWithTimeout(new PurchasesQueryTask(0, client, callback), 30000L, new CallbackTask(9, client, callback), client.getResultHandler(), client.getExecutor()) == null) {
            BillingResponse failure = client.getFailureResult();
            client.logResponse(25, 9, failure);
            List emptyList = Collections.emptyList();
            callback.onPurchasesResponse(failure, emptyList);
         }

      }
   }

   public final void removeListener(BillingListener listener) {
      this.pendingListeners.remove(listener);
   }

   /**
    * Example: successive failures wait 1000, 2000, 4000 … 512000 ms. The next doubling gives
    * 1024000, which the cap cuts to 900000, and every later retry uses 900000.
    */
   public final void retryConnection() {
      (new Handler(Looper.getMainLooper())).postDelayed(new DeferredTask(this, 1), this.retryDelayMs);
      this.retryDelayMs = Math.min(this.retryDelayMs * 2L, 900000L);
   }

   /**
    * The mode is always stored and saved, but listeners and analytics run only when it differs
    * from the previous value. The state argument is passed on to listeners; BillingTask passes 2
    * for an unacknowledged purchase, which logs the purchase event.
    */
   public final void updateBillingMode(int mode, int state) {
      boolean changed;
      if (this.billingMode != mode) {
         changed = true;
      } else {
         changed = false;
      }

      this.billingMode = mode;
      Context context = this.context;
      SharedPreferences.Editor editor = PreferenceHelper.getPreferences(context).edit();
      editor.putInt(context.getString(2132017194), CategoryIndex.ordinal(mode));
      // apply() writes the preference asynchronously, so this call does not block the caller.
      editor.apply();
      if (changed) {
         ArrayList listeners = this.pendingListeners;
         int size = listeners.size();
         for (int index = 0; index < size; index++) {
            ((BillingListener)listeners.get(index)).onBillingModeChanged(state);
         }

         if (state == 2) {
            Analytics.getInstance().logEvent("purchased_pro_version");
            // The second event is logged only when the support progress is exactly 100.
            if (AppUtils.getSupportProgressPercent(context) == 100) {
               Analytics.getInstance().logEvent("all_support_tasks_completed");
            }
         }
      }

   }
}
