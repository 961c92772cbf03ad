/*
 * Stand-in for Xiaomi's MiPushCommandMessage (obfuscated as i): a() command, b() arguments,
 * c() result code (0 is success).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class i implements Serializable {
    private final String command;
    private final List<String> args;
    private final long resultCode;

    public i(String command, List<String> args, long resultCode) {
        this.command = command;
        this.args = args;
        this.resultCode = resultCode;
    }

    public String a() {
        return command;
    }

    public List<String> b() {
        return args;
    }

    public long c() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "command=" + command + ", args=" + args + ", resultCode=" + resultCode;
    }
}
