/*
 * Plain holder of a title, message, action and two untyped objects, all public and null until set.
 */
package com.renletra.misc;

public class RequestInfo {
	private final static  String TAG = RequestInfo.class.getSimpleName();

	public Object payload = null;
	
	public String title = null;
	public String message = null;
	public String action = null;
	public Object extra = null;
	
	/** Constructor */
	public RequestInfo() {}
}
