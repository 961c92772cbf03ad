/*
 * Stand-in for Meizu's SubTagsStatus (obfuscated as f.b.e), handed to the receiver.
 */
package com.meizu.cloud.pushsdk.f.b;

public class e {
}
