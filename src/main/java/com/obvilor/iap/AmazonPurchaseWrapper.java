/*
 * Requests go out through PurchasingManager, and the store's answers come back later through the
 * methods below from the observer registered in init. The state they share is static: the user id,
 * the item data by sku, and a map from purchase request id to sku. That map lets a failure, which
 * carries only a request id, be told to native code by its sku. Each outcome reaches native code
 * as a sku and the ordinal of a NoodlePurchaseState.
 */
package com.obvilor.iap;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static bridge between Amazon in-app purchasing and native code. AmazonPurchasingObserver hands it
 * the store's answers.
 */
public class AmazonPurchaseWrapper
{
	private static String TAG = AmazonPurchaseWrapper.class.getSimpleName();

	private static String userId = null;
	private static Map<String, Item> availableItems = new HashMap<String, Item>();
	// request id -> sku of each purchase request
	private static final Map<String, String> purchaseRequests = new HashMap<String, String>();

	public static void init(Activity ctx)
	{
		PurchasingManager.registerObserver(new AmazonPurchasingObserver(ctx));
		PurchasingManager.initiateGetUserIdRequest();
	}

	public static boolean buyItem(String sku)
	{
		// Keyed by the request id that the manager returns. The result is true whatever the store
		// later answers.
		purchaseRequests.put(PurchasingManager.initiatePurchaseRequest(sku), sku);
		return true;
	}

	public static void restoreCompletedTransactions()
	{
		Log.i(TAG, "restoreCompletedTransactions");
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	/**
	 * Returns "" for a sku whose item data has not arrived yet, and asks for it.
	 */
	public static String getItemPrice(String sku)
	{
		final Item item = availableItems.get(sku);
		if (item == null)
		{
			PurchasingManager.initiateItemDataRequest(Collections.singleton(sku));
			return "";
		}
		return item.getPrice();
	}

	public static void setUser(String user)
	{
		Log.i(TAG, "user id: " + user);
		userId = user;
	}

	public static void setAvailableItems(Map<String, Item> items)
	{
		// Replaces the map as a whole, so getItemPrice sees only the items of the latest map
		// handed in.
		availableItems = items;
	}

	public static void itemBought(String sku, String itemType)
	{
		sendMessage(sku, NoodlePurchaseState.SUCCESS);
	}

	public static void itemFailed(String requestId)
	{
		sendMessage(purchaseRequests.remove(requestId), NoodlePurchaseState.CANCELLED);
	}

	private static void sendMessage(String sku, NoodlePurchaseState state)
	{
		Log.i(TAG, "handling the message for " + sku + " in state " + state);
		// Native code gets the ordinal, for example 3 for SUCCESS and 4 for CANCELLED.
		handleMessage(sku, state.ordinal());
	}

	private static native void handleMessage(String sku, int purchaseState);
}
