/*
 * Wraps a BillingHelper behind callback-based operations to set up, buy, query and consume. These
 * operations report their own failures as negative codes: -1 not initialized, -2 bad arguments, -3
 * an IllegalStateException from the helper, and -4 to -8 for billing and purchase outcomes. Shared
 * state is the initialized flag, which only a successful setup callback sets. Until then
 * launchPurchase, both queries and consume call onError(-1). destroy disposes the helper, nulls it
 * and clears the flag. handleActivityResult forwards activity results to the helper, and
 * PurchaseHandler turns a finished purchase into PurchaseCallback calls.
 */
package com.zallarix.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zallarix.pay.billing.BillingHelper;
import com.zallarix.pay.billing.BillingResult;
import com.zallarix.pay.billing.Inventory;
import com.zallarix.pay.billing.Purchase;
import com.zallarix.pay.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class PayHelper {
	/**
	 * Null after destroy; setup and handleActivityResult check for this.
	 */
	private BillingHelper helper;
	private boolean debugLogging = false;
	/**
	 * Reset by a failed setup or by destroy; getSkuDetails is the one public operation that does
	 * not check it.
	 */
	private boolean initialized = false;

	public PayHelper(Context context, String publicKey) {
		helper = new BillingHelper(context, publicKey);
	}

	private void log(String msg) {
		if (debugLogging) {
			Log.d("PayHelper", msg);
		}
	}

	public int getSkuDetails(String itemType, ArrayList<String> moreSkus,
			ArrayList<SkuDetails> detailsList) {
		// An IllegalStateException from the helper is turned into the return value 6 instead of
		// propagating.
		try {
			return helper.getSkuDetails(itemType, moreSkus, detailsList);
		} catch (IllegalStateException e) {
			return 6;
		}
	}

	public void destroy() {
		log("destroy: " + (helper == null));
		if (helper != null) {
			helper.dispose();
			helper = null;
			initialized = false;
		}
	}

	public void launchPurchase(Activity activity, String sku, int requestCode,
			String order, PurchaseCallback callback) {
		// Problems are concatenated so one onError(-2) reports them all, e.g. a null activity and
		// empty order give "activity should not be null;order should not be empty;".
		String err = "";
		if (null == activity) {
			err += "activity should not be null;";
		}

		if (TextUtils.isEmpty(sku)) {
			err += "sku should not be empty;";
		}

		if (TextUtils.isEmpty(order)) {
			err += "order should not be empty;";
		}
		log(err);
		if (!TextUtils.isEmpty(err)) {
			callback.onError(-2, err, sku, order);
			return;
		}

		// Arguments are checked before initialization, so bad arguments yield -2 even before
		// setup.
		if (!initialized) {
			log("!isInited");
			callback.onError(-1, "payhelper is not inited", sku, order);
			return;
		}

		try {
			// order goes both to the handler, to be compared with the returned developer payload,
			// and to the helper.
			helper.launchPurchaseFlow(activity, sku, requestCode,
					new PurchaseHandler(order, callback, sku), order);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			callback.onError(-3, e.toString(), sku, order);
		}
	}

	public void setup(final SetupCallback callback) {
		log("init");
		// With no helper, setup returns without invoking either callback method.
		if (null == helper) {
			log("null == mHelper");
			return;
		}
		log("startSetup");
		helper.startSetup(new BillingHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult result,
					int errorCode, Object errorMsg) {
				log("Setup finished.");
				// If destroy ran while setup was pending, the result is dropped and the callback
				// never fires.
				if (helper == null) {
					return;
				}
				if (!result.isSuccess()) {
					// There was a problem.
					initialized = false;
					callback.onError(errorCode, errorMsg);
				} else {
					initialized = true;
					log("Setup successful.");
					callback.onSuccess();
				}
			}
		});
	}

	public void queryAllWithoutSkus(final QueryCallback callback) {
		log("queryAllWithoutSkus");

		if (!initialized) {
			log("!isInited");
			callback.onError(-1, "payhelper is not inited");
			return;
		}

		try {
			helper.queryInventoryAsync(false, new BillingHelper.QueryInventoryListener() {
				@Override
				public void onQueryInventoryFinished(BillingResult result,
						Inventory inv) {
					log("queryAllWithoutSkus finished: " + result);
					if (result.isFailure()) {
						log("queryAllWithoutSkus fail");
						// For -4 the BillingResult itself is passed as errorMsg.
						callback.onError(-4, result);
						return;
					}
					// Owned skus are copied so each sku and its Purchase sit at the same index in
					// the two lists.
					ArrayList<String> skuList = new ArrayList<String>();
					skuList.addAll(inv.getAllOwnedSkus());
					ArrayList<Purchase> purchaseList = new ArrayList<Purchase>();
					for (String sku : skuList) {
						purchaseList.add(inv.getPurchase(sku));
					}
					callback.onSuccess(skuList, purchaseList);
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
			callback.onError(-3, e.toString());
		}
	}

	public void queryAll(final ArrayList<String> skus,
			final QueryCallback callback) {
		log("queryAll");
		// A null skus list is rejected with -2 before the initialization check.
		if (null == skus) {
			log("null == skus");
			callback.onError(-2, "skus should not be null");
			return;
		}
		if (!initialized) {
			log("!isInited");
			callback.onError(-1, "payhelper is not inited");
			return;
		}

		try {
			helper.queryInventoryAsync(false, new BillingHelper.QueryInventoryListener() {
				@Override
				public void onQueryInventoryFinished(BillingResult result,
						Inventory inv) {
					log("queryAll finished: " + result);
					if (result.isFailure()) {
						log("queryAll fail");
						callback.onError(-4, result);
						return;
					}

					ArrayList<Purchase> purchaseList = new ArrayList<Purchase>();
					// One entry is added per requested sku, owned or not, so purchaseList stays
					// aligned with skus.
					for (String sku : skus) {
						purchaseList.add(inv.getPurchase(sku));
					}
					callback.onSuccess(skus, purchaseList);
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
			callback.onError(-3, e.toString());
		}
	}

	public void consume(final ArrayList<String> skus,
			final ArrayList<String> tokens, final ConsumeCallback callback) {
		log("consume");
		String err = "";
		if (null == skus) {
			err += "skus should not be null;";
		}

		if (null == tokens) {
			err += "tokens should not be null;";
		}

		// The size check runs only when both lists exist, so a null list is reported without a
		// size message.
		if (null != skus && null != tokens && skus.size() != tokens.size()) {
			err += "skus.size is not equal to tokens.size;";
		}
		log(err);
		if (!TextUtils.isEmpty(err)) {
			callback.onError(-2, err);
			return;
		}

		if (!initialized) {
			log("!isInited");
			callback.onError(-1, "payhelper is not inited");
			return;
		}

		try {
			ArrayList<Purchase> purchases = new ArrayList<Purchase>();
			int size = skus.size();
			log("size: " + size);
			for (int i = 0; i < size; i++) {
				// Each sku/token pair at the same index becomes an "inapp" Purchase with null as
				// its last argument.
				purchases.add(new Purchase("inapp", skus
						.get(i), tokens.get(i), null));
			}
			helper.consumeAsync(purchases, new BillingHelper.ConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(List<Purchase> purchases,
						List<BillingResult> results) {
					log("consumeAsync finished");
					// null marks a consumed item (success or response 8)
					ArrayList<BillingResult> failedResults = new ArrayList<BillingResult>();
					// One entry per result, in results order; only results that are neither
					// successful nor response 8 keep their BillingResult.
					for (BillingResult result : results) {
						if (result.isSuccess()) {
							failedResults.add(null);
						} else if (result.getResponse() == 8) {
							failedResults.add(null);
						} else {
							failedResults.add(result);
						}
					}
					// The caller's own skus and tokens lists are returned, not the purchases list
					// the helper passes in.
					callback.onFinished(skus, tokens, failedResults);
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
			callback.onError(-3, e.toString());
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		log("handleActivityResult");
		// After destroy the result is reported as unhandled.
		if (null == helper) {
			log("null == mHelper");
			return false;
		}
		return helper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Carries the order and sku of one launchPurchase call so the finish event can be matched and
	 * reported with them.
	 */
	private class PurchaseHandler implements BillingHelper.PurchaseFinishedListener {
		String order;
		PurchaseCallback callback;
		String sku;

		public PurchaseHandler(String order, PurchaseCallback callback,
				String sku) {
			this.order = order;
			this.callback = callback;
			this.sku = sku;
		}

		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			log("Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				log("result.isFailure: " + result);
				// Response 1 becomes a cancellation, 7 becomes -5 with the result as text, and any
				// other failure -4 with the BillingResult.
				if (result.getResponse() == 1) {
					callback.onCancled(sku, order);
				} else if (result.getResponse() == 7) {
					callback.onError(-5,
							result.toString(), sku, order);
				} else {
					callback.onError(-4,
							result, sku, order);
				}
				return;
			}
			// A purchase whose developer payload differs from the requested order is rejected with
			// -6.
			if (!order.equals(purchase.getDeveloperPayload())) {
				log("Error purchasing. Authenticity verification failed.");
				callback.onError(-6,
						"Error purchasing. Authenticity verification failed.",
						sku, order);
				return;
			}
			int state = purchase.getPurchaseState();
			log("state = " + state);
			// Only state 0 counts as purchased; 1 gives -7, and any other value, not just 2, gives
			// -8.
			if (0 == state) {
				callback.onPurchased(purchase);
			} else if (1 == state) {
				callback.onError(-7,
						"purchaseState=1", sku, order);
			} else {
				callback.onError(-8,
						"purchaseState=2", sku, order);
			}
		}
	}
}
