/*
 * Saves one alarm per agenda id, then sends a broadcast to the alarm service receiver. saveAlarm
 * reuses the stored alarm for that agenda if there is one. It sets the alarm active and vibrating,
 * with the first repeat mode and the given countdown and time, and creates or updates it before
 * broadcasting.
 */
package com.talvevo.alarmclock;

import android.content.Context;
import android.content.Intent;

import com.talvevo.alarmclock.data.AlarmStore;
import com.talvevo.alarmclock.service.AlarmServiceBroadcastReciever;

import java.util.Calendar;

public class AlarmScheduler {

	/**
	 * 保存alarm并通知服务启动
	 * 
	 * @param context
	 * @param calendar
	 */
	public static void saveAlarm(Context context, Calendar calendar,
			String agendaId, String countdown) {
		AlarmStore.init(context.getApplicationContext());

		Alarm alarm = AlarmStore.getAlarm(agendaId);
		if(alarm == null)
		  alarm = new Alarm();

		alarm.setAlarmActive(true);
		alarm.setVibrate(true);
		alarm.setAgendaId(agendaId);
		alarm.setRepeatMode(Alarm.RepeatMode.values()[0]);
		alarm.setCountdown(countdown);
		alarm.setAlarmTime(calendar);
		
		// An id below 1 marks an alarm that is not stored yet, such as one just built above.
		if(alarm.getId() < 1)
		  AlarmStore.create(alarm);
		else
		  AlarmStore.update(alarm);
		notifyService(context);
	}
	
	/**
	 * 通知服务启动
	 * @param context
	 */
	private static void notifyService(Context context){
		Intent intent = new Intent(context, AlarmServiceBroadcastReciever.class);
		context.sendBroadcast(intent, null);
	}
	
}
