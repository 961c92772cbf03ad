/*
 * Stand-in for OPPO's AppMessage (obfuscated as com.a.a.e.a_2).
 */
package com.a.a.e;

public class a_2 {

    public String content;

    public String a() {
        return content;
    }
}
