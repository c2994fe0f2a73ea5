// Stand-in for the Amazon in-app purchasing SDK's item data.
package com.amazon.inapp.purchasing;

public class Item {
	private final String price;

	public Item(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
