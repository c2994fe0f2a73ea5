package com.obvilor.iapv3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.obvilor.iap.NoodlePurchaseState;
import com.obvilor.iap.RandomByteProvider;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

/**
 * Static bridge between native game code and in-app billing; every member is static, so init must
 * run before any other call, and one helper serves the whole process.
 */
public class PurchaseWrapperV3 {
	// Debug tag, for logging
	private static String TAG = "PurchaseWrapperV3";

	// The helper object
	private static IabHelper mHelper;

	static Activity ctx = null;

	/**
	 * Request code handed to the purchase flow; handleActivityResult passes results to the helper,
	 * which recognises its own flow by this code.
	 */
	private static final int RC_REQUEST = 80085;

	private static Inventory inventory = null;
	/**
	 * Set when a restore is asked for before the inventory query has finished, so the query
	 * listener replays the restore once the inventory arrives.
	 */
	private static boolean callNativeWithInventory = false;
	// Listener that's called when we finish querying the items and subscriptions we own
	private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result, Inventory _inventory) {
	      Log.i(TAG, "Query inventory finished.");

	      // Have we been disposed of in the meantime? If so, quit.
	      if (mHelper == null) return;

	      // Is it a failure?
	      if (result.isFailure()) {
	         Log.i(TAG, "Failed to query inventory: " + result);
	         return;
	      }

	      Log.i(TAG, "Query inventory was successful.");

	      // Cache the inventory and run a restore that was waiting for it
	      inventory = _inventory;
	      // Only one waiting restore is kept; several early calls still produce a single replay.
	      if(callNativeWithInventory)
	      {
	    	 processInventory();
	    	 callNativeWithInventory = false;
	      }
	   }
	};

	// Callback for when a purchase is finished
	static class SkuSaveOnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
		private String sku = null;
		public SkuSaveOnIabPurchaseFinishedListener(String s)
		{
			sku = s;
		}
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;


			if (result.isFailure()) {
				Log.i(TAG, "Error purchasing: " + result);
				// short circuit for the "ALREADY OWNED" response (code 7)
				if(result.getResponse() == 7)
				{
					// Toasts must be shown on the UI thread, and this callback is not guaranteed
					// to run there.
					ctx.runOnUiThread(new Runnable() {
						public void run() {
							String words = "Already owned. Try Restore instead.";
							Toast t = Toast.makeText(ctx, words, Toast.LENGTH_LONG);
							t.show();
						}
					});
				}

				handleMessage(sku, NoodlePurchaseState.CANCELLED.ordinal());
				return;
			}

			Log.d(TAG, "Purchase successful. " + purchase.getSku());
			
			// The flag is written before the inventory update so hasEverPurchased stays true even
			// if the inventory is lost.
			savePurchaseFlag();

			// Throws if the purchase finishes before the first inventory query has cached an
			// inventory.
			inventory.addPurchase(purchase);
			

			handleMessage(purchase.getSku(), NoodlePurchaseState.SUCCESS.ordinal());
		}
	}

	private static final String PREF_KEY = "noodle_has_purchased";
	/**
	 * Persists a sticky "has purchased" flag in the app-private preferences named after the
	 * package; it is never cleared.
	 */
	private static void savePurchaseFlag()
	{
		final SharedPreferences prefs = ctx.getSharedPreferences( ctx.getPackageName(), android.content.Context.MODE_PRIVATE );
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(PREF_KEY, true);
		ed.commit();
	}

	// Called when consumption is complete
	private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	   public void onConsumeFinished(Purchase purchase, IabResult result) {
	      Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

	      // if we were disposed of in the meantime, quit.
	      if (mHelper == null) return;

	      if (result.isSuccess()) {
	         // successfully consumed, so drop it from the cached inventory
	         Log.i(TAG, "Consumption successful. Provisioning.");
				// Removing the sku lets it be bought again and stops restore from reporting it.
				inventory.erasePurchase(purchase.getSku());
	      }
	      else {
	         Log.i(TAG, "Error while consuming: " + result);
	      }

				
	      Log.i(TAG, "End consumption flow.");
	   }
	};
	
	/**
	 * Consumes an owned sku asynchronously; does nothing, apart from a log line, before the
	 * inventory is loaded or when the sku is not owned.
	 */
	public static void consumeTransaction(String sku) {
		if(inventory == null)
		{
			Log.e(TAG,"Tried to consume when no inventory.");
			return;
		}
		Purchase p = inventory.getPurchase(sku);
		if(p == null)
		{
			Log.e(TAG,"Tried to consume purchase that wasn't in inventory:"+sku);
			return;
		}
		final Purchase purchase = p;
		
		// The consume call is posted to the UI thread.
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		});
		
		
	}
	
	public static void init(Activity activity)
	{
		ctx = activity;
		// The public key used for signature checks is rebuilt by XORing these bytes with a
		// repeating key; index i uses key byte i modulo the key length.
		byte[] barr = RandomByteProvider.getRandomBytes();
		// XOR key used to recover the public key from the provided bytes
		byte[] xorkey = "XOR_KEY_PLACEHOLDER".getBytes();
		StringBuffer chars = new StringBuffer(barr.length);
		for ( int i = 0; i < barr.length; i++ )
		{
			int c2 = xorkey[i%xorkey.length];
			char c = (char)(barr[i] ^ c2);
			chars.append(c);
		}
		
		String base64EncodedPublicKey = chars.toString();
		
		// Create the helper, passing it our context and the public key to verify signatures with
		Log.i(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(ctx, base64EncodedPublicKey);

		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.i(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.i(TAG, "Setup finished.");

				// On setup failure no inventory is ever queried, so a pending restore never fires
				// and consumeTransaction keeps refusing.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.i(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.i(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	private static native void handleMessage(String productIdentifier, int state);
	public static void handleAllMessages() {
	}

	public static void finishTransaction(String sku){
	}

	public static boolean isBillingSupported() {
		return true;
	}

	/**
	 * After this, listeners still in flight see a null helper and return early.
	 */
	public static void onDestroy()
	{
		mHelper.dispose();
		mHelper = null;
	}

	/**
	 * Reports every owned purchase as SUCCESS, now or once the inventory is loaded.
	 */
	public static void restoreCompletedTransactions() {
		Log.i(TAG, "Restore...");
		if(inventory == null)
		{
			callNativeWithInventory = true;
		}
		else
		{
			processInventory();
		}

	}

	private static void processInventory()
	{
		List<Purchase> things = new ArrayList<Purchase>();
		// Iterates over a copy so that callbacks into native code cannot change the list being
		// walked.
		things.addAll(inventory.getAllPurchases());
		for (Purchase p: things) {
			savePurchaseFlag();
			handleMessage(p.getSku(), NoodlePurchaseState.SUCCESS.ordinal());
		}
	}
	
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {

	   Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
	   if(mHelper != null)
	   {
		   // Pass on the activity result to the helper for handling
		   if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			   Log.i(TAG, "onActivityResult handled by IABUtil.");
		   }
		   else {
		      // not handled, so handle it ourselves (here's where you'd
		      // perform any handling of activity results not related to in-app
		      // billing...
		      Log.i(TAG, "onActivityResult NOT handled by IABUtil.");
		   }
	   }
	}
	
	public static boolean buyItem(String productIdentifier)
	{
		mHelper.launchPurchaseFlow(ctx, productIdentifier, RC_REQUEST, new SkuSaveOnIabPurchaseFinishedListener(productIdentifier), null);
		return true;
	}

	public static boolean hasPendingPurchase() {
		return false;
	}

	public static boolean hasPurchased(String identifier) {
      return false;
	}

	/**
	 * Checks, in this order, the cached inventory, the stored flag, and then the older billing
	 * library's recorded transactions.
	 */
	public static boolean hasEverPurchased(){
		Log.i(TAG,"Has ever purchased?");

		if(inventory != null && inventory.getAllOwnedSkus().size() > 0)
		{
			Log.i(TAG, "Had something in inventory");
			return true;
		}
		SharedPreferences prefs = ctx.getSharedPreferences( ctx.getPackageName(), android.content.Context.MODE_PRIVATE );
		boolean purchased = prefs.getBoolean(PREF_KEY, false);
		if(purchased)
		{
			Log.i(TAG,"found the new flag in prefs");
			return true;
		}

    	for(Transaction tran : BillingController.getTransactions(ctx))
    	{
    		switch(tran.purchaseState)
    		{
				case PURCHASED:
				{
					Log.i(TAG,"Yup, billing controller got it");
					return true;
				}
    		}
    	}
    	Log.i(TAG,"Nope, never purchased");
		return false;
	}

	/**
	 * Returns an empty string for unknown skus; throws if called before the inventory has loaded.
	 */
	public static String getItemPrice(String sku) {
		String purchaseValue = null;
		SkuDetails skuDetails =inventory.getSkuDetails(sku);
		if (skuDetails != null) {
			purchaseValue = skuDetails.getPrice();
		}
		else
		{
			purchaseValue = "";
		}
		return purchaseValue;
	}
	

}
