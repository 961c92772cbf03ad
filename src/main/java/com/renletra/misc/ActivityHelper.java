package com.renletra.misc;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the SDK's host, taken when a screen opens (setup) or given by an embedded view
 * (setScreenSize), and dip to pixel conversion.
 */
public class ActivityHelper {

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static void setup(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        setScreenSize(activity, metrics.widthPixels, metrics.heightPixels);
    }

    public static void setScreenSize(Activity activity, int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /** The width of the screen turned to landscape: its longer side. */
    public static int getLandscapeWidth() {
        return Math.max(screenWidth, screenHeight);
    }

    public static int dipToPx(float dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
