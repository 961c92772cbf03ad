/*
 * Reports memory in megabytes: this process's total PSS from Debug.MemoryInfo, and system
 * available memory from ActivityManager.
 */
package com.zallarix.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {
    private static long cachedAvailMem = 0;
    private static final MemoryUtil INSTANCE = new MemoryUtil();

    public static int getProcessPssMb() {
        android.os.Debug.MemoryInfo memoryInfo = new android.os.Debug.MemoryInfo();
        android.os.Debug.getMemoryInfo(memoryInfo);
        // getTotalPss is in KB, so dividing by 1024 gives MB, e.g. 70,656 gives 69.
        return memoryInfo.getTotalPss() / 1024;
    }

    public static long getAvailableMemMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(memInfo);
        }
        // Without an ActivityManager, availMem keeps its default of 0 and so does the result.
        return memInfo.availMem / (1024 * 1024);
    }
}
