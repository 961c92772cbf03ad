package com.zallarix.pay;

import com.zallarix.pay.billing.Purchase;

import java.util.ArrayList;

public interface QueryCallback {
	/**
	 * @param errorMsg
	 *            : if errorMsg is BillingResult, it means result.isFailure
	 */
	public void onError(int errorCode, java.lang.Object errorMsg);

	/**
	 * purchases.get(i) belongs to skus.get(i); the two lists are parallel.
	 */
	public void onSuccess(ArrayList<String> skus, ArrayList<Purchase> purchases);
}
