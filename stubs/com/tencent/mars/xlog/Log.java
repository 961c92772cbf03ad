/*
 * Stand-in for Tencent Mars xlog's Log: appenderFlush writes out buffered log lines. The push
 * SDK logs through android.util.Log, so this stand-in holds no buffer and has nothing to write.
 */
package com.tencent.mars.xlog;

public class Log {
    public static void appenderFlush(boolean isSync) {
    }
}
