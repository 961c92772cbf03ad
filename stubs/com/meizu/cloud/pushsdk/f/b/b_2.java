/*
 * Stand-in for Meizu's PushSwitchStatus (obfuscated as f.b.b_2): b() tells whether push is on.
 */
package com.meizu.cloud.pushsdk.f.b;

public class b_2 {
    private final boolean on;

    public b_2(boolean on) {
        this.on = on;
    }

    public boolean b() {
        return on;
    }
}
