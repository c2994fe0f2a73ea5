/*
 * Receives Amazon in-app purchasing callbacks and hands their results to AmazonPurchaseWrapper's
 * static methods: the user ID, or null when the lookup fails; the item data; and bought or failed
 * items. Purchase-update responses come in pages. Each successful page reports its receipts as
 * bought, and when more remain the observer asks for the next page from the returned offset, so it
 * drives that loop itself. Revoked SKUs are only logged.
 */
package com.obvilor.iap;

import android.content.Context;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Set;

public class AmazonPurchasingObserver extends BasePurchasingObserver {
   private static final String TAG = "AmazonPurchasingObserver";
   
   public AmazonPurchasingObserver(final Context ctx) {
      super(ctx);
   }

   @Override
   public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
      Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
      Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
      Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

      // On any other status the wrapper gets null, so an earlier user is not kept.
      if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
         final String userId = getUserIdResponse.getUserId();
         AmazonPurchaseWrapper.setUser(userId);
      } else {
         Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
         AmazonPurchaseWrapper.setUser(null);
      }
   }

   @Override
   public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
      Log.v(TAG, "onItemDataResponse recieved");
      Log.v(TAG, "ItemDataRequestStatus " + itemDataResponse.getItemDataRequestStatus());
      Log.v(TAG, "ItemDataRequestId " + itemDataResponse.getRequestId());
      Log.v(TAG, itemDataResponse.toString());
      String unavailable = "Unavailable SKU: ";
      // Both success statuses go on to store the item data, and with unavailable SKUs those SKUs
      // are logged first. FAILED and any other status return without touching the wrapper's items.
      switch (itemDataResponse.getItemDataRequestStatus()) {
         case SUCCESSFUL:
            break;
         case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
            final Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();
            for (final String s : unavailableSkus) {
               Log.v(TAG, unavailable + s);
            }
            break;
         case FAILED:
         default:
            return;
      }
      AmazonPurchaseWrapper.setAvailableItems(itemDataResponse.getItemData());

   }

   @Override
   public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
      Log.v(TAG, "onPurchaseResponse recieved");
      Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
      String failedItem = null;

      final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
      switch (status) {
         case SUCCESSFUL:
            final Receipt receipt = purchaseResponse.getReceipt();
            // Despite its name, failedItem holds the purchased SKU here and is passed to
            // itemBought.
            failedItem = receipt.getSku();

            final String ItemType = receipt.getItemType();
            AmazonPurchaseWrapper.itemBought(failedItem, ItemType);
            break;
         // An invalid SKU is only logged, and the wrapper is not told.
         case INVALID_SKU:
            Log.v(TAG, "Invalid Sku for request " + purchaseResponse.getRequestId());
            break;

         case FAILED:
            Log.v(TAG, "Failed purchase for request " + purchaseResponse.getRequestId());
            final String requestId = purchaseResponse.getRequestId();
            // The failure is reported by request ID, not by SKU.
            AmazonPurchaseWrapper.itemFailed(requestId);
            break;

         // Any other status is ignored.
         default:
            break;
      }
   }

   @Override
   public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
      // Revoked SKUs are read and logged before the status check, so they are logged even when the
      // request failed.
      final Set<String> revoked = purchaseUpdatesResponse.getRevokedSkus();
      
      /*
       * This is not currently implemented yet
       * So we're going to ignore it.
       */
      for (final String sku : revoked) {
         Log.v(TAG, "Revoked Sku:" + sku + " but we are ignoring revoked stuff");
      }
      switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
         case SUCCESSFUL:
            for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
               Log.v(TAG, "Bought item: " + receipt.getSku());
               AmazonPurchaseWrapper.itemBought(receipt.getSku(), receipt.getItemType());
            }

            // Each follow-up request ends up back in this method. Paging stops on the first page
            // where isMore is false or the status is not SUCCESSFUL.
            if (purchaseUpdatesResponse.isMore()) {
               Log.v(TAG, "Initiating Another Purchase Updates with offset: " + purchaseUpdatesResponse.getOffset().toString());
               PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
            }
            break;
         // A failed page ends the paging without telling the wrapper, and statuses not listed here
         // also do nothing.
         case FAILED:
            break;
      }

   }

}
