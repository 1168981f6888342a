/*
 * Passes debug messages on to LogUtil.debug unchanged.
 */
package com.talvevo.lib.util;

public class AppLog {

    public static void debug(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }
}
