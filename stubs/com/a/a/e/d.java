/*
 * Stand-in for OPPO's CommandMessage (obfuscated as com.a.a.e.d).
 */
package com.a.a.e;

public class d {

    public String content;

    public String a() {
        return content;
    }
}
