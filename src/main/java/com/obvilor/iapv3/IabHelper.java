/*
 * startSetup binds the service asynchronously and fills the service field that the other calls
 * use; dispose unbinds and clears it. A purchase runs in two halves. launchPurchaseFlow stores the
 * request code and listener and starts the store's activity, and handleActivityResult, fed by the
 * activity, matches the code, checks the signature and builds a Purchase. An inventory query fills
 * an Inventory with verified purchases and then their sku details, and consumeAsync frees a
 * purchase. Queries and consumes make their remote calls on the calling thread and only post the
 * callback.
 */
package com.obvilor.iapv3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import static com.android.vending.billing.IInAppBillingService.*;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (v3) for PurchaseWrapperV3. Every purchase that the
 * service returns is verified against the public key handed in; one that fails is not bought.
 * Listeners are called on the main thread.
 */
public class IabHelper
{
	private static final String TAG = "IabHelper";
	/**
	 * Passed in every service call; setup checks that the service supports this version.
	 */
	private static final int API_VERSION = 3;
	/**
	 * Every call in this class asks about managed in-app items only.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";

	// The helper's own result codes, beside the service's
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	/**
	 * Reported when verifyPurchase rejects the returned data; the listener then gets no Purchase.
	 */
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	/**
	 * Reported for any activity result code other than RESULT_OK, not only for the user's own
	 * cancel.
	 */
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * The argument order differs from the other listeners: purchase first, then result.
	 */
	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The application context, so the helper keeps no reference to the activity that made it.
	 */
	private final Context context;
	private final String publicKey;
	/**
	 * Every listener callback is posted here, so listeners run on the main thread whichever thread
	 * called in.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging = false;
	/**
	 * Null until onServiceConnected, and again after a disconnect or dispose; launchPurchaseFlow
	 * answers unavailable while it is null.
	 */
	private IInAppBillingService service = null;
	private ServiceConnection connection = null;
	// The purchase flow that the next activity result with this request code belongs to
	private int purchaseRequestCode;
	/**
	 * Cleared by dispose, after which handleActivityResult claims no result.
	 */
	private OnIabPurchaseFinishedListener purchaseListener = null;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		context = ctx.getApplicationContext();
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		debugLogging = enable;
	}

	/**
	 * Binds the billing service and checks that it supports in-app billing; when nothing answers,
	 * the listener hears that billing is unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// The listener hears only when the system connects the service, or at once when binding
		// fails.
		connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null)
				{
					listener.onIabSetupFinished(unavailable());
					return;
				}
				int response;
				try
				{
					// A non-OK answer still reaches the listener, as a failing result carrying the
					// service's own code.
					response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					// Folded into the result code so that the listener is called either way.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing v3 support: " + response);
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Error checking for billing v3 support."));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				// After a disconnect, later calls see no service; setup is not retried here.
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pins the intent to the Play Store package, so that only that app's service is bound.
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			// Cleared so that dispose does not unbind a connection that never bound.
			connection = null;
			listener.onIabSetupFinished(unavailable());
		}
	}

	public void dispose()
	{
		logDebug("Disposing.");
		if (connection != null)
		{
			context.unbindService(connection);
		}
		connection = null;
		service = null;
		purchaseListener = null;
	}

	/**
	 * Asks the service for a buy intent and starts it; the result comes back through
	 * handleActivityResult with the given request code.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload)
	{
		// Stored before anything can fail, so this flow is the one that handleActivityResult
		// answers for from here on.
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		IabResult failure;
		try
		{
			if (service == null)
			{
				failure = unavailable();
			}
			else
			{
				Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
				int response = buyIntentBundle.getInt(RESPONSE_CODE);
				if (response == BILLING_RESPONSE_RESULT_OK)
				{
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
					// Returns at once: the outcome arrives later in the activity's
					// onActivityResult, which must forward it to handleActivityResult.
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				failure = new IabResult(response, "Unable to buy item");
			}
		}
		catch (IntentSender.SendIntentException e)
		{
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		catch (RemoteException e)
		{
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Each failing path reaches this point once, so the listener hears one result, posted to
		// the main thread.
		deliver(listener, failure, null);
	}

	/**
	 * Takes the result of the purchase flow's activity; returns false for any other request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for other request codes are left to the caller to handle.
		if (requestCode != purchaseRequestCode || purchaseListener == null)
		{
			return false;
		}
		IabResult result;
		Purchase purchase = null;
		// The checks run in order: missing data, a non-OK activity result, the response code extra
		// (counted as OK when absent), then the signature. The first check that fails decides the
		// result.
		if (data == null)
		{
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		}
		else if (resultCode != Activity.RESULT_OK)
		{
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		}
		else if (data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK)
		{
			result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
		}
		else
		{
			String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
			if (!verifyPurchase(purchaseData, data.getStringExtra(INAPP_DATA_SIGNATURE)))
			{
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			}
			else
			{
				try
				{
					// Only data whose signature held is parsed; a parse failure leaves purchase
					// null.
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		deliver(purchaseListener, result, purchase);
		// True even for failures, since the result belonged to this flow.
		return true;
	}

	/**
	 * Lists the owned purchases whose signatures hold, and the details of their skus.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		// The remote calls below run on the calling thread; only the callback is posted.
		Inventory inventory = new Inventory();
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		try
		{
			// The null continuation token asks for the list from its start; no further pages are
			// requested.
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				result = new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			else
			{
				ArrayList<String> purchases = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
				// Purchases and signatures are parallel lists matched by index. A purchase whose
				// signature fails is left out without failing the query.
				for (int i = 0; i < purchases.size(); i++)
				{
					if (verifyPurchase(purchases.get(i), signatures.get(i)))
					{
						inventory.addPurchase(new Purchase(purchases.get(i)));
					}
				}
				// Details are asked for only the skus that passed the check above.
				result = querySkuDetails(inventory, result);
			}
		}
		catch (RemoteException e)
		{
			// Any failure replaces the result, but the listener still gets the inventory filled so
			// far.
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		}
		catch (JSONException e)
		{
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		final IabResult finalResult = result;
		final Inventory finalInventory = inventory;
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(finalResult, finalInventory);
			}
		});
	}

	/**
	 * Returns the given OK result when all goes well, or a new failing one with the service's
	 * code. With no owned skus it makes no remote call.
	 */
	private IabResult querySkuDetails(Inventory inventory, IabResult ok) throws RemoteException, JSONException
	{
		ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus());
		if (skus.isEmpty())
		{
			return ok;
		}
		Bundle query = new Bundle();
		query.putStringArrayList(ITEM_ID_LIST, skus);
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK)
		{
			return new IabResult(response, "Error refreshing inventory (querying prices of items).");
		}
		for (String json : details.getStringArrayList(DETAILS_LIST))
		{
			inventory.addSkuDetails(new SkuDetails(json));
		}
		return ok;
	}

	/**
	 * Asks the service to consume an owned purchase, so that it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		int response;
		try
		{
			// The purchase is consumed by its token. The service's code decides success, and the
			// message names the sku either way.
			response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
		}
		catch (RemoteException e)
		{
			response = IABHELPER_REMOTE_EXCEPTION;
		}
		final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
				? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * Checks the service's SHA1withRSA signature of the purchase data against the public key.
	 */
	private boolean verifyPurchase(String purchaseData, String signature)
	{
		try
		{
			// The key is decoded and parsed on every call. Any decode or parse failure, or null
			// data, lands in the catch and counts as a failed check.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			// getBytes uses the platform's default charset, which is UTF-8 on Android.
			check.update(purchaseData.getBytes());
			if (check.verify(Base64.decode(signature, Base64.DEFAULT)))
			{
				return true;
			}
		}
		catch (Exception e)
		{
			logDebug("Signature check error: " + e);
		}
		// Reached both when the signature does not match and when the check threw.
		Log.w(TAG, "Purchase signature verification FAILED: " + purchaseData);
		return false;
	}

	private static IabResult unavailable()
	{
		// Used when binding fails, when the service is null on connect, and when a purchase starts
		// without a service.
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}

	private void deliver(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase)
	{
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	private void logDebug(String message)
	{
		if (debugLogging)
		{
			Log.d(TAG, message);
		}
	}
}
