/*
 * Stand-in for the Huawei push SDK's receiver event kinds (obfuscated as b_2.a_2).
 */
package com.huawei.android.pushagent.b_2;

public enum a_2 {
    NOTIFICATION_OPENED
}
