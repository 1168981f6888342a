/*
 * Wraps android.util.Log behind one public static switch, debug, which any code may flip at run
 * time to silence debug and verbose output while errors still reach the log.
 */
package cn.obsaren.core.util;

import android.util.Log;

/**
 * Console log with one switch: d and v print only while debug is on, e always prints.
 */
public class Logger {
    public static boolean debug = true;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
