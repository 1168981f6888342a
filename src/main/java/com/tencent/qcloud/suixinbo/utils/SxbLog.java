/*
 * Sends each error or info line to logcat and then through SxbLogImpl to the log file, which drops
 * lines until its init has run. getTime also supplies the stamp SxbLogImpl puts before every file
 * line.
 */
package com.tencent.qcloud.suixinbo.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The live module's log: to logcat, and to the log file once SxbLogImpl.init has run.
 */
public class SxbLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        SxbLogImpl.write("E", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        SxbLogImpl.write("I", tag, msg);
    }

    /** The current time with milliseconds, e.g. "14:03:27.512", for timing the live steps. */
    public static String getTime() {
        // Each call makes a new formatter, since SimpleDateFormat keeps mutable state and must not
        // be shared between threads.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
