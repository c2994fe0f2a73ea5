/*
 * Parses one details JSON entry. productId is required and throws JSONException when missing,
 * while a missing price gives an empty string.
 */
package com.obvilor.iapv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sku's details as the billing service lists them.
 */
public class SkuDetails
{
	private final String sku;
	private final String price;

	public SkuDetails(String details) throws JSONException
	{
		JSONObject json = new JSONObject(details);
		sku = json.getString("productId");
		price = json.optString("price");
	}

	public String getSku()
	{
		return sku;
	}

	public String getPrice()
	{
		return price;
	}
}
