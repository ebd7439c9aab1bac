package com.jalrator.msecure.billing.util;

/** Test helper: the store's answer that the user owns an item (the billing stand-in itself always answers unpaid). */
public class Owned {
	public static IabResult Ok() {
		return new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public static Inventory Item(String sku, String orderId) {
		Inventory inventory = new Inventory();
		inventory.mPurchaseMap.put(sku, new Purchase(sku, orderId, ""));
		return inventory;
	}
}
