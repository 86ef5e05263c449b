/*
 * A Runnable that holds three untyped arguments and a flag, and picks its job by kind. Kind 0 is
 * posted by BillingManager.onPurchasesUpdated: it looks for a purchase that matches either of two
 * product-id strings, switches the manager to mode 2 and acknowledges the purchase if needed. Any
 * other kind writes a non-fatal crash event to disk through a DiskWorker. The arguments must have
 * the types that the chosen kind casts them to.
 */
package app.billing;

import app.maps.overlay.ErrorLogger;

import billingapi.BillingResponse;
import billingapi.PlayBillingConnection;

import android.content.Context;
import android.util.Log;

import callbacks.SimpleCallback;

import com.android.billingclient.api.Purchase;

import crashmodel.CrashEvent;

import crashreport.DiskWorker;
import crashreport.EventPersistence;

import crashsession.SessionInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import params.TokenHolder;

public final class BillingTask implements Runnable {
   /**
    * For kind 0 the arguments are the manager, the response and the purchase list; for any other
    * kind they are the disk worker, the event and the session.
    */
   public final Object arg1;
   public final Object arg2;
   public final Object arg3;
   public final int kind;
   /**
    * For kind 0, a true flag resets the mode to 1 when nothing matches; for any other kind it is
    * passed to persistEvent.
    */
   public final boolean flag;

   public BillingTask(int kind, Object arg1, Object arg2, Object arg3, boolean flag) {
      this.kind = kind;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.arg3 = arg3;
      this.flag = flag;
   }

   @Override
   public final void run() {
      switch(this.kind){
         case 0:
            BillingManager manager = (BillingManager)this.arg1;
            BillingResponse response = (BillingResponse)this.arg2;
            List purchases = (List)this.arg3;
            Context context = manager.context;
            // A non-zero code is only logged, and the mode stays as it is even when the flag is
            // set.
            if (response.responseCode != 0) {
               ErrorLogger logger = ErrorLogger.getInstance();
               StringBuilder message = new StringBuilder();
               message.append("Error in handlePurchases() / response code: ");
               message.append(response.responseCode);
               message.append(" / message: ");
               message.append(response.debugMessage);
               logger.logMessage(message.toString());
            } else {
               boolean found = false;
               Iterator iterator;
               // A null list is treated as empty, so with the flag set the mode becomes 1.
               if (purchases != null) {
                  iterator = purchases.iterator();
               } else {
                  iterator = Collections.emptyIterator();
               }

               while(true) {
                  if (!iterator.hasNext()) {
                     // Reached only when the list runs out without a match, because a match breaks
                     // out of the loop first.
                     if (this.flag && !found) {
                        manager.updateBillingMode(1, 1);
                     }
                     break;
                  }

                  Purchase purchase = (Purchase)iterator.next();
                  JSONObject stateJson = purchase.c;
                  // A purchase with purchaseState 4 is skipped, and a missing key counts as 1. A
                  // purchase matches when its product list contains either of the two resource
                  // ids, and the first match ends the scan.
                  if (stateJson.optInt("purchaseState", 1) != 4 && (purchase.a().contains(context.getString(2132017407)) || purchase.a().contains(context.getString(2132017408)))) {
                     JSONObject purchaseJson = purchase.c;
                     // A missing "acknowledged" key counts as acknowledged and gives state 1. An
                     // unacknowledged purchase gives state 2 and is then acknowledged below.
                     manager.updateBillingMode(2, purchaseJson.optBoolean("acknowledged", true) ? 1 : 2);
                     found = true;
                     if (!purchaseJson.optBoolean("acknowledged", true)) {
                        PlayBillingConnection client = manager.billingClient;
                        // The token is read from "token" first, with "purchaseToken" as the
                        // fallback.
                        String token = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                        if (token == null) {
                           throw new IllegalArgumentException("Purchase token must be set");
                        }

                        TokenHolder acknowledgeParams = new TokenHolder(1);
                        acknowledgeParams.token = token;
                        client.acknowledgePurchase(acknowledgeParams, new SimpleCallback(7));
                     }
                     break;
                  }
               }
            }

            return;
         default:
            DiskWorker worker = (DiskWorker)this.arg1;
            CrashEvent event = (CrashEvent)this.arg2;
            SessionInfo session = (SessionInfo)this.arg3;
            boolean flag = this.flag;
            worker.getClass();
            // The debug line is written only when the tag is loggable at level 3 (DEBUG).
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
               Log.d("FirebaseCrashlytics", "disk worker: log non-fatal event to persistence", (Throwable)null);
            }

            ((EventPersistence)worker.persistence).persistEvent(event, session.sessionId, flag);
      }
   }
}
