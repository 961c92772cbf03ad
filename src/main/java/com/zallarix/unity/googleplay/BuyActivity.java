/*
 * Activity that hosts a purchase flow. New stores the callback in a static field and starts the
 * activity, and onCreate hands the activity to that callback so the purchase can be launched from
 * it. onActivityResult forwards the result and finishes, and onDestroy reports how the activity
 * closed. Because the callbacks are static, only the most recent caller's callback is active.
 */
package com.zallarix.unity.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pay.PurchaseCallback;

/**
 * 持有 Sku，与处理 OnActivityResult 的 Activity
 */
public class BuyActivity extends Activity {

    public static Iap.BuyCallback mBuyCallback;
    public static PurchaseCallback mListenerHander;
    /**
     * Set only after a result arrives. onDestroy then reports 0, and it reports 1 when the
     * activity closed without a result.
     */
    boolean IsFinish = false;

    public static void New(Activity activity, Iap.BuyCallback callback) {
	Intent intent = new Intent(activity, BuyActivity.class);
	mBuyCallback = callback;
	activity.startActivity(intent);
    }

    /**
     * Puts the sku and payload into the intent extras "sku" and "order".
     */
    public static void New(String sku, String developerPayload,
	    Activity activity, PurchaseCallback callback) {
	Intent intent = new Intent(activity, BuyActivity.class);
	intent.putExtra("sku", sku);
	intent.putExtra("order", developerPayload);
	mListenerHander = callback;
	activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	mBuyCallback.OnBuyActivityResult(requestCode, resultCode, data);
	IsFinish = true;
	finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mBuyCallback.OnCreateBuyActivityFinish(this);
    }

    /*
     * 手动关闭时，貌似也会调用这里。因此在此通知关闭结果
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	if (mBuyCallback != null) {
	    mBuyCallback.OnCloseBuyActivityFinish(IsFinish ? 0 : 1);
	}
    }
}
