/*
 * Bridge between Unity scripts and the billing helper. Each public method starts an operation on
 * PayHelper, and results return as UnitySendMessage calls to the GameObject named by
 * UnityListenerObjName, carrying plain text or JSON. The constructor runs InitSDK, which must
 * create the helper before Consume, Buy, GetSkuDetails or Query are used, since they all call
 * through mPayHelper. Buy goes through BuyActivity to get an activity that receives
 * onActivityResult, which is forwarded back to the helper. Query and QueryAll share mIsQuery, so
 * only one query runs at a time.
 */
package com.zallarix.unity.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.zallarix.pay.ConsumeCallback;
import com.zallarix.pay.PayHelper;
import com.zallarix.pay.QueryCallback;
import com.zallarix.pay.SetupCallback;
import com.zallarix.pay.billing.BillingResult;
import com.zallarix.pay.billing.Purchase;
import com.zallarix.pay.billing.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Iap {

    /**
     * Name of the Unity GameObject that receives every message. It is public and static so Unity
     * can change it before any call.
     */
    public static String UnityListenerObjName = "GooglePlayIAPListener";
    
    private final int KEY_INIT_SUCCEED = 1;
    /**
     * Code sent through OnResultCallback when the public key is empty.
     */
    private final int KEY_PUBKEY_ERROR = 2;
    
    /**
     * Request code given to launchPurchase. OnBuyActivityResult ignores results that carry any
     * other code.
     */
    private final int KEY_BUY_REQUESTCODE = 1001;
    private PayHelper mPayHelper;
    /**
     * True while a query is in flight. The shared listener clears it on both success and error.
     */
    private boolean mIsQuery;

    public interface BuyCallback {
	void OnCreateBuyActivityFinish(Activity activity);
	void OnBuyActivityResult(int requestCode, int resultCode, Intent data);
	void OnCloseBuyActivityFinish(int IsFinish);
    }
    
    public static Iap New(String pubKey)
    {
    	return new Iap(pubKey);
    }
    
    Iap(String pubKey)
    {
    	InitSDK(pubKey);
    }
    
    public static void SendMsg(int key, String msg){
    	Send2Unity("OnResultCallback", key, msg);
    }
    
    public static void UnityLog(final String msg) {
    	UnityPlayer.UnitySendMessage(UnityListenerObjName, "OnLog", "GooglePlay Android SDK: " +  msg);
    }

    /**
     * Sends {"code":key,"msg":msg}. If building the JSON fails, the error is logged and whatever
     * was put so far is still sent.
     */
    public static void Send2Unity(final String functionName, final int key, String msg)
    {
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
    		jsonObject.put("code", key);
    		jsonObject.put("msg", msg);
    	} catch (Exception e) {
    		UnityLog(e.toString());
    	}
    	UnityPlayer.UnitySendMessage(UnityListenerObjName, functionName, jsonObject.toString());
    }
    
    public static void Send2Unity(final String functionName, final String msg)
    {
    	UnityPlayer.UnitySendMessage(UnityListenerObjName, functionName, msg);
    }
    
    public void InitSDK(String pubKey) {

	// The helper is assigned before setup reports back, so even after a failed setup, later calls
	// are ignored until Destory clears it.
	if (mPayHelper != null) {
	    UnityLog("mPayHelper is Exist");
	    return;
	} else if (pubKey.length() <= 0) {
	    UnityLog("pubKey.length == 0");
	    SendMsg(KEY_PUBKEY_ERROR, "pubKey is null");
	    return;
	}
	Context app = UnityPlayer.currentActivity.getApplicationContext();
	mPayHelper = new PayHelper(app, pubKey);
	mPayHelper.setup(new SetupCallback() {
	    @Override
	    public void onSuccess() {
		UnityLog("Init Succeed");
		Send2Unity("OnInitSucceed", "Init Succeed");
	    };

	    @Override
	    public void onError(int code, Object data) {

		// Codes other than -2, -3 and -1 keep this text. For -2 data is cast to BillingResult, and
		// for -1 to RemoteException.
		String msg = "GP init error: unknown error";

		switch (code) {
		case -2:
		    BillingResult result = (BillingResult) data;
		    msg = "v3 not support:" + result.toString();
		    break;

		case -3:
		    msg = "GP init error:not install client!";
		    break;

		case -1:
		    RemoteException e = (RemoteException) data;
		    msg = e.toString();
		    break;
		}

		UnityLog(String.format("Init Error code=%d, object=%s", code, msg));
		Send2Unity("OnInitError", code, msg);
	    }
	});
    }

    public void Destory() {
	// Needs a helper created by InitSDK. After this, InitSDK can build a new helper.
	mPayHelper.destroy();
	mPayHelper = null;
    }

    /**
     * Pairs skus[i] with tokens[i] by index. tokens must be at least as long as skus, and any
     * extra tokens are ignored.
     */
    public void Consume(String[] skus, String[] tokens) {
	ArrayList<String> skuList = new ArrayList<String>();
	ArrayList<String> tokenList = new ArrayList<String>();
	for (int i = 0; i < skus.length; i++) {
	    skuList.add(skus[i]);
	    tokenList.add(tokens[i]);
	}
	UnityLog(String.format("Consume skus=%s, tokens=%s", Arrays.toString(skus), Arrays.toString(tokens)));
	mPayHelper.consume(skuList, tokenList, new ConsumeCallback() {

	    @Override
	    public void onError(int code, Object obj) {
		UnityLog(String.format("ConsumeListener.onError: code=%s, msg=%s", code, obj.toString()));
		// An error is reported twice: once through OnResultCallback and once as OnConsumeError.
		SendMsg(code, "GP consume error: " + obj.toString());
		Send2Unity("OnConsumeError", code, obj.toString());
	    }

	    @Override
	    public void onFinished(ArrayList<String> skuList, ArrayList<String> tokenList,
		    ArrayList<BillingResult> result) {
		JSONObject info;
		JSONArray jsonSucceedArray = new JSONArray();
		JSONArray jsonFaildArray = new JSONArray();
		// The three lists are read by the same index, and a non-null result.get(i) marks item i as
		// failed. Example: skus [a,b] with results [null,r] send succeed [{sku:a}] and failed
		// [{sku:b}].
		int count = skuList.size();

		for (int i = 0; i < count; i++) {
		    info = new JSONObject();
		    try {
			info.put("sku", skuList.get(i));
			info.put("token", tokenList.get(i));
		    } catch (Exception e) {
			UnityLog("onFinished Json put error: " + e.getMessage());
			// An item whose JSON cannot be built is logged and left out of both arrays.
			continue;
		    }

		    if (result.get(i) != null) {
			jsonFaildArray.put(info);
			continue;
		    }
		    jsonSucceedArray.put(info);
		}

		JSONObject infos = new JSONObject();
		try {
		    infos.put("failed", jsonFaildArray);
		    infos.put("succeed", jsonSucceedArray);
		    UnityLog(String.format("ConsumeListener.onFinished: %s", infos.toString()));
		    Send2Unity("OnConsumeResult", infos.toString());
		} catch (Exception e) {
		    UnityLog("onFinished jsonArray put error: " + e.getMessage());
		}
	    }
	});
    }

    public void Buy(String sku, String order) {
	UnityLog(String.format("Buy: sku=%s, order=%s", sku, order));
	BuyActivity.New(UnityPlayer.currentActivity, new BuyCallback() {
	    @Override
	    public void OnCreateBuyActivityFinish(Activity activity) {
		// Runs inside BuyActivity.onCreate, so the purchase is launched from that activity. The
		// outcome reaches Unity through MyBuyListener.
		mPayHelper.launchPurchase(activity, sku, KEY_BUY_REQUESTCODE, order, new MyBuyListener());
	    }

	    @Override
	    public void OnBuyActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != KEY_BUY_REQUESTCODE) {
		    return;
		}
		mPayHelper.handleActivityResult(requestCode, resultCode, data);
	    }

	    @Override
	    public void OnCloseBuyActivityFinish(int code) {
		// code is 0 when a purchase result was received and 1 when the activity closed without
		// one.
		Send2Unity("OnCloseBuyActivityFinish", code, "close ");
	    }
	});
    }

    public void GetSkuDetails(String[] skus) {

	// Runs on a new thread. getSkuDetails fills skuDetailsList and returns a response code, and
	// Unity is messaged from that thread.
	Runnable task = new Runnable() { // get SKU Details

	    @Override
	    public void run() {
		ArrayList<String> skuList = new ArrayList<String>();
		for (int i = 0; i < skus.length; i++) {
		    skuList.add(skus[i]);
		}
		ArrayList<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
		int responseCode = mPayHelper.getSkuDetails("inapp", skuList,
			skuDetailsList);
		JSONArray jsonArray = new JSONArray();
		JSONObject object;
		// Only response code 0 counts as success. Any other value is sent as OnGetSkuDetailsError.
		if (responseCode == 0) {
		    int skuCount = skuDetailsList.size();
		    for (int i = 0; i < skuCount; i++) {
			SkuDetails details = skuDetailsList.get(i);
			object = new JSONObject();

			try {
			    object.put("sku", details.getSku());
			    object.put("title", details.getTitle());
			    object.put("price", details.getPrice());
			    object.put("price_currency_code", details.getPriceCurrencyCode());
			    object.put("description", details.getDescription());
			    object.put("price_amount_micros", details.getPriceAmountMicros());
			    jsonArray.put(object);
			} catch (Exception e) {
			    // A detail whose JSON fails is logged and left out of the list.
			    UnityLog(String.format("GetSkuDetails: Exception= %s", e.getMessage()));
			}
		    }
		    
		    JSONObject msgObj = new JSONObject();
		    try {
			msgObj.put("list", jsonArray);
		    } catch (Exception e) {
			UnityLog(String.format("GetSkuDetails: msg= %s", e.getMessage()));
		    }

		    UnityLog("GetSkuDetails.OnGetSkuDetailsSucceed:" + msgObj.toString());
		    Send2Unity("OnGetSkuDetailsSucceed", msgObj.toString());
		} else {
		    UnityLog("GetSkuDetails.OnGetSkuDetailsError:Error,Code=" + responseCode);
		    Send2Unity("OnGetSkuDetailsError", responseCode, "OnGetSkuDetailsError");
		}
	    }
	};
	new Thread(task).start();
    }

    public void Query(String[] skus) {
	// While a query is pending, further calls return without sending anything to Unity.
	if(mIsQuery) return;
	UnityLog("Query skus= "+Arrays.toString(skus));
	mIsQuery = true;
	ArrayList<String> skuList = new ArrayList<String>();
	for (int i = 0; i < skus.length; i++) {
	    skuList.add(skus[i]);
	}
	mPayHelper.queryAll(skuList, mQueryListener);
    }

    public void QueryAll() {
    if(mIsQuery) return;
	UnityLog("QueryAll");
    mIsQuery = true;
	// Same listener as Query, but no sku list is passed to the helper.
	mPayHelper.queryAllWithoutSkus(mQueryListener);
    }

    private QueryCallback mQueryListener = new QueryCallback() {
	@Override
	public void onSuccess(ArrayList<String> skuList, ArrayList<Purchase> purchaseList) {
	    JSONArray jsonArray = new JSONArray();
    mIsQuery = false;
	    for (int i = 0; i < skuList.size(); i++) {
		String sku = skuList.get(i);
		Purchase purchase = purchaseList.get(i);
		// purchaseList is read by the same index as skuList, and a null entry is skipped. So the
		// list sent can be shorter than skuList.
		if (purchase == null)
		    continue;
		String orderId = purchase.getOrderId();
		String token = purchase.getToken();
		String signture = purchase.getSignature();
		String data = purchase.getData();
		JSONObject object = new JSONObject();
		try {
		    object.put("sku", sku);
		    object.put("order", orderId);
		    object.put("token", token);
		    JSONObject objPurchase = new JSONObject();
		    objPurchase.put("signture", signture);
		    objPurchase.put("data", data);
		    // The receipt is the signature and data serialized as a JSON string nested inside the
		    // object, under the key "signture".
		    object.put("receipt", objPurchase.toString());
		    jsonArray.put(object);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    JSONObject msgObj = new JSONObject();
	    try {
		msgObj.put("list", jsonArray);
	    } catch (Exception e) {
		UnityLog(String.format("QueryListener.OnQueryCallback: msg= %s", e.getMessage()));
	    }

	    UnityLog(String.format("QueryListener.OnQueryCallback: msg=%s", msgObj.toString()));

	    Send2Unity("OnQueryCallback", msgObj.toString());
	}

	@Override
	public void onError(int code, Object data) {
	   String msg;
	   // For -1 to -3 the text comes from data.toString(), and for -4 data is read as a
	   // BillingResult to report its response code and message.
	   switch (code) {
           case -1:
           case -2:
           case -3:
               msg = data.toString();
           break;
           case -4:
               BillingResult bres = (BillingResult) data;
               msg = String.format("Response Code=%s, errorMsg=%s", bres.getResponse(), bres.getMessage());
           break; 
         default:
               msg = "unknown error";
               break;
       } 

       UnityLog(String.format("QueryListener.onError: code=%d, msg=%s", code, msg));
       Send2Unity("OnQueryError", code, msg); 
      // The flag is cleared only after the error has been sent.
      mIsQuery = false;
	}
    };
}
