// Stand-in for Amazon In-App Purchasing's Item: an entry of the item catalog.
package com.amazon.inapp.purchasing;

public class Item {
	private final String sku, title, description, price;

	public Item(String sku, String title, String description, String price) {
		this.sku = sku;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}
