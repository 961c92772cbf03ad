/*
 * Receives the intent that comes back to the app for the ZM SDK. It builds a ZMApi from the game
 * and channel ids stored by ZMAuthSdk and lets the API dispatch that intent to onReq or onResp. A
 * type 1 response goes to ZMAuthSdk.LoginZMResult. Every response closes the activity.
 */
package com.zallarix.zmauthsdk.zmapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zallarix.zm.authsdk.base.BaseReq;
import com.zallarix.zm.authsdk.base.BaseResp;
import com.zallarix.zm.authsdk.api.ZMApi;
import com.zallarix.zm.authsdk.api.ZMApiFactory;
import com.zallarix.zm.authsdk.api.ZMApiHandler;
import com.zallarix.zmauthsdk.ZMAuthSdk;

public class ZMEntryActivity extends Activity implements ZMApiHandler {
	private ZMApi api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("zmauthsdk", "~~~~~~~~~~~~~on create");
		super.onCreate(savedInstanceState);

		int gameId = ZMAuthSdk.GetGameId();
		// Reads the static ids, so InitZMAuthSdk must already have run in this process. Otherwise
		// both ids are still 0.
		api = ZMApiFactory.create(this, gameId, ZMAuthSdk.ChanelId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("zmauthsdk", "~~~~~~~~~~~~~on newintent");
		super.onNewIntent(intent);
		// Storing the new intent first means getIntent returns it when it is handed to the API.
		setIntent(intent);
		api.handleIntent(getIntent(), this);
	}

	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) {
		Log.d("zmauthsdk", "~~~~~~~~~~~~~on resp" + resp.getType());
		switch (resp.getType()) {
			case 1:
				ZMAuthSdk.LoginZMResult(resp);
				break;
		}
		// Runs for every response type, including types not handled in the switch.
		finish();
	}
}
