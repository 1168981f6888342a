/*
 * Spots repeated taps through one timestamp shared by the whole app, so a tap on any control
 * counts against the next.
 */
package com.talvevo.lib.util;

import android.os.SystemClock;

public class ClickThrottle {
    private static final long INTERVAL = 800;
    private static long lastClickTime;

    /**
     * True when called again within INTERVAL ms of the previous call.
     */
    public static synchronized boolean isRapidClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call is never rapid, and a rapid call still moves the timestamp on, so taps
        // every 500 ms stay rapid.
        boolean rapid = lastClickTime != 0 && now - lastClickTime < INTERVAL;
        lastClickTime = now;
        return rapid;
    }
}
