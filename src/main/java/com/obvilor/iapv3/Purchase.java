package com.obvilor.iapv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data that the billing service signed.
 */
public class Purchase
{
	private final String sku;
	private final String token;

	public Purchase(String purchaseData) throws JSONException
	{
		JSONObject json = new JSONObject(purchaseData);
		// productId is required and throws when absent. A missing purchaseToken reads as an empty
		// string.
		sku = json.getString("productId");
		token = json.optString("purchaseToken");
	}

	public String getSku()
	{
		return sku;
	}

	public String getToken()
	{
		return token;
	}

	@Override
	public String toString()
	{
		return "Purchase(" + sku + ")";
	}
}
