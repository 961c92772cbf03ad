package com.zallarix.zm.authsdk.util;

public class SdkLog {
	public static void printf(String format, Object... args) {
    	String aFormatted = String.format(format, args);
    	print(aFormatted);
	}
	
	// Logging is disabled in this build.
	public static void print(String log){
	}
	
	public static void printError(String msg) {
	}
}
