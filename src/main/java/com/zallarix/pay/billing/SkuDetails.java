/*
 * Holds the store's details for one item, parsed once in the constructor and read through the
 * getters.
 */
package com.zallarix.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item's details, read from the store's JSON.
 */
public class SkuDetails {
	private final String sku;
	private final String title;
	private final String price;
	private final String priceCurrencyCode;
	private final String description;
	private final long priceAmountMicros;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// productId is required. Without it the constructor throws JSONException, which
		// getSkuDetails reports as -1002. The other fields read as "" or 0 when missing.
		sku = o.getString("productId");
		title = o.optString("title");
		price = o.optString("price");
		priceCurrencyCode = o.optString("price_currency_code");
		description = o.optString("description");
		priceAmountMicros = o.optLong("price_amount_micros");
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public String getDescription() {
		return description;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}
}
