// Stand-in for the Google Play Store's in-app billing service (v3). It answers unpaid: billing is
// supported, nothing is owned and every buy intent is refused as cancelled by the user. Only a test's
// own call lists a sku with its price or marks one owned (with the signature the test gives).
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
	private final Map<String, String> prices = new HashMap<String, String>();
	// purchase data (JSON) -> signature
	private final Map<String, String> owned = new LinkedHashMap<String, String>();

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList(ITEM_ID_LIST)) {
			if (prices.containsKey(sku)) {
				details.add(json("productId", sku, "price", prices.get(sku)));
			}
		}
		Bundle answer = answer(BILLING_RESPONSE_RESULT_OK);
		answer.putStringArrayList(DETAILS_LIST, details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		for (String data : owned.keySet()) {
			if (sku.equals(field(data, "productId"))) {
				return answer(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
			}
		}
		return answer(BILLING_RESPONSE_RESULT_USER_CANCELED);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// The type and continuation token are ignored, and there is no INAPP_PURCHASE_ITEM_LIST,
		// unlike Play's answer.
		Bundle answer = answer(BILLING_RESPONSE_RESULT_OK);
		answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(owned.keySet()));
		answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>(owned.values()));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (String data : owned.keySet()) {
			if (purchaseToken.equals(field(data, "purchaseToken"))) {
				owned.remove(data);
				return BILLING_RESPONSE_RESULT_OK;
			}
		}
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}

	/** A test's own call: the store lists this sku at this price. */
	public void listSku(String sku, String price) {
		prices.put(sku, price);
	}

	/** A test's own call: the user owns this sku, under this purchase token, signed so. */
	public void markOwned(String sku, String purchaseToken, String signature) {
		owned.put(json("productId", sku, "purchaseToken", purchaseToken), signature);
	}

	private static Bundle answer(int responseCode) {
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, responseCode);
		return bundle;
	}

	private static String json(String key1, String value1, String key2, String value2) {
		try {
			return new JSONObject().put(key1, value1).put(key2, value2).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String field(String json, String key) {
		try {
			return new JSONObject(json).getString(key);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
