/*
 * Converts dp to pixels and reports the screen's long and short sides, using display metrics read
 * once at class load from the context FileCacheManager holds, so that context must exist before
 * first use.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.content.Context;
import android.os.Build;

import com.zallarix.lib.cache.FileCacheManager;

public class DisplayUtil {

    private static final Context appContext = FileCacheManager.getInstance().getContext();

    private static float density = appContext.getResources().getDisplayMetrics().density;

    private static final int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
    private static final int screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
    private static boolean isMeizu = Build.MANUFACTURER != null
            && "meizu".equals(Build.MANUFACTURER.toLowerCase());

    public static int getScreenLongSide() {
        return Math.max(screenHeight, screenWidth);
    }

    /**
     * Multiplies by density, then by the sign of dpValue, so negative input also comes out
     * positive: -2 dp at density 3 gives 6.
     */
    public static int dpToPx(float dpValue) {
        return (int) ((dpValue >= 0 ? 1 : -1) * (dpValue * density));
    }

    public static int getScreenShortSide() {
        return Math.min(screenHeight, screenWidth);
    }
}
