// Stand-in for Amazon In-App Purchasing's Receipt: proof that the user is entitled to a SKU.
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;

	Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
