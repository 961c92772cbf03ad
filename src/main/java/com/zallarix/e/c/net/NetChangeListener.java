package com.zallarix.e.c.net;

/**
 * Receives NetworkStateMgr codes, so old and new are -1, 0, 1 or 2.
 */
public interface NetChangeListener {
	/**
	 * 网络环境变化。<br>
	 * 
	 * @param oldNetType
	 *            旧网络类型
	 * @param newNetType
	 *            新网络类型
	 */
	void onNetChanged(int oldNetType, int newNetType);
}
