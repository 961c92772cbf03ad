/*
 * Stand-in for Meizu's UnRegisterStatus (obfuscated as f.b.f), handed to the receiver.
 */
package com.meizu.cloud.pushsdk.f.b;

public class f {
}
