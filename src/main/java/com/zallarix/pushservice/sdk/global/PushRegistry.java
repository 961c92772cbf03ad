/*
 * Holds this device's push registration, the device id, its encryption key and the group
 * subscriptions. It restores this from shared preferences or from a register request to the push
 * hosts, and writes changes back to the same preferences file. start() picks the source and, only
 * after that succeeds, syncs pending joins and quits with the server and sends bound info to apps
 * queued meanwhile. addGroups and removeGroups change only the local status of groups, which the
 * next syncGroups run sends to the server.
 */
package com.zallarix.pushservice.sdk.global;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zallarix.androiddns.ZallarixDNSClient;
import com.zallarix.androiddns.ZallarixDNSOptions;
import com.zallarix.pushservice.sdk.HostSelector;
import com.zallarix.pushservice.sdk.util.KeyCipher;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.global.apidata.APIJoinGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIQuitGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIRegisterResponse;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PushRegistry {
	ZallarixPushService pushService;
	
	ZallarixDNSClient dnsClient;
	private HostSelector hostSelector;

	/**
	 * True only after start() has recovered the basic data; bindApplication uses it to choose
	 * between sending now and queuing, and stop or requestResync clear it.
	 */
	boolean ready;
	
	String deviceId;
	/**
	 * Keyed by group id; as a ConcurrentHashMap its iterators never throw
	 * ConcurrentModificationException, so addGroups or removeGroups may change it while syncGroups
	 * walks it.
	 */
	Map<String, GroupInfo> groups;
	String deviceName;
	String packageName;
	
	String encryptionKey;
	
	private SharedPreferences preferences; 
	
	public PushRegistry(ZallarixPushService service) {
		this.pushService = service;
		this.ready = false;
		this.groups = new ConcurrentHashMap<String, GroupInfo>();
		this.dnsClient = new ZallarixDNSClient(new ZallarixDNSOptions(), pushService);
		// Test mode uses a single host; otherwise recoverFromNetwork tries the two production
		// hosts in the selector's order.
		this.hostSelector = new HostSelector(0);
		if(PushConfig.TEST_MODE)
			this.hostSelector.setHosts(new String[]{ PushConfig.TEST_HOST });
		else
			this.hostSelector.setHosts(new String[]{ PushConfig.PROD_HOST_1, PushConfig.PROD_HOST_2});
	}
	
	private void sendBoundInfo(String targetPackage) {
		Logger.info("Sending bound info to " + targetPackage);
		
		Intent intent = new Intent();
		intent.setAction("com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS");
		// setPackage limits the intent to the target, and FLAG_INCLUDE_STOPPED_PACKAGES lets it
		// reach that package even when it is in the stopped state.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		
		BoundApplicationInfo info = pushService.appBinder.createBoundInfo(targetPackage);
		intent.putExtra("BOUNDED_APPLICATION_INFO", info);
		intent.putExtra("BOUNDED_APPLICATION_PACKAGE_NAME", pushService.getPackageName());
		intent.setPackage(targetPackage);
		BroadcastUtil.startResponseService(pushService, intent);
	}
	
	private boolean recoverFromLocal() {
		// Get shared preference interface.
		this.preferences = this.pushService.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
		
		// Try to get basic push data from local storage.
		if(preferences.contains("device_id")) {
			// When "device_id" is absent, deviceId and encryptionKey keep whatever values they
			// already had.
			this.deviceId = preferences.getString("device_id", null);
			//encry
			this.encryptionKey = preferences.getString("encryption_key_encry", null);
			if(encryptionKey != null)
				this.encryptionKey = KeyCipher.decrypt(encryptionKey);
			//group info
			String groupString = preferences.getString("key_groups", null);
			// Stored groups are merged with putAll, so in-memory entries with the same id are
			// replaced; if parsing throws, nothing is merged.
			if(groupString != null){
				try{
					Logger.debug("recoverFromSharedPreference groupString ="+groupString);
					this.groups.putAll(GroupInfo.parse(groupString));
				}catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}			
		
		// If required data is not found, return false.
		if(this.deviceId == null || this.encryptionKey == null) {
			Logger.info("Basic Push data is not found in local storage. Will connect internet to obtain.");
			return false;
		} else {
			Logger.info("Basic Push data is recovered from local storage.");
			return true;
		}
	}
	
	private boolean recoverFromNetwork() throws IOException { 
		
		// Construct request's parameter.
		this.deviceName = Settings.Secure.getString(pushService.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + Build.SERIAL;
		this.packageName = pushService.getPackageName();

		APIRegisterResponse result = null;

		String resultStr=null;
		OkHttpClient httpClient =HttpClientFactory.getClient();
		Logger.info("Bound recover form network");
		// Each host gets one attempt: a failed call or empty body moves the selector to the next
		// host, and a non-empty body ends the loop with the selector left on that host, which
		// syncGroups then uses. Example with two hosts: the first answers with an error, nextHost
		// switches, the second answers and the loop breaks; if both fail, resultStr stays null,
		// Gson returns null for it, and the method returns false.
		for(int i=0; i<this.hostSelector.hostCount(); i++){
			String currentHost = this.hostSelector.currentHost();
			
			Logger.info("query deviceId from : "+currentHost);
			String currentUrl = currentHost + PushConfig.REGISTER_PATH;

			// The query is added after resolveURLString, which sees only host plus path; the two
			// names are joined with no separator, so ANDROID_ID "x", serial "y" and package "p.q"
			// give "?deviceName=x_yp.q".
			String requestBody = "?deviceName=" + deviceName+packageName;
			
			currentUrl = this.dnsClient.resolveURLString(currentUrl);
			currentUrl = currentUrl + requestBody;
			
			Request request = new Request.Builder().url(currentUrl).build();
			Logger.info("url ="+currentUrl);
			try {
				Response response = httpClient.newCall(request).execute();
				Logger.info("response ="+response.toString());
				if(response != null && response.isSuccessful()){
					resultStr = response.body().string();
				}else {
					// Current host failed; resultStr stays empty and the next host is tried.
					response.close();
				}
			} catch (Exception e) {
				Logger.error("get token error ="+ e.toString());
			}
			if(TextUtils.isEmpty(resultStr)){
				this.hostSelector.nextHost();
			}else {
				break;
			}
		}
		Gson gson = new Gson();
		result = gson.fromJson(resultStr, APIRegisterResponse.class);

		// If server returns correct result, store the info into shared preference.
		if(result != null) {
			
			//basic info
			this.deviceId = result.deviceId;
			this.encryptionKey = result.encryptionKey;
			
			//groups info
			Map<String, GroupInfo> cureentGroupInfo=new HashMap<String, GroupInfo>();  
			// If the answer has no groups array, local group statuses are left as they are.
			if(result.groups!=null){
				for (int i = 0; i < result.groups.length; i++) {
					// 4: registered with the server
					GroupInfo groupInfo = new GroupInfo(result.groups[i].id, GroupInfo.STATUS_JOINED, result.groups[i].encryptionKey);
					cureentGroupInfo.put(groupInfo.id, groupInfo);
					this.groups.put(groupInfo.id, groupInfo);
				}
				// Groups unknown to the server are marked as quit (5), but for those still to be joined (1).
				Iterator<Entry<String,GroupInfo>> it = this.groups.entrySet().iterator();
				// Example: local a pending join, b joined, c pending quit, and the server lists
				// only b: a stays pending, b is rewritten as joined with the server's key, c
				// becomes quit.
				while(it.hasNext()){
					Entry<String,GroupInfo> entry = it.next();
					if(!cureentGroupInfo.containsKey(entry.getKey()) && entry.getValue().status != GroupInfo.STATUS_TO_JOIN){
						this.groups.get(entry.getKey()).status=GroupInfo.STATUS_QUITTED;
					}
				}
			}
			
			// commit writes synchronously, so key, id and groups are stored before
			// onBasicDataRecovered is triggered.
			Editor editor = this.pushService.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).edit();
			//encry
			editor.putString("encryption_key_encry", KeyCipher.encrypt(this.encryptionKey));
			//basic info
			editor.putString("device_id", this.deviceId);
			//groups
			editor.putString("key_groups", GroupInfo.serialize(this.groups));
			editor.commit();
			
			// Trigger event 
			Logger.info("Basic Push data is recovered from network.");
			PushConfig.onBasicDataRecovered();
			
			return true;
		} else {
			Logger.info("Basic Push data failed to recover from network. Will retry when network is available.");
			return false;
		}
	}
	
	/**
	 * Each queued package gets its bound info once, and the queue is emptied so a later start()
	 * does not send it again.
	 */
	private void sendPendingBoundInfo() {
		if(pushService.boundApps.size() != 0) {
			for(String packageName : pushService.boundApps) {
				sendBoundInfo(packageName);
			}
			pushService.boundApps.clear();
		}
	}
	
	private void syncGroups() throws IOException {
		Logger.info("Start syncing group subscription.");
		// Join/leave group changes.
		OkHttpClient httpClient = HttpClientFactory.getClient();
		// Groups whose request failed this time stay pending for the next sync.
		Set<String> failed = new HashSet<String>();
		// Requests go only to the current host; an IOException from execute leaves syncGroups and
		// start(), and the remaining groups stay pending for a later run.
		Iterator<Entry<String, GroupInfo>> it = groups.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String, GroupInfo> entry = it.next();
			GroupInfo groupInfo = entry.getValue();			
			
			// No need to proceed if group is already in sync with server (4: registered, 5: quit).
			if(groupInfo.status == GroupInfo.STATUS_JOINED || groupInfo.status==GroupInfo.STATUS_QUITTED)
				continue;
			
			Request request = null;
			String path = null;
			String params = null;
			switch(groupInfo.status) {
			case GroupInfo.STATUS_TO_JOIN: // pending join
				path = this.dnsClient.resolveURLString(this.hostSelector.currentHost() + PushConfig.JOIN_GROUP_PATH);  
				params = "?deviceId=" + this.deviceId + "&groupId=" + groupInfo.id ;
				request = new Request.Builder().url(path + params).build();
				break;
			case GroupInfo.STATUS_TO_QUIT: // pending quit
				path = this.dnsClient.resolveURLString(this.hostSelector.currentHost() + PushConfig.QUIT_GROUP_PATH);
				params = "?deviceId=" + this.deviceId+ "&groupId=" + groupInfo.id ;
				request = new Request.Builder().url(path + params).build();
				break;
			}
			
			// Storage is rewritten after each request, so progress already made survives a later
			// request that throws.
			if(request != null) {
				Response response = httpClient.newCall(request).execute();
				Gson gson = new Gson();
				switch(groupInfo.status) {
				case GroupInfo.STATUS_TO_JOIN:
					// No parsable answer keeps the group pending and marks it failed for this run;
					// success stores the group key and marks it joined; an explicit refusal
					// removes the group through the iterator.
					APIJoinGroupResponse joinResult = gson.fromJson(response.body().string(), APIJoinGroupResponse.class);
					if(joinResult == null) {
						failed.add(groupInfo.id);
						Logger.error("Failed to join group: " + groupInfo.id + ", no answer");
					} else if(joinResult.success) {
						Logger.info("Successfully joined group: " + joinResult.id);
						groupInfo.encryptionKey=joinResult.encryptionKey;
						groupInfo.status = GroupInfo.STATUS_JOINED;
					} else {
						it.remove();
						Logger.warn("Failed to join group: " + groupInfo.id + ", error: " + joinResult.error);
					}
					break;
				case GroupInfo.STATUS_TO_QUIT:
					APIQuitGroupResponse quitResult = gson.fromJson(response.body().string(), APIQuitGroupResponse.class);
					if(quitResult != null && quitResult.success) {
						Logger.info("Successfully quit group: " + quitResult.id);
						groupInfo.status = GroupInfo.STATUS_QUITTED;
					} else {
						failed.add(groupInfo.id);
						Logger.error("Failed to quit group: " + groupInfo.id + ", error: " + (quitResult == null ? null : quitResult.error));
					}
					break;
				}
				//每次修改， 存储起来
				pushService.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS)
					.edit().putString("key_groups", GroupInfo.serialize(groups)).commit();
			}
		}
		
		// Check if there is still some group's status unsynchronized with server.
		boolean seemsLikeAnotherGroupStatusChanged = false;
		Iterator<Entry<String, GroupInfo>> it2 = groups.entrySet().iterator();
		while(it2.hasNext()) {
			Entry<String, GroupInfo> entry2 = it2.next();
			GroupInfo groupInfo = entry2.getValue();
			// A pending entry that did not fail in this run, such as one added by addGroups during
			// the loop, starts another full pass, which tries the failed ids again; failed ids on
			// their own start no pass.
			if(groupInfo.status != GroupInfo.STATUS_JOINED && groupInfo.status!=GroupInfo.STATUS_QUITTED && !failed.contains(groupInfo.id)) {
				seemsLikeAnotherGroupStatusChanged = true;
				break;
			}
		}
		if(seemsLikeAnotherGroupStatusChanged) {
			Logger.info("Group subscription changed while syncing, will sync again.");
			syncGroups();
		}
		
		Logger.info("Group subscription synced");
	}
	
	public BoundApplicationInfo createBoundInfo(String targetPackage) {
		BoundApplicationInfo info = new BoundApplicationInfo();
		info.deviceId = this.deviceId;
		return info;
	}
	
	public boolean start() throws IOException {
		// Reads as (!force_sync && recoverFromLocal()) || recoverFromNetwork(): with force_sync
		// set it goes straight to the network; unset with id and key stored it never touches the
		// network; unset with nothing stored it falls through to the network.
		if(!pushService.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).getBoolean("force_sync", false) && recoverFromLocal() || recoverFromNetwork()) {
			this.ready = true;
			//reset force_sync
			pushService.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS).edit().putBoolean("force_sync", false).commit();
			// An IOException from the sync propagates before the queued bound info is sent, with
			// ready already true.
			syncGroups();
			sendPendingBoundInfo();
		}
		return this.ready;
	}
	
	public void stop() {
		this.ready = false;
	}
	
	public void bindApplication(String targetPackage) {
		// If not ready yet, just cache the package name; start() sends the pending bound info.
		if(this.ready) {
			sendBoundInfo(targetPackage);
		}else { 
			pushService.boundApps.add(targetPackage);
		}
	}
	
	//新增和删除分组直接本地修改即可， 同步会走同步逻辑 
	public boolean addGroups(String[] groupIds) {
		boolean set = false;
		if(groupIds != null) {
			for(int i = 0; i < groupIds.length; i++) {
				// Ids already present keep their status, even quit or pending quit, and count as
				// no change; an id repeated in the array is added once. Example: with {a: quit},
				// ["a","b","b"] adds only b as pending join and returns true; a null array returns
				// false and writes nothing.
				if(!groups.containsKey(groupIds[i])) {
					GroupInfo group = new GroupInfo(groupIds[i], GroupInfo.STATUS_TO_JOIN,null);
					groups.put(group.id, group);
					set = true;
				}
			}
			if(set) {
				Logger.info("Adding groups to local storage.");
				//修改分组
				pushService.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS)
						.edit().putString("key_groups", GroupInfo.serialize(groups)).commit();
			}
		}
		return set;
	}
	
	public boolean removeGroups(String[] groupIds) {
		boolean set = false;
		if(groupIds != null) {
			for(int i = 0; i < groupIds.length; i++) {
				// Any known id becomes pending quit whatever its status and unknown ids are
				// ignored, so a group added but not yet synced gets a quit request, not a join, in
				// the next syncGroups.
				if(groups.containsKey(groupIds[i])) {
					GroupInfo group = groups.get(groupIds[i]);
					group.status = GroupInfo.STATUS_TO_QUIT;
					set = true;
				}
			}
			if(set) {
				Logger.info("Removing groups from local storage.");
				pushService.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS)
						.edit().putString("key_groups", GroupInfo.serialize(groups)).commit();
			}
		}
		return set;
	}
	
	/**
	 * The flag is kept in preferences, so it also applies to a start() after the process restarts,
	 * until a successful start() resets it.
	 */
	public void requestResync() {
		this.ready = false;
		pushService.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS)
		.edit().putBoolean("force_sync", true).commit();
	}

	/**
	 * Dropping quit entries lets a later addGroups add those ids again as pending join; storage is
	 * rewritten even when nothing was removed.
	 */
	public void clearQuitGroups() {
		Iterator<Entry<String, GroupInfo>> iter =this.groups.entrySet().iterator();
		while(iter.hasNext()) { 
			Entry<String, GroupInfo> item = iter.next();
			if(item.getValue().status==GroupInfo.STATUS_QUITTED){
				iter.remove();
			}
		}
		Logger.info("Clearing quit group information.");
		pushService.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS)
				.edit().putString("key_groups", GroupInfo.serialize(groups)).commit();
	}
}
