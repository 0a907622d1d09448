// Stand-in for Amazon In-App Purchasing's PurchasingManager (a billing service, not rebuilt). It answers unpaid:
// a purchase fails and restores list nothing, unless a test's own call (entitle, revoke, addItem) has entitled a
// SKU or filled the item catalog; nothing else can. Responses are posted to the main looper, to the observer.
package com.amazon.inapp.purchasing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.Ads;

public final class PurchasingManager {
	private static final String USER_ID = UUID.randomUUID().toString();
	private static final Map<String, Item> catalog = new HashMap<String, Item>();
	private static final Set<String> entitled = new HashSet<String>();
	private static final Set<String> revoked = new HashSet<String>();
	private static BasePurchasingObserver observer;

	private PurchasingManager() {
	}

	// For tests only: the billing service's side.
	public static void addItem(Item item) {
		catalog.put(item.getSku(), item);
	}

	public static void entitle(String sku) {
		entitled.add(sku);
		revoked.remove(sku);
	}

	public static void revoke(String sku) {
		revoked.add(sku);
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		Ads.post(() -> observer.onSdkAvailable(true));
	}

	public static String initiateGetUserIdRequest() {
		return UUID.randomUUID().toString();
	}

	public static String initiatePurchaseRequest(String sku) {
		String requestId = UUID.randomUUID().toString();
		Receipt receipt = entitled.contains(sku) && !revoked.contains(sku) ? new Receipt(sku) : null;
		Ads.post(() -> observer.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID, receipt)));
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		Set<Receipt> receipts = new HashSet<Receipt>();
		for (String sku : entitled)
			receipts.add(new Receipt(sku));
		Set<String> revokedSkus = new HashSet<String>(revoked);
		Ads.post(() -> observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(receipts, revokedSkus)));
		return UUID.randomUUID().toString();
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : skus)
			if (catalog.containsKey(sku))
				items.put(sku, catalog.get(sku));
		Ads.post(() -> observer.onItemDataResponse(new ItemDataResponse(items)));
		return UUID.randomUUID().toString();
	}
}
