/*
 * Finds the earliest active alarm and hands it to the alarm's own scheduling, or cancels any
 * pending alert broadcast when no alarm is active. Each start command reloads every alarm from
 * AlarmStore, filters the active ones and sorts them by trigger time. The store is opened during
 * that lookup and closed only when the service is destroyed. Binding is not supported, and the
 * service runs only when started explicitly.
 */
package com.talvevo.alarmclock.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.talvevo.alarmclock.data.AlarmStore;
import com.talvevo.alarmclock.Alarm;
import com.talvevo.alarmclock.alert.AlarmAlertBroadcastReceiver;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AlarmService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		Log.d(getClass().getSimpleName(), "onCreate()");
		
		super.onCreate();
	}
	
	private Alarm findNextAlarm()
	{
		// Ordering uses only the trigger time, so two active alarms with the same millisecond
		// count as equal and the set keeps just the first one added.
		Set<Alarm> availableAlarms = new TreeSet<Alarm>(new Comparator<Object>()
		{
			@Override
			public int compare(Object object1, Object object2)
			{
				return compareAlarms((Alarm) object1, (Alarm) object2);
			}
			
			public int compareAlarms(Alarm alarm1, Alarm alarm2)
			{
				long diff = alarm1.getAlarmTime().getTimeInMillis() - alarm2.getAlarmTime().getTimeInMillis();
				// Returns the sign of the difference instead of casting the long to int; a
				// difference of 4294967296 ms would cast to 0 and wrongly read as equal.
				return (diff > 0 ? 1 : (diff < 0 ? -1 : 0));
			}
		});
		
		// get all alarms
		AlarmStore.init(getApplicationContext());
		// AlarmStore.init must run before getAll, and it uses the application context so the store
		// does not hold on to the service.
		List<Alarm> allAlarms = AlarmStore.getAll();
		
		// keep the active ones, sorted by alarm time
		for (Alarm i : allAlarms)
		{
			if (i.isAlarmActive())
			{
				availableAlarms.add(i);
			}
		}
		
		// The first element of the sorted set is the earliest trigger time; an empty set, meaning
		// no active alarms, gives null.
		return availableAlarms.iterator().hasNext() ? availableAlarms.iterator().next() : null;
	}
	
	@Override
	public void onDestroy()
	{
		// Closes the store that findNextAlarm opened through init.
		AlarmStore.close();
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(getClass().getSimpleName(), "onStartCommand()");
		
		Alarm nextAlarm = findNextAlarm();
		if (nextAlarm != null)
		{
			nextAlarm.schedule(getApplicationContext());
			Log.d(getClass().getSimpleName(), nextAlarm.getScheduleDescription());
		}
		else
		{
			Intent swipAlertIntent = new Intent(getApplicationContext(), AlarmAlertBroadcastReceiver.class);
			Alarm alarm = new Alarm();
			swipAlertIntent.putExtra("alarm", alarm);
			// AlarmManager.cancel removes alarms whose PendingIntent matches this one, and intent
			// matching ignores extras, so the placeholder Alarm does not affect what is cancelled.
			// FLAG_CANCEL_CURRENT also cancels any existing matching PendingIntent before this one
			// is created.
			PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, swipAlertIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		}
		
		// Not sticky: if the process is killed, the system does not restart the service until
		// something starts it again.
		return Service.START_NOT_STICKY;
	}
}
