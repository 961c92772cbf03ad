/*
 * Reads device facts from TelephonyManager: a device id, or null if any Throwable is thrown, and a
 * carrier name from the SIM operator code.
 */
package com.zallarix.e.c.net;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtil {

	/**
	 * 获取设备ID，失败时返回null
	 */
	public static String getDeviceId2(Context context) {
		String deviceId = null;
		try {
			deviceId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Throwable e) {
		}
		return deviceId;
	}

	/**
	 * 获取运营商 中国移动 中国联通 中国网通
	 */
	public static String getOperatorName(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephonyManager.getSimOperator();

		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")) {
				return "中国移动";
			} else if (operator.equals("46001")) {
				return "中国联通";
			} else if (operator.equals("46003")) {
				return "中国网通";
			}
		}
		return "";
	}
}
