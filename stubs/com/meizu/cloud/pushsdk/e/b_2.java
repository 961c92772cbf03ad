/*
 * Stand-in for Meizu's PushNotificationBuilder (obfuscated as e.b_2): b(int) the status bar icon,
 * a(int) the small icon.
 */
package com.meizu.cloud.pushsdk.e;

public class b_2 {
    public int statusBarIcon;
    public int smallIcon;

    public void b(int icon) {
        statusBarIcon = icon;
    }

    public void a(int icon) {
        smallIcon = icon;
    }
}
