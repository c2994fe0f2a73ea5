/*
 * Keeps two maps keyed by sku, one of purchases and one of details, so a second entry for a sku
 * replaces the first. The list getters return new lists of the current contents, which callers may
 * change without touching the maps.
 */
package com.obvilor.iapv3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the sku details that an inventory query found.
 */
public class Inventory
{
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return skuDetails.get(sku);
	}

	public void addPurchase(Purchase purchase)
	{
		purchases.put(purchase.getSku(), purchase);
	}

	public void addSkuDetails(SkuDetails details)
	{
		skuDetails.put(details.getSku(), details);
	}

	/**
	 * Removes only the purchase; the sku's details stay.
	 */
	public void erasePurchase(String sku)
	{
		purchases.remove(sku);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(purchases.values());
	}

	public List<String> getAllOwnedSkus()
	{
		return new ArrayList<String>(purchases.keySet());
	}
}
