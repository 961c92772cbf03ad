package com.zallarix.pushservice.sdk;

import com.syrario.myz.R;

/**
 * The push SDK's resources in the app's R.
 */
public class AppResources {
    public static final class Drawable {
        public static final int flyme_status_ic_notification = R.drawable.flyme_status_ic_notification;
        public static final int mz_push_notification_small_icon = R.drawable.mz_push_notification_small_icon;
    }
}
