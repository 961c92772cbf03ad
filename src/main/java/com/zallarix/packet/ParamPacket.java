/*
 * Base for packets with a fixed URL whose parameters go into a single "?key=" query value built
 * from key/value pairs and the inherited stat list.
 */
package com.zallarix.packet;

import android.net.Uri;
import android.text.TextUtils;

import com.zallarix.e.c.net.cache.HashList;

public abstract class ParamPacket extends BasePacket {
	private String url;

	protected ParamPacket(final String url) {
		mMethod = BasePacket.POST;
		this.url = url;
	}

	/**
	 * Parameters must come in key/value pairs; an odd count makes values[i + 1] throw
	 * ArrayIndexOutOfBoundsException. mStatList entries are added after the call's own pairs.
	 */
	protected String buildQuery(Object... params) {
		String result = "";
		final int length = params.length;
		String[] values = new String[length];
		for (int i = 0; i < length; i++) {
			values[i] = shapeData(params[i]);
		}
		HashList<String, String> paramMap = new HashList<String, String>();
		for (int i = 0; i < values.length; i += 2) {
			paramMap.put(values[i], values[i + 1]);
		}
		for (int i = 0; i < mStatList.size(); i++) {
			paramMap.put(mStatList.getKeyByPosition(i),
					mStatList.getByPosition(i));
		}
		String paramKey = "";
		for (int i = 0; i < paramMap.size(); i++) {
			paramKey += TextUtils.isEmpty(paramMap.getByPosition(i)) ? ""
					: paramMap.getKeyByPosition(i)
							+ paramMap.getByPosition(i);
		}
		String encodeValue = "";

		// Example: pairs ("a", 1) and ("b", null) at positions 0 and 1 build "a=1|b=" before it is
		// passed to Uri.encode.
		for (int i = 0; i < paramMap.size(); i++) {
			encodeValue += i == 0 ? "" : "|";
			encodeValue += paramMap.getKeyByPosition(i) + "="
					+ paramMap.getByPosition(i);
		}

		result = "?key=" + Uri.encode(encodeValue, "utf-8");

		return result;
	}

	@Override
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

	public String getUrl() {
		return url;
	}
}
