// Stand-in for Amazon In-App Purchasing's PurchaseResponse: SUCCESSFUL with a receipt, or FAILED without one.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	public enum PurchaseRequestStatus {
		/**
		 * Only two statuses here; the real SDK also reports INVALID_SKU and ALREADY_ENTITLED.
		 */
		SUCCESSFUL, FAILED
	}

	private final String requestId, userId;
	private final Receipt receipt;

	PurchaseResponse(String requestId, String userId, Receipt receipt) {
		this.requestId = requestId;
		this.userId = userId;
		this.receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return receipt != null ? PurchaseRequestStatus.SUCCESSFUL : PurchaseRequestStatus.FAILED;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
