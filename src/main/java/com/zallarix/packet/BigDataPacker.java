/*
 * Base for POST packets whose body is a JSON array holding one object from getContent. That object
 * has an empty header and a tab-joined field string. It also provides a helper that renders a
 * HashList as comma-separated key:value text.
 */
package com.zallarix.packet;

import android.text.TextUtils;

import com.zallarix.util.LogUtil;
import com.zallarix.e.c.net.cache.HashList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BigDataPacker extends BasePacket {
	private final static String DES_KEY = "YOUR_DES_KEY";
	private final static String SALT_KEY = "YOUR_SALT_KEY";

	protected BigDataPacker() {
		mMethod = BasePacket.POST;
	}

	public abstract JSONObject getContent();

	@Override
	public int getMethod() {
		return BasePacket.POST;
	}

	/**
	 * Always wraps exactly one object, so the result looks like [{...}].
	 */
	@Override
	public String build() {
		JSONObject content = getContent();
		JSONArray array = new JSONArray();
		array.put(content);
		return array.toString();
	}

	/**
	 * Example: innerBuild("a", null, 3) gives body "a\t\t3", because null becomes an empty field.
	 */
	protected JSONObject innerBuild(Object... params) {
		final int length = params.length;
		String[] values = new String[length];
		for (int i = 0; i < length; i++) {
			values[i] = shapeData(params[i]);
		}
		final String body = TextUtils.join("\t", values);
		JSONObject result = new JSONObject();
		try {
			LogUtil.logNoop("BigDataPacker, innerBuild, data: " + body);
			result.put("header", new JSONObject());
			result.put("body", body);
		} catch (Exception e) {
			LogUtil.logError("fail to build big data, error: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Percent-escapes the three separator characters so values cannot break the
	 * key:value,key:value layout.
	 */
	protected String shapeMapData(String src) {
		if (src == null) {
			return "";
		}
		return src.replace(":", "%3a").replace(",", "%2c").replace("&", "%26");
	}

	/**
	 * Example: entries a="x:y" and b="1" give "a:x%3ay,b:1"; keys are not escaped, and an empty or
	 * null map gives "".
	 */
	protected String genMap(HashList<String, String> map) {
		String result = "";
		if ((map == null) || (map.size() <= 0)) {
			return result;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (int i = 0; i < map.size(); i++) {
			if (first == false) {
				sb.append(",");
			} else {
				first = false;
			}
			String value = map.getByPosition(i);
			value = shapeMapData(value);
			sb.append(map.getKeyByPosition(i) + ":" + value);
		}
		result = sb.toString();
		return result;
	}

}
