/*
 * Adapts Paho's logging interface to the push Logger. Every level method funnels into log with its
 * level; the fine, finer and finest ones go through trace, which does the same. log drops
 * everything while the static enabled flag is off. A message is looked up in the catalog from
 * initialise, filled with its inserts, and sent as an error for levels up to WARNING, otherwise as
 * a debug line that Logger writes only while its own debug flag is set.
 */
package com.zallarix.pushservice.sdk.log;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Paho's logger (set through LoggerFactory.setLogger): hands Paho's messages to the push Logger
 * while setEnabled(true).
 */
public class PahoLogger implements org.eclipse.paho.client.mqttv3.logging.Logger {
    /**
     * Static, so one switch covers every instance that Paho creates.
     */
    private static boolean enabled = false;
    /**
     * Message catalog from initialise; while it is null, messages are logged as given.
     */
    private ResourceBundle catalog;

    public static void setEnabled(boolean enabled) {
        PahoLogger.enabled = enabled;
    }

    public void initialise(ResourceBundle messageCatalog, String loggerID, String resourceName) {
        this.catalog = messageCatalog;
    }

    /**
     * The resource name is not used in the output.
     */
    public void setResourceName(String logContext) {
    }

    /**
     * Every level counts as loggable while enabled, so Paho hands over messages of all levels and
     * log alone picks the output.
     */
    public boolean isLoggable(int level) {
        return enabled;
    }

    /**
     * c, m and msg are passed on as source class, source method and message; in and t as inserts
     * and throwable.
     */
    public void severe(String c, String m, String msg) { log(SEVERE, c, m, msg, null, null); }
    public void severe(String c, String m, String msg, Object[] in) { log(SEVERE, c, m, msg, in, null); }
    public void severe(String c, String m, String msg, Object[] in, Throwable t) { log(SEVERE, c, m, msg, in, t); }
    public void warning(String c, String m, String msg) { log(WARNING, c, m, msg, null, null); }
    public void warning(String c, String m, String msg, Object[] in) { log(WARNING, c, m, msg, in, null); }
    public void warning(String c, String m, String msg, Object[] in, Throwable t) { log(WARNING, c, m, msg, in, t); }
    public void info(String c, String m, String msg) { log(INFO, c, m, msg, null, null); }
    public void info(String c, String m, String msg, Object[] in) { log(INFO, c, m, msg, in, null); }
    public void info(String c, String m, String msg, Object[] in, Throwable t) { log(INFO, c, m, msg, in, t); }
    public void config(String c, String m, String msg) { log(CONFIG, c, m, msg, null, null); }
    public void config(String c, String m, String msg, Object[] in) { log(CONFIG, c, m, msg, in, null); }
    public void config(String c, String m, String msg, Object[] in, Throwable t) { log(CONFIG, c, m, msg, in, t); }
    public void fine(String c, String m, String msg) { trace(FINE, c, m, msg, null, null); }
    public void fine(String c, String m, String msg, Object[] in) { trace(FINE, c, m, msg, in, null); }
    public void fine(String c, String m, String msg, Object[] in, Throwable t) { trace(FINE, c, m, msg, in, t); }
    public void finer(String c, String m, String msg) { trace(FINER, c, m, msg, null, null); }
    public void finer(String c, String m, String msg, Object[] in) { trace(FINER, c, m, msg, in, null); }
    public void finer(String c, String m, String msg, Object[] in, Throwable t) { trace(FINER, c, m, msg, in, t); }
    public void finest(String c, String m, String msg) { trace(FINEST, c, m, msg, null, null); }
    public void finest(String c, String m, String msg, Object[] in) { trace(FINEST, c, m, msg, in, null); }
    public void finest(String c, String m, String msg, Object[] in, Throwable t) { trace(FINEST, c, m, msg, in, t); }

    public void log(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        if (!enabled) {
            return;
        }
        // Example: class "ClientComms", method "connect", msg "try {0}" with inserts {5} and no
        // throwable gives "ClientComms.connect: try 5".
        String text = sourceClass + "." + sourceMethod + ": " + formatMessage(msg, inserts) + (thrown == null ? "" : " " + thrown);
        // Paho's levels run from SEVERE as the smallest number to FINEST, so this test takes
        // SEVERE and WARNING.
        if (level <= WARNING) {
            Logger.error("Paho", text);
        } else {
            // These lines show only while Logger.debugEnabled is also set.
            Logger.debug("Paho", text);
        }
    }

    public void trace(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        log(level, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    public String formatMessage(String msg, Object[] inserts) {
        // msg is treated as a catalog key first; a key not in the catalog stays the text itself.
        if (catalog != null && msg != null && catalog.containsKey(msg)) {
            msg = catalog.getString(msg);
        }
        // MessageFormat fills {0}, {1} and so on from inserts; with no inserts the text is
        // returned unformatted, and a null msg stays null.
        return inserts == null || msg == null ? msg : MessageFormat.format(msg, inserts);
    }

    /**
     * Nothing is buffered, so there is nothing to dump.
     */
    public void dumpTrace() {
    }
}
