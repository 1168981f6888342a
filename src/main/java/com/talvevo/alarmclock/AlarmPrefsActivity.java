/*
 * Edits one alarm, which arrives as the "alarm" extra or is built fresh by setClockClick, whose
 * time picker sets its hour and minute. addClockClick then creates or updates it in AlarmStore and
 * delClockClick deletes it, each followed by a broadcast to AlarmServiceBroadcastReciever.
 * loadRingtones must run before setClockClick, which reads ringtoneTitles[0].
 */
package com.talvevo.alarmclock;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import cn.obsaren.energon.R;

import com.talvevo.alarmclock.data.AlarmStore;
import com.talvevo.alarmclock.service.AlarmServiceBroadcastReciever;

import java.util.Calendar;

public class AlarmPrefsActivity extends Activity {

    /**
     * The counter is static, so numbering continues across instances for the life of the process.
     */
    private static int alarmNameCounter = 0;
    private Alarm alarm;
    private String[] ringtoneTitles;
    private String[] ringtoneUris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_set);
        Intent intent = getIntent();
        // This is null when the activity is started without the extra, as from AlarmActivity's add
        // handler.
        alarm = (Alarm) intent.getSerializableExtra("alarm");
        loadRingtones();
    }

    public void setClockClick(View view) {
        alarm = new Alarm();
        alarm.setEnabled(true);
        alarm.setVibrate(true);
        alarm.setName("alarm name:" + alarmNameCounter++);
        Alarm.RepeatMode repeatModeVal = Alarm.RepeatMode.values()[0];
        alarm.setRepeatMode(repeatModeVal);
        // Slot 0 is the "Silent" entry that loadRingtones puts first.
        alarm.setRingtone(ringtoneTitles[0]);

        final TimePickerDialog dialog = new TimePickerDialog(AlarmPrefsActivity.this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i2) {
                        // Keeps the current date and replaces only hour and minute, with seconds
                        // set to zero.
                        Calendar time = Calendar.getInstance();
                        time.set(Calendar.HOUR_OF_DAY, i);
                        time.set(Calendar.MINUTE, i2);
                        time.set(Calendar.SECOND, 0);
                        alarm.setTime(time);
                    }
                },
                alarm.getTime().get(Calendar.HOUR_OF_DAY),
                alarm.getTime().get(Calendar.MINUTE), true);//Yes 24 hour time
        dialog.setTitle("时间");
        dialog.show();
    }

    public void addClockClick(View view) {
        if (alarm == null) {
            return;
        }
        AlarmStore.init(getApplicationContext());
        // An id below 1 marks an alarm not yet stored, so it is created; stored alarms are
        // updated.
        if (alarm.getId() < 1) {
            AlarmStore.create(alarm);
        } else {
            AlarmStore.update(alarm);
        }

        startAlarmService();
    }

    public void delClockClick(View view) {
        // Only alarms already stored, with an id of 1 or more, are deleted.
        if (alarm != null && alarm.getId() >= 1) {
            AlarmStore.delete(alarm);
            startAlarmService();
        }
    }

    private void loadRingtones() {
        RingtoneManager ringtoneMgr = new RingtoneManager(this);
        ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);
        Cursor alarmsCursor = ringtoneMgr.getCursor();

        // Both arrays get one extra slot at index 0 for the silent choice, so cursor position p
        // fills slot p+1. With three alarm ringtones the arrays have length 4 and slots 1 to 3
        // hold them.
        ringtoneTitles = new String[alarmsCursor.getCount() + 1];
        ringtoneTitles[0] = "Silent";
        ringtoneUris = new String[alarmsCursor.getCount() + 1];
        ringtoneUris[0] = "";

        // An empty cursor makes moveToFirst false, leaving only the silent entry.
        if (alarmsCursor.moveToFirst()) {
            do {
                ringtoneTitles[alarmsCursor.getPosition() + 1] = ringtoneMgr.getRingtone(alarmsCursor.getPosition())
                        .getTitle(this);
                ringtoneUris[alarmsCursor.getPosition() + 1] = ringtoneMgr.getRingtoneUri(alarmsCursor.getPosition())
                        .toString();
            } while (alarmsCursor.moveToNext());
        }

        alarmsCursor.close();
    }

    /**
     * Sends a broadcast to the alarm service receiver.
     */
    protected void startAlarmService() {
        Intent intent = new Intent(this, AlarmServiceBroadcastReciever.class);
        sendBroadcast(intent, null);
    }

}
