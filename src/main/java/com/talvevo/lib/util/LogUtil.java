/*
 * Writes tag and message through QixinLog: log is the same as debug, and info and error go to the
 * matching levels.
 */
package com.talvevo.lib.util;

public class LogUtil {

    public static void debug(String tag, String msg) {
        QixinLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        QixinLog.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        QixinLog.error(tag, msg);
    }

    public static void log(String tag, String msg) {
        QixinLog.debug(tag, msg);
    }
}
