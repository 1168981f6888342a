/*
 * Holds one process-wide wake lock, which the alarm receiver acquires and the alert screen
 * releases in onPause. The lock is created on the first acquire and then reused. Failures during
 * release are swallowed.
 */
package com.talvevo.alarmclock.alert;

import android.content.Context;
import android.os.PowerManager;

public class AlarmWakeLock {

	private static PowerManager.WakeLock wakeLock = null;
	
	public static void acquireWakeLock(Context context){
		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if(wakeLock == null)
			wakeLock = power.newWakeLock(
			  PowerManager.FULL_WAKE_LOCK | 
			  PowerManager.ACQUIRE_CAUSES_WAKEUP, "MATH_ALARM");
		
		wakeLock.acquire();
	}
	
	/**
	 * Releases the wake lock if one was created.
	 * @param context unused
	 */
	public static void releaseWakeLock(Context context){
		try{
			if(wakeLock != null)
				wakeLock.release();
		}catch(Exception e){ }
	}
}
