// Stand-in for the Amazon in-app purchasing SDK's receipt.
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;
	private final String itemType;

	public Receipt(String sku, String itemType) {
		this.sku = sku;
		this.itemType = itemType;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * This returns a String here, where the SDK returns an Item.ItemType value.
	 */
	public String getItemType() {
		return itemType;
	}
}
