package com.zallarix.pay.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}

	/**
	 * Returns null for a sku that is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
