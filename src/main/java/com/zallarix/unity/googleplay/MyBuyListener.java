/*
 * Receives the outcome of a purchase started by Iap.Buy and forwards it to Unity through Iap's
 * static senders. Errors go out as OnBuyError with code/msg JSON, and a cancellation as
 * OnBuyCanceled. A completed purchase goes out as OnBuySucceed with sku, token, order and a
 * receipt string.
 */
package com.zallarix.unity.googleplay;

import com.zallarix.pay.PurchaseCallback;
import com.zallarix.pay.billing.BillingResult;
import com.zallarix.pay.billing.Purchase;

import org.json.JSONObject;

class MyBuyListener implements PurchaseCallback {

    @Override
    public void onError(int code, Object data, String sku, String order) {
	String msg;
	switch (code) {
	case -4:
	    BillingResult result = (BillingResult) data;
	    int resCode = result.getResponse();
	    String resMsg = result.getMessage();
	    // Under code -4, a response of -1005 gets a message labelled Cancel, and any other
	    // response gets the plain form. Both include the response code and message.
	    if (resCode == -1005) {
		msg = "GP buy error: Cancel, resultCode=" + resCode
			+ ",resultMsg=" + resMsg;
	    } else {
		msg = "GP buy error: resultCode=" + resCode + ",resultMsg="
			+ resMsg;
	    }
	    break;
	default:
	    msg = "GP buy error: " + data.toString();
	    break;
	}

	// The log records data.toString() rather than the composed msg.
	Iap.UnityLog(String.format(
		"BuyListener.onError: code=%s, msg=%s, sku=%s, order=%s", code,
		data.toString(), sku, order));
	Iap.Send2Unity("OnBuyError", code, msg);

    }

    @Override
    public void onCancled(String sku, String order) {
	Iap.UnityLog("BuyListener.OnBuyCanceled");
	Iap.Send2Unity("OnBuyCanceled", "true");// 发送退出购买界面事件
    }

    @Override
    public void onPurchased(Purchase purchase) {
	JSONObject info = new JSONObject();
	String token = purchase.getToken();
	String signture = purchase.getSignature();
	String data = purchase.getData();
	String order = purchase.getOrderId();
	JSONObject object = new JSONObject();
	try {
	    object.put("signture", signture);
	    object.put("data", data);
	    info.put("sku", purchase.getSku());
	    info.put("token", token);
	    info.put("order", order);
	    // receipt holds the signature and data JSON as a string. If a put throws, the keys put
	    // before it are still sent.
	    info.put("receipt", object.toString());
	} catch (Exception e) {
	    e.printStackTrace();
	}

	Iap.UnityLog(String.format("BuyListener.onPurchased: result=%s",
		info.toString()));
	Iap.Send2Unity("OnBuySucceed", info.toString());
    }
}
