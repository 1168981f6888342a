/*
 * Handles a fired alarm broadcast. It broadcasts to the alarm service receiver again, takes the
 * shared wake lock, and posts a notification that opens the agenda's detail screen. The Alarm
 * comes from the intent's "alarm" extra, and the title comes from the agenda stored under its id.
 * Any exception along the way falls back to a short toast instead of the notification.
 */
package com.talvevo.alarmclock.alert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.ui.agenda.AgendaDetailActivity;

import com.talvevo.alarmclock.Alarm;
import com.talvevo.alarmclock.service.AlarmServiceBroadcastReciever;
import com.talvevo.lib.util.UiHelper;

/**
 * Alarm alert broadcast receiver.
 *
 */
public class AlarmAlertBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			
			context.sendBroadcast(new Intent(context, AlarmServiceBroadcastReciever.class), null);
			
			AlarmWakeLock.acquireWakeLock(context);
			
			Alarm alarm = (Alarm) intent.getExtras().getSerializable("alarm");
			
			Intent agendaIntent = new Intent(context, AgendaDetailActivity.class);
			agendaIntent.putExtra("agendaId", alarm.getAgendaId());
			// NEW_TASK is needed to start an activity from a receiver's context, which has no task
			// of its own.
			agendaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			AgendaInfo agendaInfo = (AgendaInfo) EnergonDao.getInstance().findById(alarm.getAgendaId(), AgendaInfo.class);
			String title = "您有一项" + (agendaInfo != null ? agendaInfo.getAgendaTitle() : "") + "日程";

			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent with one
			// carrying this alarm's agendaId.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, agendaIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder mBuilder =   
					  new NotificationCompat.Builder(context);
					mBuilder.setContentTitle("日程提醒")
					.setContentText(title)
					.setSmallIcon(R.drawable.icon)
			        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
			            R.drawable.icon))
			        .setDefaults(-1)
			        .setAutoCancel(true);
			
			Notification n = mBuilder.build();
			n.contentIntent = pendingIntent;
			// Gives an id from 0 to 99; a repeated id replaces the existing notification instead
			// of adding another.
			int rand = (int)(Math.random()*100);
			NotificationManager  notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(rand, n);
	
		}catch(Exception ex){
			UiHelper.showToast(context, "您有一项日程提醒");
		}

	}

}
