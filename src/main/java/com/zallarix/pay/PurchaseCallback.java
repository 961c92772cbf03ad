/*
 * Receives a purchase outcome: an error with sku and order, a purchase, or a cancellation.
 */
package com.zallarix.pay;

import com.zallarix.pay.billing.Purchase;

public interface PurchaseCallback {
	public void onError(int errorCode, java.lang.Object errorMsg, String sku, String order);

	public void onPurchased(Purchase purchase);

	public void onCancled(String sku, String order);
}
