/*
 * Connects an in-app billing library to native code through static state. init stores the
 * activity, reloads queued purchase entries from a private file, and configures the billing
 * controller. It then registers an observer and checks billing support. The observer's callbacks
 * append PurchaseInfo entries to purchaseRequests and rewrite the file. handleAllMessages later
 * drains a snapshot of that queue into the native handleMessage, uses givenPurchases to skip
 * repeated order/state pairs and confirms notifications. init must run first, because ctx,
 * purchaseRequests and obs are only set there.
 */
package com.obvilor.iap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.request.ResponseCode;

public class PurchaseWrapper
{
    /**
     * Activity passed to init; it is used for file access and for every billing call.
     */
    static Activity ctx = null;
	
	private static String TAG = PurchaseWrapper.class.getSimpleName();
	
    /**
     * Queue of billing callbacks not yet passed to native code, mirrored in
     * purchaseRequestsList.pw. Callbacks can add to it while handleAllMessages works on a
     * snapshot.
     */
    private static List<PurchaseInfo> purchaseRequests = null;

	/**
	 * Kept in memory only; it lists entries already delivered and is cleared by
	 * restoreCompletedTransactions.
	 */
	private static List<PurchaseInfo> givenPurchases = new CopyOnWriteArrayList<PurchaseInfo>();
	private static boolean billingSupported = false;

    public static void init(Activity ctx)
    {
    	PurchaseWrapper.ctx = ctx;
    	
    	// Loading happens before the observer is registered, so recovered entries sit ahead of any
    	// new callbacks.
    	initPurchaseRequestsList();
    	
    	BillingController.IConfiguration conf = new BillingController.IConfiguration()
    	{
			@Override
			public byte[] getObfuscationSalt()
			{
				// placeholder salt
				final byte[] SOME_RANDOM_BYTES = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
				return SOME_RANDOM_BYTES;
			}

			/*
			 * 1st level of obfuscation
			 */
			@Override
			public String getPublicKey()
			{
				// Builds a string as long as the byte array from RandomByteProvider. Each char is
				// one byte XORed with SOME_OTHER_BYTES[i % length]; with a 16-byte key, index 17
				// uses key byte 1.
				final byte[] SOME_RANDOM_BYTES = RandomByteProvider.getRandomBytes();
				
				// placeholder key
				final byte[] SOME_OTHER_BYTES = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
				
				final StringBuffer b = new StringBuffer(SOME_RANDOM_BYTES.length);
				for(int i = 0; i < SOME_RANDOM_BYTES.length; i++)
				{
					final int c = SOME_OTHER_BYTES[i % SOME_OTHER_BYTES.length];
					b.append((char)(SOME_RANDOM_BYTES[i] ^ c));
				}
				return b.toString();
			}
    	};

    	/*
    	 * We override onBillingChecked below
    	 */
    	obs = new AbstractBillingObserver(ctx)
    	{
			@Override
			public void onRequestPurchaseResponse(String itemId, ResponseCode response)
			{
		        Log.i(TAG, "Got response code "+response.name()+" for "+itemId);
		        // Every response, including RESULT_OK, queues an entry without an order id.
		        // hasPendingPurchase then stays true until handleAllMessages drains the queue;
		        // non-OK codes mark the entry NOT_CONTINUED.
		        PurchaseInfo pi = new PurchaseInfo(NoodlePurchaseState.PENDING, itemId);
		        purchaseRequests.add(pi);
		        persistPurchaseRequestsList();
		        switch (response) {
				case RESULT_OK:
					break;
				case RESULT_USER_CANCELED:
				case RESULT_BILLING_UNAVAILABLE:
				case RESULT_ITEM_UNAVAILABLE:
				case RESULT_DEVELOPER_ERROR:
				case RESULT_ERROR:
				default:
					pi.setState(NoodlePurchaseState.NOT_CONTINUED);
					break;
		        }
			}

			@Override
			public void onPurchaseStateChanged(Transaction tran) {
				Log.i(TAG, "Purchase state changed for "+tran.productId+", state is "+tran.purchaseState.toString()
						+ " orderId: " +tran.orderId + " transactionId: " +tran.notificationId );
            	// States other than the three handled below stay UNKNOWN. The order and
            	// notification ids let handleAllMessages deduplicate and confirm.
            	NoodlePurchaseState ourPurchaseState = NoodlePurchaseState.UNKNOWN;
		        PurchaseInfo pi = new PurchaseInfo(ourPurchaseState, tran.productId, tran.notificationId, tran.orderId);
            	switch (tran.purchaseState)
            	{
            	case PURCHASED:
            		pi.setState(NoodlePurchaseState.SUCCESS);
            		break;
            	case CANCELLED:
            		pi.setState(NoodlePurchaseState.CANCELLED);
            	    break;
            	case REFUNDED:
            		pi.setState(NoodlePurchaseState.REFUNDED);
            	    break;
            	default:
            		break;
            	}
            	purchaseRequests.add(pi);
            	persistPurchaseRequestsList();
			}

			/*
			 * Records whether billing is supported and restores transactions
			 * if they have not been restored yet.
			 */
        	@Override
            public void onBillingChecked(boolean supported)
        	{
           		billingSupported = supported;
           		
                // Transactions are restored only when the observer reports they have not been
                // restored yet; restored ones come back through onPurchaseStateChanged.
                if (!isTransactionsRestored())
                {
            		BillingController.restoreTransactions(PurchaseWrapper.ctx);
                }
        	}
    	};
    	
    	BillingController.setConfiguration(conf);
    	BillingController.registerObserver(obs);
    	// The immediate result; onBillingChecked may overwrite it later.
    	billingSupported = (BillingController.checkBillingSupported(ctx) == BillingController.BillingStatus.SUPPORTED);
    }
    
    private static void persistPurchaseRequestsList() {
        // Does nothing before init.
        if (purchaseRequests != null && ctx != null) {
        	// Serializes the whole list, so every PurchaseInfo must be Serializable. MODE_PRIVATE
        	// replaces the previous file contents.
        	final List<PurchaseInfo> listOut = purchaseRequests;
            try {

                OutputStream file = ctx.openFileOutput("purchaseRequestsList.pw",
                                         Context.MODE_PRIVATE);
                OutputStream buffer = new BufferedOutputStream(file);
                ObjectOutput output = new ObjectOutputStream(buffer);
                try {
                    output.writeObject(listOut);
                } finally {
                    // Closing flushes the buffered stream into the file.
                    output.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, "Error persisting pending purchases to disk. "
                		+ ex.getMessage() + " " + ex.getCause());
                ex.printStackTrace();
            }
        }
    }
    
    private static void initPurchaseRequestsList() {
        // On a first run the file is missing; the IOException is logged and the queue starts
        // empty.
        purchaseRequests = new CopyOnWriteArrayList<PurchaseInfo>();
        try
        {
            InputStream file = ctx.openFileInput("purchaseRequestsList.pw");
            InputStream buffer = new BufferedInputStream(file);
            ObjectInput input = new ObjectInputStream(buffer);
            try
            {
                // If the stored classes no longer match, ClassNotFoundException leaves the queue
                // empty.
                final List<PurchaseInfo> recoveredPurchasesList = (List<PurchaseInfo>)input.readObject();
                for (PurchaseInfo purchase: recoveredPurchasesList) {
                	Log.i(TAG, "Recovered incomplete purchase: "+purchase.getOrderId()+ " ("+purchase.getSku()+ ")");
                }
                purchaseRequests.addAll(recoveredPurchasesList);
            }
            finally {
                input.close();
            }
        }
        catch (ClassNotFoundException ex) {
        	ex.printStackTrace();
        }
        catch (IOException ex) {
            Log.e(TAG, "Error recovering pending purchases from disk. "
            		+ ex.getMessage() + " " + ex.getCause());
            ex.printStackTrace();
        }
    }	

	public static void onDestroy() {
		BillingController.unregisterObserver(obs);
	}
	
    public static boolean buyItem(String sku)
    {
    	// Allows one outstanding request at a time. Any queued entry, even a failed one, blocks
    	// new purchases until handleAllMessages drains the queue.
    	if (hasPendingPurchase())
    	{
    		return false;
    	}
    	else
    	{
    		BillingController.requestPurchase(ctx, sku);
    		return true;
    	}
    }
    
    public static void finishTransaction(String s)
    {

    }
    
    public static String getItemPrice(String itemName)
    {
        return "";
    }
    
	/**
	 * Matches on order id (ignoring case) plus identical state. A REFUNDED entry for an order
	 * already given as SUCCESS is therefore delivered again.
	 */
	private static boolean hasPurchaseBeenGiven(String orderId, String sku, NoodlePurchaseState state) {
		final List<PurchaseInfo> copy = new ArrayList<PurchaseInfo>(givenPurchases);
		for (PurchaseInfo awardedPurchase: copy) {
			if (orderId.equalsIgnoreCase(awardedPurchase.getOrderId()) 
					&& state == awardedPurchase.getState()) {
				Log.i(TAG, "Purchase has been given");
				return true;
			}
		}
		Log.i(TAG, "Purchase has NOT been given");
		return false;
	}    
    
	public static void handleAllMessages()
	{
        if(!purchaseRequests.isEmpty())
        {
        	Log.i(TAG, "Handle all messages");
        	// Works on a snapshot. Entries added by callbacks during the loop are not in the copy,
        	// so they survive removeAll for the next call.
        	final List<PurchaseInfo> copy = new ArrayList<PurchaseInfo>(purchaseRequests);
            for(Iterator<PurchaseInfo> itr = copy.iterator(); itr.hasNext();)
            {
                final PurchaseInfo info = itr.next();
            	Log.i(TAG, "check the message for " + info.getSku() + " in state " + info.getState());
            	// Entries with an order id are deduplicated and confirmed; entries from purchase
            	// responses have none and are always delivered. The native side receives the enum
            	// ordinal, so reordering NoodlePurchaseState changes the numbers it sees.
            	if (info.getOrderId() != null) {
                	if (!hasPurchaseBeenGiven(info.getOrderId(), info.getSku(), info.getState())) {
                		Log.i(TAG, "ORDER-ID: handling the message for " + info.getSku() + " in state " + info.getState());
                		handleMessage(info.getSku(), info.getState().ordinal());
                		Log.i(TAG, "given sucessfully the message for " + info.getSku() + " in state " + info.getState());
                		givenPurchases.add(info);
                	}
                	
                	/*
                	 * Confirms the notification with the billing service.
                	 */
            		Log.i(TAG, "Confirming the message for " + info.getSku() + " in state " + info.getState());
            		// Runs even when the purchase was already given, so repeated notifications are
            		// still acknowledged.
            		confirmPurchases(info);
                }                
            	else {
            		Log.i(TAG, "NO-ORDER-ID: handling the message for " + info.getSku() + " in state " + info.getState());
            		handleMessage(info.getSku(), info.getState().ordinal());
            	}
            }
            // Removes the handled entries by equality, then rewrites the file without them.
            purchaseRequests.removeAll(copy);
            persistPurchaseRequestsList();
       }		
	}
	
	/*
	 * Confirms notifications for finished purchases that carry a notification id.
	 */
	private static void confirmPurchases(PurchaseInfo it) {
		PurchaseInfo info = it;
		// Entries without a notification id are skipped, as are entries in PENDING, UNKNOWN or
		// NOT_CONTINUED.
		if (info.getNotifyId() != null) {
			switch (info.getState()) {
			case SUCCESS:
			case CANCELLED:
			case REFUNDED:
				Log.i(TAG, "Confirming "+info.getSku()+ " with nid="+info.getNotifyId());
				BillingController.confirmNotifications(ctx, info.getSku(), info.getNotifyId());
				break;
			}
		}
	}
	
    /**
     * Native method; its body comes from a loaded native library and receives the sku and state
     * ordinal.
     */
    static private native void handleMessage(String sku, int purchaseState);
    
    public static boolean isBillingSupported()
    {
    	return billingSupported;
    }

    public static void restoreCompletedTransactions()
	{
		Log.i(TAG, "restoreCompletedTransactions");
		// Clearing lets transactions replayed by the restore be delivered to native code again.
		givenPurchases.clear();
		BillingController.restoreTransactions(ctx);
	}
    
    public static boolean hasPendingPurchase()
    {
    	return purchaseRequests.size() > 0;
    }
    
    public static boolean hasPurchased(String itemName)
    {
    	return BillingController.isPurchasedNet(ctx, itemName);
    }
    
    /**
     * Returns true if any stored transaction for any product is in PURCHASED state.
     */
    public static boolean hasEverPurchased() {
    	final List<Transaction> transactions = BillingController.getTransactions(ctx);
    	for (Transaction tran: transactions) {
    		switch(tran.purchaseState) {
    		case PURCHASED:
    			return true;
    		}
    	}
    	return false;
    }
    
    
    /**
     * Created in init and unregistered in onDestroy.
     */
    private static AbstractBillingObserver obs = null;
}
