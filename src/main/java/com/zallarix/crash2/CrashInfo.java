/*
 * Holds one crash file's path, its type code and the usage metrics that
 * CrashReporter.buildCrashInfo reads from the file's last JSON line; missing metrics stay 0.
 */
package com.zallarix.crash2;

import java.io.Serializable;

public class CrashInfo implements Serializable {
    private static final long serialVersionUID = 10081L;
    public String filePath;

    public String colType;
    public int useTime;
    public int availableMem;
    public int useMem;
    public int storage;
    public int useStorage;
    public int userId = 0;
    public int roleId = 0;
    public String extra = "";

    CrashInfo(String filePath) {
        this.filePath = filePath;
    }
}
