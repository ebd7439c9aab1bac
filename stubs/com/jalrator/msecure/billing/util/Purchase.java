// Stand-in for the Google Play billing helper: an owned item (only test code in this package makes one).
package com.jalrator.msecure.billing.util;

public class Purchase {
	private final String mSku;
	private final String mOrderId;
	private final String mDeveloperPayload;

	Purchase(String sku, String orderId, String developerPayload) {
		mSku = sku;
		mOrderId = orderId;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
