/*
 * Routes push intents between processes. broadcast sends an intent and logs instead of throwing.
 * startPushService hands an intent's extras and action to the local RequestService.
 * startResponseService delivers an intent to ResponseService in the package that the intent names,
 * and falls back to a plain broadcast of the original intent when that service cannot be started.
 */
package com.zallarix.pushservice.sdk.shared;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.zallarix.pushservice.sdk.ResponseService;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.global.RequestService;

public class BroadcastUtil {
	public static void broadcast(Context context, Intent intent) {
		try {
			context.sendBroadcast(intent);
		}
		catch (Exception e) {
			Logger.error("BroadcastUtil, fail to send broadcast, e: " + e.getMessage());
		}
	}

	public static void startPushService(Context context, Intent intent) {
		Intent startServiceIntent = new Intent();
		startServiceIntent.setClass(context, RequestService.class);
		startServiceIntent.setPackage(context.getPackageName());
		startServiceIntent.putExtras(intent.getExtras());
		startServiceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// The action travels as the BROADCAST_ACTION extra because the new service intent is never
		// given an action of its own.
		startServiceIntent.putExtra("BROADCAST_ACTION", intent.getAction());
		try {
			context.startService(startServiceIntent);
		}
		catch (Exception e) {
			Logger.error("Cannot start push service.", e.getMessage());
		}
	}

	public static void startResponseService(Context context, Intent intent) {
		Intent startServiceIntent = new Intent();
		// The component is built from the incoming intent's package and the SDK's ResponseService
		// class name.
		startServiceIntent.setComponent(new ComponentName(intent.getPackage(), ResponseService.class.getName()));
		startServiceIntent.putExtras(intent.getExtras());
		startServiceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		startServiceIntent.putExtra("BROADCAST_ACTION", intent.getAction());
		PackageManager pm = context.getPackageManager();
		try {
			// Throws NameNotFoundException when the target package has no such service, which
			// leads to the broadcast fallback.
			ServiceInfo si = pm.getServiceInfo(startServiceIntent.getComponent(), 0);
			if (!si.exported) {
				Logger.error("ResponseService is not exported and cannot be called. Now will fallback to broadcast approach.");
				// A non-exported service cannot be started from another app. Throwing here reuses
				// the same fallback path below.
				throw new PackageManager.NameNotFoundException("ResponseService is not exported.");
			}
			else {
				Logger.debug("startService");
				context.startService(startServiceIntent);
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			Logger.error("NameNotFoundException:" + e.getMessage());
			// The fallback broadcasts the caller's original intent, not the rewritten service
			// intent.
			broadcast(context, intent);
		}
		catch (IllegalStateException e) {
			// startService throws IllegalStateException when the platform refuses a service start,
			// for example from the background on newer Android versions, so the broadcast is used
			// instead.
			Logger.error("IllegalStateException:" + e.getMessage());
			broadcast(context, intent);
		}
	}
}
