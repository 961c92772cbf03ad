/*
 * Serializable value object carrying one notification's text, fire time, repeat type, sound
 * options, tag and target activity name, so it can travel as an Intent extra. Every constructor
 * copies DYNotificationDefine.UNITY_ACTIVITY_NAME at construction time.
 */
package com.zallarix.localnotification;

import java.io.Serializable;

public class DYNotificationMessage implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 5550210544600465551L;
	public String _message;
	public String _title;
	public long _notifTime;
	public boolean _bUseSound;
	public String _soundPath;
	public int _repeatType;
	public int _tag;

	public String _mainActivityName;

	public DYNotificationMessage() {
		this._mainActivityName = DYNotificationDefine.UNITY_ACTIVITY_NAME;
	}

	/**
	 * Defaults to no repeat, no sound and an empty sound path.
	 */
	public DYNotificationMessage(String title, String message, long notifTime,
			int tag) {
		this._message = message;
		this._title = title;
		this._notifTime = notifTime;
		this._repeatType = 0;
		this._bUseSound = false;
		this._soundPath = "";
		this._tag = tag;
		this._mainActivityName = DYNotificationDefine.UNITY_ACTIVITY_NAME;
	}

	public DYNotificationMessage(String title, String message, long notifTime,
			int repeat, boolean bUseSound, String soundPath, int tag) {
		this._message = message;
		this._title = title;
		this._notifTime = notifTime;
		this._repeatType = repeat;
		this._bUseSound = bUseSound;
		this._soundPath = soundPath;
		this._tag = tag;
		this._mainActivityName = DYNotificationDefine.UNITY_ACTIVITY_NAME;
	}
}
