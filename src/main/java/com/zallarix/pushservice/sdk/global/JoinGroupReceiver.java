/*
 * Receives an application's join request, passes the group ids from the "JOIN_GROUP_IDS" extra to
 * the service's binder, and triggers the service's retry manager.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.Logger;

import java.util.Arrays;

public class JoinGroupReceiver extends BroadcastReceiver {
	private ZallarixPushService service;
	
	public JoinGroupReceiver(ZallarixPushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String[] groupIds = intent.getStringArrayExtra("JOIN_GROUP_IDS");
		Logger.info("New joinGroup request from Application received: " + Arrays.toString(groupIds)); 
		// The retry runs only when addGroups returns true; a false result ends handling after the
		// log line.
		if(service.appBinder.addGroups(groupIds)) {
			service.retryManager.retry();
		}
	}

}
