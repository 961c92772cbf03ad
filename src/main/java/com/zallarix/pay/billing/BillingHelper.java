/*
 * Connects to the store's in-app billing service and turns its Bundle replies into BillingResult
 * codes and Purchase objects. startSetup must run first. Every later call goes through checkSetup,
 * which throws until the connection has delivered the service. A purchase takes two steps:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult, given the
 * activity's result, reads the reply and checks its signature. The inventory and consume calls run
 * on threads of their own and call their listeners there. dispose unbinds and clears this state.
 */
package com.zallarix.pay.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds the store's in-app billing service (v3) and wraps its calls. A purchase whose signature does
 * not verify against the public key is refused, and left out of the inventory.
 */
public class BillingHelper {
	public interface SetupFinishedListener {
		/**
		 * errorCode -1 comes with the RemoteException, -2 (v3 not supported) with the BillingResult,
		 * -3 (no billing service) with null.
		 */
		void onSetupFinished(BillingResult result, int errorCode, Object errorMsg);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inv);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface ConsumeFinishedListener {
		/**
		 * results holds one entry per purchase, in the same order.
		 */
		void onConsumeFinished(List<Purchase> purchases, List<BillingResult> results);
	}

	/**
	 * Indexed directly by the store's response code, 0 to 8.
	 */
	private static final String[] STORE_RESPONSES = { "OK", "User canceled", "Service unavailable",
			"Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
			"Item not owned" };
	/**
	 * Read at index -1001 minus the code, so -1001 is index 0 and -1005 is index 4.
	 */
	private static final String[] HELPER_RESPONSES = { "Remote exception", "Bad response",
			"Signature verification failed", "Send intent failed", "User cancelled" };

	private final Context context;
	private final String publicKey;
	private IInAppBillingService service;
	private ServiceConnection connection;
	private int requestCode;
	private PurchaseFinishedListener purchaseListener;

	public BillingHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	/**
	 * Picks the text by range. For example, 7 gives "Item already owned" and -1003 gives index 2,
	 * "Signature verification failed". Anything else, such as 9 or -1, gives "Unknown response".
	 */
	private static BillingResult result(int response) {
		String message = response >= 0 && response < STORE_RESPONSES.length ? STORE_RESPONSES[response]
				: response <= -1001 && response >= -1005 ? HELPER_RESPONSES[-1001 - response] : "Unknown response";
		return new BillingResult(response, message);
	}

	private static int responseCode(Bundle bundle) {
		// The store leaves it out when it is OK, and sends it as an Integer or a Long.
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		return code == null ? 0 : ((Number) code).intValue();
	}

	private IInAppBillingService checkSetup() {
		if (service == null) {
			throw new IllegalStateException("BillingHelper is not set up.");
		}
		return service;
	}

	public void startSetup(final SetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The service is stored before the support check, so checkSetup passes from now
				// on, even when that check fails or throws.
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					// Asks about API version 3 and one-time items ("inapp"). Any nonzero reply is
					// reported as error -2 together with the store's result.
					int response = service.isBillingSupported(3, context.getPackageName(), "inapp");
					if (response != 0) {
						BillingResult r = result(response);
						listener.onSetupFinished(r, -2, r);
					} else {
						listener.onSetupFinished(result(0), 0, null);
					}
				} catch (RemoteException e) {
					listener.onSetupFinished(result(-1001), -1, e);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After this, calls throw in checkSetup until onServiceConnected runs again.
				service = null;
			}
		};
		// If no service matches, or the bind is refused, setup ends at once with store code 3 and
		// error -3. The connection is not kept in that case, so dispose has nothing to unbind.
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
			listener.onSetupFinished(result(3), -3, null);
			return;
		}
		connection = conn;
	}

	/**
	 * Blocks on the store; fills detailsList and returns the response code.
	 */
	public int getSkuDetails(String itemType, ArrayList<String> skus, ArrayList<SkuDetails> detailsList) {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		try {
			// checkSetup throws IllegalStateException before setup, and it is not caught here.
			Bundle details = checkSetup().getSkuDetails(3, context.getPackageName(), itemType, query);
			int response = responseCode(details);
			if (response != 0) {
				return response;
			}
			// Reached only on code 0. One bad JSON entry returns -1002, but the entries parsed
			// before it stay in detailsList.
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				detailsList.add(new SkuDetails(json));
			}
			return 0;
		} catch (RemoteException e) {
			return -1001;
		} catch (JSONException e) {
			return -1002;
		}
	}

	/**
	 * Starts the store's purchase screen from act; its result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			PurchaseFinishedListener listener, String developerPayload) {
		try {
			Bundle buy = checkSetup().getBuyIntent(3, context.getPackageName(), sku, "inapp", developerPayload);
			int response = responseCode(buy);
			if (response != 0) {
				listener.onPurchaseFinished(result(response), null);
				return;
			}
			// These are stored only once the buy intent is OK. handleActivityResult matches on
			// them.
			this.requestCode = requestCode;
			purchaseListener = listener;
			PendingIntent pending = buy.getParcelable("BUY_INTENT");
			act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			// The listener was already stored above, so it is cleared here. That keeps a later
			// activity result from reporting this purchase a second time.
			purchaseListener = null;
			listener.onPurchaseFinished(result(-1004), null);
		} catch (RemoteException e) {
			listener.onPurchaseFinished(result(-1001), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for any other request code, or when no purchase is waiting, so the caller
		// can handle the result itself.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		PurchaseFinishedListener listener = purchaseListener;
		// Cleared before any callback, so each launched purchase is reported once.
		purchaseListener = null;
		int response = data == null ? -1002 : responseCode(data.getExtras());
		// A cancelled screen with no error becomes -1005. For example, RESULT_CANCELED with no
		// data first gives -1002, which is not above 0, so it is replaced. A positive store code
		// such as 1 is kept.
		if (resultCode != Activity.RESULT_OK && response <= 0) {
			response = -1005;
		}
		if (response != 0) {
			listener.onPurchaseFinished(result(response), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// A failed check reports -1003 with no purchase, so an unverified purchase never reaches
		// the listener.
		if (!verify(purchaseData, signature)) {
			listener.onPurchaseFinished(result(-1003), null);
			return true;
		}
		try {
			listener.onPurchaseFinished(result(0), new Purchase("inapp", purchaseData, signature));
		} catch (JSONException e) {
			listener.onPurchaseFinished(result(-1002), null);
		}
		return true;
	}

	/**
	 * Lists the owned items on a new thread; querySkuDetails is not used (details come from getSkuDetails).
	 */
	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryListener listener) {
		// checkSetup runs on the caller's thread, so a missing setup throws there and never
		// reaches the listener.
		final IInAppBillingService store = checkSetup();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				String token = null;
				try {
					// The store returns owned items in pages. The loop asks again with each
					// continuation token until none comes back, adding every page to one
					// inventory.
					do {
						Bundle owned = store.getPurchases(3, context.getPackageName(), "inapp", token);
						int response = responseCode(owned);
						if (response != 0) {
							// On an error, the listener still gets the purchases gathered from
							// earlier pages.
							listener.onQueryInventoryFinished(result(response), inv);
							return;
						}
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists run in parallel: entry i of each belongs to
						// the same purchase. Entries that fail verify are skipped without notice.
						for (int i = 0; i < data.size(); i++) {
							if (verify(data.get(i), signatures.get(i))) {
								inv.addPurchase(new Purchase("inapp", data.get(i), signatures.get(i)));
							}
						}
						token = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (!TextUtils.isEmpty(token));
					listener.onQueryInventoryFinished(result(0), inv);
				} catch (RemoteException e) {
					listener.onQueryInventoryFinished(result(-1001), inv);
				} catch (JSONException e) {
					listener.onQueryInventoryFinished(result(-1002), inv);
				}
			}
		}).start();
	}

	/**
	 * Consumes each purchase by its token on a new thread.
	 */
	public void consumeAsync(final List<Purchase> purchases, final ConsumeFinishedListener listener) {
		final IInAppBillingService store = checkSetup();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BillingResult> results = new ArrayList<BillingResult>();
				for (Purchase purchase : purchases) {
					try {
						// Each purchase is consumed on its own. A remote failure records -1001 for
						// that purchase and the loop moves on, so the results keep one entry per
						// purchase.
						results.add(result(store.consumePurchase(3, context.getPackageName(), purchase.getToken())));
					} catch (RemoteException e) {
						results.add(result(-1001));
					}
				}
				listener.onConsumeFinished(purchases, results);
			}
		}).start();
	}

	public void dispose() {
		// Unbinds only if startSetup kept a connection. The fields are cleared either way, so
		// later calls throw in checkSetup.
		if (connection != null) {
			context.unbindService(connection);
		}
		connection = null;
		service = null;
		purchaseListener = null;
	}

	/**
	 * True only when signature is the store's SHA1withRSA signature of signedData under the public key.
	 */
	private boolean verify(String signedData, String signature) {
		// Empty or missing data or signature fails the check before the key is read.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// A bad key, bad Base64 or a broken signature refuses the purchase.
			return false;
		}
	}
}
