/*
 * Lets apps that embed this SDK find which installed packages answer as push servers, through a
 * broadcast handshake. A client registers a receiver for the start signal and broadcasts a connect
 * signal that carries its own package name. Each process that called installServer replies with a
 * start signal addressed to that package and names itself in "DY_PACKAGE". The client collects
 * these names in packageNames, which getActivePackage reads, so installClient must run before
 * sendConnectSignal or the replies find no receiver here.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageSniffer {
	private BroadcastReceiver startSignalReceiver = null;
	private BroadcastReceiver connectSignalReceiver = null;
	
	/**
	 * Names are kept in the order their replies arrived, without nulls or duplicates, and are read
	 * and written only through the synchronized methods.
	 */
	private List<String> packageNames = new ArrayList<String>();
	
	private synchronized void addPackageName(String packageName) {
		Logger.info("PackageSniffer, find, pkgName: " + packageName);
		if (packageName != null && !packageNames.contains(packageName)) {
			packageNames.add(packageName);
		}
	}
	
	/**
	 * Example: replies from "a.b" then "com.zallarix.androidpush" return the latter; replies from
	 * "a.b" then "c.d" return "a.b", the earliest; with no replies it returns null.
	 */
	public synchronized String getActivePackage() {
		if (packageNames.isEmpty()) {
			return null;
		} else if (packageNames.contains("com.zallarix.androidpush")){
			return "com.zallarix.androidpush";
		} else {
			return packageNames.get(0);
		}
	}
	
	/**
	 * Registration uses the application context rather than the passed one, and a second call does
	 * nothing while the field is set.
	 */
	public void installClient(Context context) {	
		if (startSignalReceiver == null) {
			startSignalReceiver = new StartSignalReceiver();
			try {
				Context appContext = context.getApplicationContext();
				appContext.registerReceiver(startSignalReceiver, 
						new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL"));
				Logger.info("PackageSniffer, installClient on " + appContext.getPackageName());
			} catch (Exception e) {
				Logger.warn("PackageSniffer, installClient, error: " + e);
			}
		}
	}
	
	public void installServer(Context context) {
		if (connectSignalReceiver == null) {	
			connectSignalReceiver = new ConnectSignalReceiver();
			try {
				Context appContext = context.getApplicationContext();

				appContext.registerReceiver(connectSignalReceiver, 
						new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL"));
				Logger.info("PackageSniffer, installServer on " + appContext.getPackageName());
			} catch (Exception e) {
				Logger.warn("PackageSniffer, installServer, error: " + e);
			}
		}
	}
	
	/**
	 * Only broadcasts; any replies arrive later through StartSignalReceiver and this method does
	 * not wait for them.
	 */
	public void sendConnectSignal(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL");
		intent.putExtra("START_APPLICATION_PACKAGE_NAME", context.getPackageName());
		BroadcastUtil.broadcast(context, intent);
	}

	/**
	 * Each field is cleared only after its unregister call succeeds, so the matching install
	 * method can register again afterwards.
	 */
	public void uninstallReceivers(Context context) {
		Context appContext = context.getApplicationContext();
		if (startSignalReceiver != null) {	
			try {
				appContext.unregisterReceiver(startSignalReceiver);
				startSignalReceiver = null;
			} catch (Exception e) {
				Logger.warn("PackageSniffer, uninstallClient, error: " + e);
			}
		}

		if (connectSignalReceiver != null) {
			try {
				appContext.unregisterReceiver(connectSignalReceiver);
				connectSignalReceiver = null;
			} catch (Exception e) {
				Logger.warn("PackageSniffer, uninstallServer, error: " + e);
			}
		}
	}
	
	/**
	 * Static because it needs only the context and intent it is given; it answers by setting the
	 * requester's package on the start signal and naming its own package.
	 */
	private static class ConnectSignalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL".equals(intent.getAction())) {
					String packageName = intent.getStringExtra("START_APPLICATION_PACKAGE_NAME");
										
					Intent startIntent = new Intent();
					startIntent.setAction("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL");
					startIntent.setPackage(packageName);
					startIntent.putExtra("DY_PACKAGE", context.getPackageName());	

					BroadcastUtil.broadcast(context, startIntent);

					Logger.info("PackageSniffer, server, " 
					+ context.getPackageName() + " (" + context.hashCode() + ") " 
					+ " response to " 
					+ packageName);
					
				}
			} catch (Exception e) {
				Logger.warn("PackageSniffer, server, error: " + e);
			}
		}
	}
	
	/**
	 * Non-static inner class so it can record the replying package in the enclosing sniffer
	 * through addPackageName.
	 */
	private class StartSignalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL".equals(intent.getAction())) {
					String pkgName = intent.getStringExtra("DY_PACKAGE");
					addPackageName(pkgName);
				}
			} catch (Exception e) {
				Logger.warn("PackageSniffer, client, error: " + e);
			}
		}
	}

}
