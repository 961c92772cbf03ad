/*
 * Snapshot of run time, memory and disk taken when an error is reported. The constructor fills
 * every number at once, setStack adds the stack text later, and ErrorBuglyPostDP reads the public
 * fields directly.
 */
package com.zallarix.buglysdk;

import com.zallarix.e.c.upload.BuglyUploader;
import com.zallarix.e.c.upload.MonitorConfig;
import com.zallarix.util.MemoryUtil;
import com.zallarix.util.StorageUtil;

import java.io.Serializable;

public class ErrorInfo implements Serializable {

    private static final long serialVersionUID = 10088L;
    public int runTime;
    public int freeMemory;
    public int appUesdMemory;
    public int freeDisk;
    public int usedDisk;
    public String mStack;
    public String mErrorName;

    ErrorInfo(String errorName) {
        // Whole seconds since MonitorConfig.startTime: 90500 ms elapsed gives 90.
        runTime =(int) ((System.currentTimeMillis() - MonitorConfig.startTime )/ 1000);
        freeMemory = (int)MemoryUtil.getAvailableMemMb(BuglyUploader.getContext());
        appUesdMemory = MemoryUtil.getProcessPssMb();
        freeDisk = (int)(StorageUtil.getAvailableStorage()/1024);
        usedDisk = (int)(StorageUtil.getUsedStorage()/1024);
        mErrorName = errorName;
    }

    public void setStack(String stack){
        mStack = stack;
    }
}
