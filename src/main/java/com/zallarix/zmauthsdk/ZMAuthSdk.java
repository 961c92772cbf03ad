/*
 * Holds, in static fields, the game, gateway, device and channel values given by InitZMAuthSdk.
 * Init also creates the ZMApi those values are used with. Init must run first, because the other
 * calls use api, which stays null until then. LoginZM packs the gateway and device code into a
 * JSON state and sends it as an auth request. LoginZMResult turns an auth reply into JSON and
 * sends it to the Unity object "ZMAuthSdkPlugin".
 */
package com.zallarix.zmauthsdk;

import com.zallarix.zm.authsdk.base.BaseResp;
import com.zallarix.zm.authsdk.api.ZMApi;
import com.zallarix.zm.authsdk.api.ZMApiFactory;
import com.zallarix.zm.authsdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ZMAuthSdk
{
	private static String gate;
	private static String deviceId;
	private static int GameId;
	private static ZMApi api;
	public static int ChanelId;
	public static int GetGameId() {
		return GameId;
	}
	public static void InitZMAuthSdk(int gameid, String gateway, String device, int chanelid) {

		GameId = gameid;
		gate = gateway;
		deviceId = device;
		ChanelId = chanelid;
		// The API is bound to whichever activity Unity reports as current at the moment of the
		// call.
		api = ZMApiFactory.create(UnityPlayer.currentActivity, gameid, chanelid);
	}
	
	public static boolean IsZMAppInstalled()
	{
		return api.isInstalled();
	}
	
	public static boolean IsZMAppSupported()
	{
		return api.isSupported();
	}
	
	public static void LoginZM() {
		JSONObject json = new JSONObject();
		try {
			json.put("gate", gate);
			json.put("devicecode", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the stack trace is printed and the state still goes out with the fields
		// added before the failure.
		String state = json.toString();
		
		final SendAuth.Req req = new SendAuth.Req(state);
		
		api.sendReq(req);
	}
	
	public static void LoginZMResult(BaseResp resp) {
		String mobileUser = "";
		String mobilePassword = "";
		String zmUser = "";
		int resultType = 1; //默认是返回失败

		switch(resp.getType())
		{
			case 1:
				SendAuth.Resp sendAuthResp = (SendAuth.Resp)resp;
				// The error code is passed to Unity as-is, so an errCode of -2 gives resultType -2
				// with all three account fields left as empty strings.
				resultType = sendAuthResp.errCode;
				
				switch(sendAuthResp.errCode)
				{
					case 0: //成功
						mobileUser = sendAuthResp.deviceAccount;
						mobilePassword = sendAuthResp.devicePassword;
						zmUser = sendAuthResp.deviceAccountId;
						break;
				}

				JSONObject json = new JSONObject();
				try {
					json.put("resultType", resultType);
					json.put("mobileUser", mobileUser);
					json.put("mobilePassword", mobilePassword);
					json.put("zmUser", zmUser);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Replies whose type is not 1 never reach this line, so Unity gets no message for
				// them.
				UnityPlayer.UnitySendMessage("ZMAuthSdkPlugin", "LoginResult", json.toString());
				break;
		}
	}
}
