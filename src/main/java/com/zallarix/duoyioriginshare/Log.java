/*
 * Thin wrapper over android.util.Log that drops every call unless the static DEBUG flag is on. All
 * output goes under the fixed tag TAG, with the caller's tag prefixed to the message as "tag :
 * msg".
 */
package com.zallarix.duoyioriginshare;

/**
 * 对原生android.util.Log进行封装，兼容所有API
 * 实现对Log开关的控制以及方法参数配置
 */
public class Log {

    /**
     * Off by default. setLogEnable, or a direct write, changes it for the whole process, and every
     * logging method reads it on each call.
     */
    public static boolean DEBUG = false;

    /**
     * Every message is logged under this tag, so filter on it rather than on the tag passed in.
     */
    public static final String TAG = "ScreenshotListener";

    public static void d(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, tag + " : " + msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.d(TAG, tag + " : " + msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.e(TAG, tag + " : " + msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.e(TAG, tag + " : " + msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.i(TAG, tag + " : " + msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.i(TAG, tag + " : " + msg, tr);
        }
    }

    /**
     * 设置Log是否需要输出, 默认不输出
     */
    public static void setLogEnable(boolean enable) {
        DEBUG = enable;
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.v(TAG, tag + " : " + msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.v(TAG, tag + " : " + msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.w(TAG, tag + " : " + msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.w(TAG, tag + " : " + msg, tr);
        }
    }
}
