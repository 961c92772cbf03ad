package com.zallarix.zm.authsdk.util;

public class SdkLog {
	public static void printf(String format, Object... args) {
    	print(String.format(format, args));
	}
	
	// Logging is disabled in this build.
	public static void print(String log){
	}
	
	public static void printError(String msg) {
	}
}
