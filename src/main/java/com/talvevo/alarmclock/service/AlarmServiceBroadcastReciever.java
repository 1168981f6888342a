/*
 * Turns any broadcast it receives into a start of AlarmService, which then recomputes and
 * schedules the next active alarm.
 */
package com.talvevo.alarmclock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.lib.util.AppLog;

public class AlarmServiceBroadcastReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppLog.debug("AlarmServiceBroadcastReciever", "onReceive()");
		context.startService(new Intent(context, AlarmService.class));
	}
}
