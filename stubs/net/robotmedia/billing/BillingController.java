// Stand-in for the robotmedia billing library (Google billing v2) and the store behind it. It answers
// unpaid: billing is supported, every purchase request is cancelled by the user, and the only
// transactions are those that a test's own call delivers.
package net.robotmedia.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.request.ResponseCode;

public class BillingController {
	public enum BillingStatus { SUPPORTED }

	public interface IConfiguration {
		byte[] getObfuscationSalt();

		String getPublicKey();
	}

	private static final Set<AbstractBillingObserver> observers = new CopyOnWriteArraySet<AbstractBillingObserver>();
	private static final Map<String, Transaction> transactions = new LinkedHashMap<String, Transaction>();
	private static final Set<String> confirmedNotifications = new HashSet<String>();

	/**
	 * Configuration ignored, so nothing is signature-checked, unlike the library, which verifies
	 * purchase data against the public key.
	 */
	public static void setConfiguration(IConfiguration config) {
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	public static BillingStatus checkBillingSupported(Context context) {
		// Observers hear the answer before this returns; the library answers later, from the
		// billing service.
		for (AbstractBillingObserver observer : observers) {
			observer.onBillingChecked(true);
		}
		return BillingStatus.SUPPORTED;
	}

	public static void requestPurchase(Context context, String itemId) {
		for (AbstractBillingObserver observer : observers) {
			observer.onRequestPurchaseResponse(itemId, ResponseCode.RESULT_USER_CANCELED);
		}
	}

	public static void restoreTransactions(Context context) {
		for (AbstractBillingObserver observer : observers) {
			for (Transaction transaction : getTransactions(context)) {
				observer.onPurchaseStateChanged(transaction);
			}
			observer.onTransactionsRestored();
		}
	}

	public static void confirmNotifications(Context context, String itemId, String notificationId) {
		confirmedNotifications.add(notificationId);
	}

	public static boolean isPurchasedNet(Context context, String itemId) {
		for (Transaction transaction : getTransactions(context)) {
			if (transaction.productId.equals(itemId) && transaction.purchaseState == Transaction.PurchaseState.PURCHASED) {
				return true;
			}
		}
		return false;
	}

	public static List<Transaction> getTransactions(Context context) {
		return new ArrayList<Transaction>(transactions.values());
	}

	/** A test's own call: the store reports a purchase state change; a later state of an order replaces the earlier. */
	public static void deliverPurchaseStateChange(Transaction transaction) {
		transactions.put(transaction.orderId, transaction);
		for (AbstractBillingObserver observer : observers) {
			observer.onPurchaseStateChanged(transaction);
		}
	}

	/** A test's own call: the store forgets its observers, transactions and confirmations. */
	public static void reset() {
		observers.clear();
		transactions.clear();
		confirmedNotifications.clear();
	}

	/** A test's own call: whether a notification id was confirmed. */
	public static boolean isConfirmed(String notificationId) {
		return confirmedNotifications.contains(notificationId);
	}
}
