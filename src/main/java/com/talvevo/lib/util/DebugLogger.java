/*
 * Writes debug and error messages to logcat under one fixed tag, prefixed with the file, line and
 * method of the first stack frame outside Thread and this class; both calls return early while
 * enabled is false or the level is above theirs.
 */
package com.talvevo.lib.util;

import android.util.Log;

public class DebugLogger {
	private static boolean enabled = false;
	private static int logLevel = Log.VERBOSE;

	public static void debug(Object msg) {
		if (!enabled || logLevel > Log.DEBUG)
			return;
		String loc = callerLocation();
		if (loc != null)
			Log.d("ResXtrojan", loc + msg);
		else
			Log.d("ResXtrojan", msg.toString());
	}

	public static void error(Object msg) {
		if (!enabled || logLevel > Log.ERROR)
			return;
		String loc = callerLocation();
		if (loc != null)
			Log.e("ResXtrojan", loc + msg);
		else
			Log.e("ResXtrojan", msg.toString());
	}

	/**
	 * Returns null when no such frame exists, and callers then log the bare message.
	 */
	private static String callerLocation() {
		String ret = null;
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		if (stackTrace != null) {
			for (StackTraceElement e : stackTrace) {
				if ((!e.isNativeMethod())
						&& (!e.getClassName().equals(Thread.class.getName()))
						&& (!e.getClassName().equals(DebugLogger.class.getName()))) {
					ret = "at " + e.getFileName() + ", line " + e.getLineNumber()
							+ ", method:" + e.getMethodName() + ", ";
					break;
				}
			}
		}
		return ret;
	}

}
