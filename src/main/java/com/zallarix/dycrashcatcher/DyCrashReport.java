/*
 * Loads the native crashReport library on class init and declares two native entry points.
 */
package com.zallarix.dycrashcatcher;

public class DyCrashReport {

    static {
        System.loadLibrary("crashReport");
    }


    public native int InstallJNI(String path);

    public native int UpdateAccount(int uid, int rid);

}
