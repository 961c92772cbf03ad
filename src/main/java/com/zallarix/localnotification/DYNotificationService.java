/*
 * Keeps a list of scheduled local notifications, stores each one in shared preferences, and posts
 * the ones whose time has passed, checked on a timer. Commands arrive as start intents in onStart.
 * These add, remove or clear messages, or change the check interval. onCreate reloads the list
 * from storage and starts the timer. The timer thread calls checkLocalPushStatue, which shows
 * overdue messages, moves repeating ones forward, and drops one-shot ones from both the list and
 * storage. updateAllTags keeps the "notify_all_tags" index in step with the list, which onCreate,
 * onStart and the timer check each change under a lock on the service instance.
 */
package com.zallarix.localnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DYNotificationService extends Service{

	/**
	 * The list is static, so it outlives a single service instance while the process lives, and
	 * onCreate and some start commands refill it from preferences. addOrUpdateMessageInList keeps
	 * each tag to one entry by removing the old one before adding.
	 */
	private static List<DYNotificationMessage> mMessageList = new ArrayList<DYNotificationMessage>();
	/**
	 * A daemon timer drives the periodic check; setSchedule replaces it whole whenever the
	 * interval changes.
	 */
	private Timer _timer = null;
	
	/**
	 * When this is true, overdue messages are still rescheduled or expired, but no notification is
	 * posted.
	 */
	private boolean sIsForeground = false;
	
	public DYNotificationService(){
	}
	
	/**
	 * The context argument is ignored; the service itself serves as the context.
	 */
	public DYNotificationService(Context context){
	}
	
	/**
	 * 将提醒保存到本地list中
	*/
	private void addOrUpdateMessageInList(DYNotificationMessage notifMsg){
		// Removing first means a message sent again with an existing tag replaces the old one and
		// moves to the end of the list.
		removeNotifMsgFromList(notifMsg._tag);
		mMessageList.add(notifMsg);
	}
	
	/**
	 * Runs on the timer thread. Every overdue message fires, however late the check runs (for
	 * instance after the service was not running).
	 */
	private void checkLocalPushStatue(int nowTime) {
		// The size is read before taking the lock, so an empty list skips locking; it is read
		// again inside the lock.
		if (mMessageList.size() > 0) {
			synchronized (this) {
				int size = mMessageList.size();
				// Expired one-shot messages are gathered here and removed after the loop, so
				// removing them does not shift the indices the loop walks.
				List<DYNotificationMessage> expiredMessageList = new ArrayList<DYNotificationMessage>();

				for (int i = 0; i < size; i++) {
					DYNotificationMessage notifMsg = mMessageList.get(i);
					if (null != notifMsg) {
						// 这个地方如果没有用service去更新，有可能好几秒防止执行一次
						// 时间有差距，把已过时的都算过期
						if (notifMsg._notifTime < nowTime) {
							if (!sIsForeground){
								showNotification(notifMsg);
							}
							// A repeating message stays in the list, and its new time counts from
							// the check time, not from its old due time. For example, a daily
							// message checked at nowTime 1000 becomes due at 87400. A month is
							// taken as 30 days and a year as 365. Its tag is unchanged, so the
							// index needs no rebuild.
							switch (notifMsg._repeatType) {
							case 1:// 每年
								notifMsg._notifTime = nowTime + 31536000L;
								saveNotifMsg(notifMsg);
								break;
							case 2:// 每月
								notifMsg._notifTime = nowTime + 2592000L;
								saveNotifMsg(notifMsg);
								break;
							case 3:// 每天
								notifMsg._notifTime = nowTime + 86400L;
								saveNotifMsg(notifMsg);
								break;
							case 4:// 每时
								notifMsg._notifTime = nowTime + 3600L;
								saveNotifMsg(notifMsg);
								break;
							case 5:// 每分
								notifMsg._notifTime = nowTime + 60L;
								saveNotifMsg(notifMsg);
								break;
							case 6:// 每秒
								notifMsg._notifTime = nowTime + 1;
								saveNotifMsg(notifMsg);
								break;
								
							case 7: // 按一周重复
								notifMsg._notifTime = nowTime + 604800L;
						    saveNotifMsg(notifMsg);
						    break;
							case 8: // 按三个月重复
								notifMsg._notifTime = nowTime + 7776000L;
								saveNotifMsg(notifMsg);
								break;
							default:// 不重复
								// One-shot messages: the stored keys are deleted only when the tag
								// text appears in the index string. The message is then queued for
								// removal from the list either way.
								boolean bValid = true;
								String allTagsStr = getStringForKey("notify_all_tags", "");
								if (!allTagsStr.equals("")) {
									String tag = "";
									try {
										tag = String.valueOf(notifMsg._tag);
									} catch (Exception e) {
										bValid = false;
									}

									if (bValid) {
										if (allTagsStr.contains(tag)) {
											removeSaveNotification(tag);
										}
									}
								}
								expiredMessageList.add(notifMsg);
								break;
							}
						}
					}
				}
				// 把过时的消息在列表中删除 
				for(int j = 0,jsize = expiredMessageList.size();j < jsize;j++){ 
					DYNotificationMessage notifMsg = expiredMessageList.get(j); 
					mMessageList.remove(notifMsg); 
				} 
				// 把过时的消息在本地化存储中删除
				if(expiredMessageList.size() > 0){
					// Rebuilds the index from the list now that the one-shot entries are gone; a
					// pass that only rescheduled repeating messages leaves it untouched.
					updateAllTags();
				}
			}
		}
	}
	
	public void removeStringForKey(String key){
		// All three preference helpers use the same private file; commit writes synchronously and
		// its result is ignored.
		SharedPreferences pref = getSharedPreferences("DY_pref_name",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);
		editor.commit();
	}
	
	public void setStringForKey(String key, String val){
		SharedPreferences pref = getSharedPreferences("DY_pref_name",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, val);
		editor.commit(); 
	}
	
	public String getStringForKey(String key, String defVal){
		SharedPreferences pref = getSharedPreferences("DY_pref_name",Context.MODE_PRIVATE);
		return pref.getString(key, defVal);
	}
	
	/**
	 * 将所有本地化通知读出
	 */
	private void loadAllSavedNotifMsg(){
		// Clearing first makes a reload replace the in-memory list instead of merging with it.
		mMessageList.clear(); 
		String allTagsStr  = getStringForKey("notify_all_tags","");
		if(allTagsStr != null){
			if(!allTagsStr.equals("")){
				// The index is the tags joined by "_"; tags 3 and 17 are stored as "3_17". Each
				// tag owns five keys: notify_title_, notify_msg_, notify_time_, notify_repeat_ and
				// notify_activity_.
				String[] allTags = allTagsStr.split("_"); 
				for(int i = 0,size = allTags.length;i < size;i++){
					String strTag = allTags[i]; 
					if(strTag == null)
						continue; 
					if(strTag.equals("")) 
						continue; 
					int tag; 
					try{ 
						// A tag that is not an integer is skipped, and its keys stay in storage.
						tag = Integer.parseInt(strTag);
					} catch(NumberFormatException nfe){ 
						Log.d("System.out", "strTag:" + strTag + "parse to int error"); 
						continue;
					} 
					String strTitle = getStringForKey("notify_title_" + strTag,"");
					String strMessage = getStringForKey("notify_msg_" + strTag,""); 
					// A message with no text is skipped, so it is not shown, and it drops out of
					// the index the next time updateAllTags runs.
					if(strMessage == null || strMessage.equals("")) 
						continue;
					long notifyTime;
					String strTime = getStringForKey("notify_time_" + strTag,""); 
					if(strTime != null && !strTime.equals("")){
						try{
							notifyTime = Long.parseLong(strTime); 
						} catch(NumberFormatException nfe){ 
							// A missing or unreadable time becomes the current second. Because the
							// check uses a strict less-than, the message fires on the first check
							// at a later second.
							notifyTime = System.currentTimeMillis() / 1000L; 
						} 
					} else{ 
						notifyTime = System.currentTimeMillis() / 1000L; 
					} 
					int repeatType = 0; 
					String strRepeat = getStringForKey("notify_repeat_" + strTag,"");
					if(strRepeat != null && !strRepeat.equals("")){
						try{
							repeatType = Integer.parseInt(strRepeat); 
						} catch(NumberFormatException nfe){
							// An unreadable repeat value falls back to 0, which the check treats
							// as one-shot.
							repeatType = 0; 
						}
					} 
					// Reloaded messages always use sound and carry the activity name they were saved with.
					DYNotificationMessage notifMsg = new DYNotificationMessage(strTitle,strMessage,notifyTime,repeatType,true,"",tag); 
					// Falls back to the constructor's activity name when none was stored.
					notifMsg._mainActivityName = getStringForKey("notify_activity_" + strTag, notifMsg._mainActivityName);
					addOrUpdateMessageInList(notifMsg); 
				}
			}
		}	
	}
	
	/** 
	 * 将要删除的元素从List中删除，外围必须锁定内部不锁定
	 */
	private void removeNotifMsgFromList(int tag){
		if(mMessageList.size() > 0){
			int index = 0,size = mMessageList.size();
			// Stops at the first match, so only one entry per tag is removed, which is enough
			// while addOrUpdateMessageInList keeps one per tag.
			for(;index < size;index++){
				if(mMessageList.get(index) != null){
					if(tag == mMessageList.get(index)._tag){
						mMessageList.remove(index); 
						break;
					}
				}
			}
		}
	}
	
	private void removeSaveNotification(String strTag) {// 根据strTag移除对应的本地化存储
		// Deletes the five per-tag keys but not the tag's entry in the index; callers rebuild or
		// clear the index themselves.
		removeStringForKey("notify_title_" + strTag);
		removeStringForKey("notify_msg_" + strTag);
		removeStringForKey("notify_time_" + strTag);
		removeStringForKey("notify_repeat_" + strTag);
		removeStringForKey("notify_activity_" + strTag);
	}
	
	/**
	 * 将通知保存到本地化存储
	 */
	private void saveNotifMsg(DYNotificationMessage notifMsg){
		// Any exception is swallowed, so a failure partway through can leave some keys updated and
		// others not.
		try{
			String strTag = String.valueOf(notifMsg._tag); 
			setStringForKey("notify_title_" + strTag,notifMsg._title); 
			setStringForKey("notify_msg_" + strTag,notifMsg._message); 
			setStringForKey("notify_time_" + strTag,String.valueOf(notifMsg._notifTime)); 
			setStringForKey("notify_repeat_" + strTag,String.valueOf(notifMsg._repeatType)); 
			setStringForKey("notify_activity_" + strTag,notifMsg._mainActivityName);
		} catch(Exception e){
		}
	}
	
	private void setNotificationChannel(final String id, final String name, Notification.Builder builder, final NotificationManager notificationManager) {
		// The channel id and name are both the package name, so every notification from this
		// service shares one channel at default importance.
		notificationManager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
		builder.setChannelId(id);
	}
	
	/**
	 * 用来设置本服务多久检查一下本地留存的提醒列表，如果有超时的提醒就提醒显示
	 * @param second /S
	 */
	private void setSchedule(int second){
		// Cancelling stops the old timer's pending runs; purge drops cancelled tasks from its
		// queue.
		if(_timer != null){ 
			_timer.cancel();
			_timer.purge();
		}
		// Passing true makes the timer thread a daemon, so it does not keep the process alive.
		_timer = new Timer(true);
		
		// The first check runs at once with delay 0, then every second*1000 ms; for example, 60
		// gives 60000 ms. Timer rejects a period of zero or less.
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Seconds since the epoch as an int, on the same scale as the stored due times.
				int nowTime = (int)(System.currentTimeMillis() / 1000L);
				checkLocalPushStatue(nowTime);
			}
		}, 0L, second * 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound, so every command comes
		// through onStart.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate(); 
		// 获取所有需要提示的通知 
		synchronized(this){
			// Rebuilds the static list from storage before the timer starts, so the first check,
			// which runs at once, sees the saved messages.
			loadAllSavedNotifMsg(); 
		}
		setSchedule(DYNotificationDefine.sCheckLocalNotifInterval);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(_timer != null){
			_timer.cancel();
		}
	}
	
	private void showNotification(DYNotificationMessage notifMsg){
		// Notification.Builder needs API level 11, so older devices post nothing.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			return;
	  }
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(getApplicationInfo().icon);
	  builder.setWhen(System.currentTimeMillis());
	  builder.setTicker(notifMsg._message);
	  builder.setContentTitle(notifMsg._title);
	  builder.setContentText(notifMsg._message);
	  builder.setAutoCancel(true);
	  Intent notificationIntent = new Intent();
	  // Targets the activity named in the message; the boolean extra lets that activity tell it
	  // was opened from this notification.
	  notificationIntent.setClassName(this, notifMsg._mainActivityName);
	  Bundle bundle = new Bundle(); 
	  bundle.putBoolean("FromDYNotificationService", true);
	  notificationIntent.putExtras(bundle);
	  notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	  notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	  // Request code 0 with FLAG_UPDATE_CURRENT: if a matching PendingIntent already exists, its
	  // extras are replaced instead of a new one being made.
	  PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	  builder.setContentIntent(pendingIntent);
	  
	  // With sound on, a custom sound path takes precedence over the default sound; with sound
	  // off, the notification uses the default vibration instead.
	  if(notifMsg._bUseSound){
	  	if (!TextUtils.isEmpty(notifMsg._soundPath)){
	  		builder.setSound(Uri.parse(notifMsg._soundPath));
	  	} else{
	  		builder.setDefaults(Notification.DEFAULT_SOUND);
	  	}
	  } else{
	  	builder.setDefaults(Notification.DEFAULT_VIBRATE);
	  }
		Notification notification = null;
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			setNotificationChannel(getPackageName(), getPackageName(), builder, nm);
		}
		notification = builder.build();
		
		// The tag is the notification id, so a later message with the same tag replaces the one
		// shown, and SERVICE_REMOVE_NOTIF_MSG cancels it by the same id.
		nm.notify(notifMsg._tag, notification);	//显示提示
		
		//debug  写入文件 notification提示 时间点，判断是不是给过系统了
		File externalPathFile = getApplication().getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, and the timestamp
		// log is then skipped.
		if (externalPathFile != null) {
			writeNotifyTimeToFile("ShowNotification_time: ",externalPathFile.getAbsolutePath());
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent carries no command, so nothing happens.
		if (null == intent) {
			return;
		}

		synchronized (this) {
			int nType = intent.getIntExtra(DYNotificationDefine.SERVICE_START_TYPE, 0);

			// bSaved decides whether notifMsg is saved and the index rebuilt after the switch.
			// Branches that already wrote storage or loaded from it set it to false.
			boolean bSaved = true;
			DYNotificationMessage notifMsg = null;

			switch (nType) {

			case DYNotificationDefine.SERVICE_START_FROM_INIT:
			case DYNotificationDefine.SERVICE_START_FROM_GAME: {
				// 这是一定之是第一次运行，在这里将之前的本地化通知读出并转化为通知
				if (mMessageList.size() > 0) {
					// With a list already in memory, the newest entry is saved again below;
					// otherwise the list is loaded from storage and nothing is saved.
					notifMsg = mMessageList.get(mMessageList.size() - 1);
				} else {
					loadAllSavedNotifMsg();
					bSaved = false;
				}

			}
				break;
			case DYNotificationDefine.SERVICE_ADD_MSG_FROM_GAME: {// 将一条通知保存到本地化数据库并且提交通知
				// The message arrives as a Serializable extra stored under the MAIN_ACTIVITY_NAME
				// key.
				notifMsg = (DYNotificationMessage) intent
						.getSerializableExtra(DYNotificationDefine.MAIN_ACTIVITY_NAME);
				if (notifMsg != null) {
					addOrUpdateMessageInList(notifMsg);
				} else {
					bSaved = false;
				}
			}
				break;
			case DYNotificationDefine.SERVICE_DESTORY_ACTIVITY: {// 将之前设定的提醒取消，然后再重新检查一遍后面是否还有未过期提醒需要添加
				if (mMessageList.size() > 0) {
					notifMsg = mMessageList.get(mMessageList.size() - 1);
				} else {
					loadAllSavedNotifMsg();
					bSaved = false;
				}
				// Switches to the background interval once the list is in memory.
				setSchedule(DYNotificationDefine.sBackgroundRunCheckInterval);
			}
				break;
			case DYNotificationDefine.SERVICE_REMOVE_NOTIF_MSG: {// 清除一条推送
				int tag = intent.getIntExtra(DYNotificationDefine.SERVICE_REMOVE_TAG, 0);
				
				// The list entry goes first, so updateAllTags writes an index without this tag.
				// Then the tag's keys are deleted and any shown notification with that id is
				// cancelled.
				removeNotifMsgFromList(tag);
				updateAllTags();
				String strTag = "";
				boolean bValid = true;
				try {
					strTag = String.valueOf(tag);
				} catch (Exception e) {
					bValid = false;
				}
				
				if (bValid) {
					if (!strTag.isEmpty()) {
						removeSaveNotification(strTag);
					}
				}
				
				NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(tag);
				bSaved = false;
			}
				break;
			case DYNotificationDefine.SERVICE_REMOVE_ALL_NOTIFS_MSG: {// 清除所有推送
				// Memory is cleared first; storage is then wiped tag by tag, following the index.
				mMessageList.clear();
				String allTagsStr = getStringForKey("notify_all_tags", "");
				if (allTagsStr == null) {
					// With no index, notifMsg is still null, so the final save step does nothing.
					break;
				}
				if (allTagsStr.equals("")) {
					bSaved = true;
					break;
				}
				String[] allTags = allTagsStr.split("_");
				for (int i = 0, size = allTags.length; i < size; i++) {
					String strTag = allTags[i];
					if (strTag == null)
						continue;
					if (strTag.equals(""))
						continue;
					removeSaveNotification(strTag);
				}
				// Empties the index once its tags' keys are gone.
				setStringForKey("notify_all_tags", "");
				bSaved = false;
			}
				break;
			case DYNotificationDefine.SERVICE_ACTIVITY_BACKGROUND: {// 暂离后台，设定提醒检查为最小间隔
				setSchedule(DYNotificationDefine.sBackgroundRunCheckInterval);
			}
				break;
			case DYNotificationDefine.SERVICE_ACTIVITY_FOREGROUND: {// 后台回来，取消最小定时
				setSchedule(DYNotificationDefine.sCheckLocalNotifInterval);
			}
				break;
			default:
				bSaved = false;
				break;
			}

			if (bSaved) {
				if (null != notifMsg) {
					saveNotifMsg(notifMsg);
					updateAllTags();
				}
			}
		}
	}
	
	private void updateAllTags() {
		// Joins the tags with "_" in list order, so list tags 5, 9 and 12 give "5_9_12"; an empty
		// list writes an empty index.
		int size = mMessageList.size();
		
		if (size == 0) {
			setStringForKey("notify_all_tags", "");
		} else {
			String allTagsStr = "";

			boolean bValid = true;
			for (int i = 0; i < size; i++) {
				DYNotificationMessage notifMsg = mMessageList.get(i);
				if (null == notifMsg) {
					continue;
				}
				String tag = "";

				bValid = true;
				try {
					tag = String.valueOf(notifMsg._tag);
				} catch (Exception e) {
					bValid = false;
				}
				if (!bValid) {
					continue;
				}

				if (!allTagsStr.isEmpty()) {
					allTagsStr += "_";
				}
				allTagsStr += tag;
			}
			setStringForKey("notify_all_tags", allTagsStr);
		}
	}
	
	private void writeNotifyTimeToFile(String message, String dirName) {
		Calendar calendar = Calendar.getInstance();
		String localNotifyDir = dirName + "/" + "localNotification" + "/";
		File folder = new File(localNotifyDir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		// Calendar.MONTH counts from 0, so January writes to year-0-localNotification.txt, giving
		// one file per month.
		String notifyFilePath = localNotifyDir + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + "localNotification.txt";
		File notifyFile = new File(notifyFilePath);
		
		FileOutputStream fos = null;
		FileLock lock = null;
		try {
			try {
				// Passing true opens the file in append mode, so each call adds one line.
				fos = new FileOutputStream(notifyFile, true); // 打开输出流
				// lock() blocks until an exclusive lock on the whole file is held, which keeps
				// lines from concurrent writers apart.
				lock = fos.getChannel().lock();
				if (lock != null) {
					String s = message + new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n";
					fos.write(s.getBytes());
					fos.flush();
					lock.release();
				}
			} catch (Exception e) {
				Log.e("System.out", "Engine Error->writeNotifyTimeToFile:"
						+ e.getMessage());
			}
		} finally {
			if (fos != null) {
				try {
					// Closing the stream also closes its channel, which releases any lock still
					// held after a failed write.
					fos.close();
				} catch (IOException exx) {
					Log.e("System.out",
							"Engine Error->writeNotifyTimeToFile:"
									+ exx.getMessage());
				}
			}
		}
	}
}
