/*
 * Reports billing setup success, or its error code and message.
 */
package com.zallarix.pay;

public interface SetupCallback {
	public void onError(int errorCode, java.lang.Object errorMsg);

	public void onSuccess();
}
