/*
 * Stand-in for Google Play's in-app billing service (v3), which lives in the store app and which no
 * registry serves. It answers as the store would for an account that has paid for nothing: details
 * for the ids asked, no owned items, a purchase screen that the user cancels, and "item not owned"
 * (8) for every consume. Only a test may make it answer otherwise, by binding a Store of its own.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Store(this);
    }

    public static class Store extends IInAppBillingService.Stub {
        private final Context context;

        public Store(Context context) {
            this.context = context;
        }

        private static Bundle response(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                String quoted = JSONObject.quote(id);
                details.add("{\"productId\":" + quoted + ",\"type\":\"" + type + "\",\"title\":" + quoted
                        + ",\"description\":" + quoted + ",\"price\":\"$0.99\",\"price_amount_micros\":990000"
                        + ",\"price_currency_code\":\"USD\"}");
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = response(0);
            bundle.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(context, 0, new Intent(context, PurchaseScreen.class), 0));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = response(0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 8;
        }
    }

    /** The store's purchase screen, where the user cancels. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
        }
    }
}
