// Stand-in for the Amazon in-app purchasing SDK's observer base class.
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * This stub has no onSdkAvailable callback, unlike the SDK's observer.
 */
public abstract class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {
	}

	public void onGetUserIdResponse(GetUserIdResponse response) {
	}

	public void onItemDataResponse(ItemDataResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	}
}
