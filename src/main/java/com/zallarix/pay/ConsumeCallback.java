/*
 * Receives a consume request's outcome: an error, or per-item results alongside the skus and
 * tokens.
 */
package com.zallarix.pay;

import com.zallarix.pay.billing.BillingResult;

import java.util.ArrayList;

public interface ConsumeCallback {
	public void onError(int errorCode, java.lang.Object errorMsg);

	public void onFinished(ArrayList<String> skus, ArrayList<String> tokens,
			ArrayList<BillingResult> result);

}
