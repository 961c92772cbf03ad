/*
 * Stand-in for OPPO's SptDataMessage (obfuscated as com.a.a.e.b_2).
 */
package com.a.a.e;

public class b_2 {}
