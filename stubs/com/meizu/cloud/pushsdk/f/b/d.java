/*
 * Stand-in for Meizu's SubAliasStatus (obfuscated as f.b.d), handed to the receiver.
 */
package com.meizu.cloud.pushsdk.f.b;

public class d {
}
