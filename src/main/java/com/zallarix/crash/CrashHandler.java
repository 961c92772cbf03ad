/*
 * Writes a crash file via CrashLogWriter, then forwards to the default handler captured at
 * construction, so it must be built before it is installed.
 */
package com.zallarix.crash;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler systemHandler;

    CrashHandler() {
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashLogWriter.handleCrash(CrashReporter.crashDir, thread, throwable);

        if (systemHandler != null) {
            systemHandler.uncaughtException(thread, throwable);
        }
    }
}
