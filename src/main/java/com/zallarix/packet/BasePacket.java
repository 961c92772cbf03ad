/*
 * Abstract base for serializable packets. Subclasses supply the body, addresses and id. This class
 * holds the method code (GET or POST), a DataCallback and a key/value list of extra stats. It also
 * has helpers that turn values into strings, format the current time and turn NetworkStateMgr
 * connection codes into a packet network code.
 */
package com.zallarix.packet;

import android.content.Context;

import com.zallarix.e.c.net.NetworkStateMgr;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BasePacket implements Serializable {
	private static final long serialVersionUID = 10080L;
	public static final int GET = 0;
	public static final int POST = 1;
	/**
	 * Created with an empty pattern; getTimeStr applies the real pattern before each use.
	 */
	private static SimpleDateFormat _format = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
	public DataCallback mIDataCallback;
	com.zallarix.e.c.net.cache.HashList<String, String> mStatList = null;
	/**
	 * Stays -1 until a subclass constructor sets it.
	 */
	protected int mMethod = -1;

	BasePacket() {
		mStatList = new com.zallarix.e.c.net.cache.HashList<>();
	}

	public abstract String build();

	public abstract String getTargetAddressSuffix();

	public abstract String getId();

	public abstract String getTargetAddress();

	public int getMethod() {
		return mMethod;
	}

	/**
	 * Null, or a toString() result of null, becomes an empty string.
	 */
	protected String shapeData(Object src) {
		String result = "";
		if (src == null) {
			result = "";
		} else {
			result = src.toString();
			if (result == null) {
				result = "";
			}
		}
		return result;
	}

	protected static String getTimeStr() {
		String strDate;
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		_format.applyPattern("yyyy-MM-dd HH:mm:ss");
		strDate = _format.format(date);
		return strDate;
	}

	/**
	 * Example: an LTE connection gives 6 from getNetworkType2, which maps to 4 here; ethernet
	 * gives 2, which maps to 6; no connection or an unknown code maps to 0.
	 */
	protected int getNetworkDesc(Context context) {
		int result = 4;
		final int net = NetworkStateMgr.getNetworkType2(context);
		switch (net) {
		case -1:
			result = 0;
			break;
		case -2:
			result = 0;
			break;
		case 0:
			result = 1;
			break;
		case 1:
			result = 4;
			break;
		case 2:
			result = 6;
			break;
		case 3:
			result = 2;
			break;
		case 4:
			result = 3;
			break;
		case 6:
			result = 4;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}

}
