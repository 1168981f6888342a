/*
 * Logs debug, info and error messages under one fixed tag with the subject in brackets, e.g.
 * "[login] ok"; setting enabled to false silences all three.
 */
package com.talvevo.lib.util;

import android.util.Log;

public class QixinLog
{
	public static boolean enabled = true;

	public static void debug(String subject, String message)
	{
		if (enabled)
			Log.d("qixin", "["+subject+"] "+message);
	}

	public static void info(String subject, String message)
	{
		if (enabled)
			Log.i("qixin", "["+subject+"] "+message);
	}

	public static void error(String subject, String message)
	{
		if (enabled)
			Log.e("qixin", "["+subject+"] "+message);
	}
}
