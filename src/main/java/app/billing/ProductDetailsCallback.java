/*
 * Receives the results of the product-details and purchases queries that BillingManager starts,
 * and hands them back to that manager. Details whose id matches the product id resource go into
 * owner.productDetails, which launchBillingFlow2 needs. Purchase results go to onPurchasesUpdated
 * with notifyWhenNone set to true.
 */
package app.billing;

import app.maps.overlay.ErrorLogger;

import billingapi.BillingResponse;
import billingapi.ProductInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProductDetailsCallback {
   public final BillingManager owner;

   public ProductDetailsCallback(BillingManager owner) {
      this.owner = owner;
   }

   /**
    * On code 0, every entry is scanned and the last matching entry is kept. An empty list and a
    * non-zero code are both only logged, and they leave the owner's productDetails unchanged.
    */
   public void onProductDetailsResponse(BillingResponse response, ArrayList detailsList) {
      if (response.responseCode == 0) {
         if (detailsList.isEmpty()) {
            ErrorLogger.getInstance().logMessage("Error in queryProductDetailsAsync(): Found empty productDetailsList!");
         } else {
            Iterator iterator = detailsList.iterator();

            while(iterator.hasNext()) {
               ProductInfo details = (ProductInfo)iterator.next();
               String productId = details.productId;
               BillingManager owner = this.owner;
               if (productId.equals(owner.context.getString(2132017407))) {
                  owner.productDetails = details;
               }
            }
         }
      } else {
         ErrorLogger logger = ErrorLogger.getInstance();
         StringBuilder message = new StringBuilder();
         message.append("Error in queryProductDetailsAsync() / response code: ");
         message.append(response.responseCode);
         message.append(" / message: ");
         message.append(response.debugMessage);
         logger.logMessage(message.toString());
      }
   }

   /**
    * Passing true means that a successful result with no matching purchase drops the manager back
    * to mode 1.
    */
   public void onPurchasesResponse(BillingResponse response, List purchases) {
      this.owner.onPurchasesUpdated(response, purchases, true);
   }
}
