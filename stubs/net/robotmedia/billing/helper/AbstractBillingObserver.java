// Stand-in for the robotmedia billing library's observer base class.
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.request.ResponseCode;

/**
 * Keeps the restored flag in a field, lost with the instance, unlike the library, which stores it
 * in shared preferences.
 */
public abstract class AbstractBillingObserver {
	protected final Activity activity;
	private boolean transactionsRestored = false;

	public AbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	public boolean isTransactionsRestored() {
		return transactionsRestored;
	}

	public void onTransactionsRestored() {
		transactionsRestored = true;
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(Transaction transaction);

	public abstract void onRequestPurchaseResponse(String itemId, ResponseCode response);
}
