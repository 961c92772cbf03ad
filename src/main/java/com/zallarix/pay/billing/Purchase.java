/*
 * Holds one purchase's fields. The package-private constructor reads them from the store's
 * purchase JSON; the public one takes them directly.
 */
package com.zallarix.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase; data is the store's signed purchase JSON and signature its signature.
 */
public class Purchase {
	private String itemType;
	private String orderId;
	private String sku;
	private String token;
	private String developerPayload;
	private int purchaseState;
	private String data;
	private String signature;

	/**
	 * Builds a purchase without JSON, so orderId, developerPayload and data stay null and
	 * purchaseState stays 0.
	 */
	public Purchase(String itemType, String sku, String token, String signature) {
		this.itemType = itemType;
		this.sku = sku;
		this.token = token;
		this.signature = signature;
	}

	/**
	 * Throws JSONException only when data is not a JSON object. Missing keys read as "", and a
	 * missing purchaseState reads as 0.
	 */
	Purchase(String itemType, String data, String signature) throws JSONException {
		JSONObject o = new JSONObject(data);
		this.itemType = itemType;
		this.orderId = o.optString("orderId");
		this.sku = o.optString("productId");
		this.token = o.optString("purchaseToken");
		this.developerPayload = o.optString("developerPayload");
		this.purchaseState = o.optInt("purchaseState");
		this.data = data;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getSignature() {
		return signature;
	}

	public String getData() {
		return data;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	@Override
	public String toString() {
		// Shows the raw JSON when there is one, and the sku otherwise.
		return "Purchase(type:" + itemType + "): " + (data != null ? data : sku);
	}
}
