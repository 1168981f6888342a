/*
 * Holds one alarm's settings and works out when it next rings. The stored set time stays fixed;
 * getAlarmTime computes the next occurrence from it and the repeat period. isAlarmActive, schedule
 * and getScheduleDescription all build on that result, and schedule hands the whole object,
 * serialized, to the system alarm service as an intent extra.
 */
package com.talvevo.alarmclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talvevo.alarmclock.alert.AlarmAlertBroadcastReceiver;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * An alarm kept by AlarmStore: when it rings, how it repeats, and the agenda it reminds of.
 * It travels to the alert receiver as the "alarm" extra.
 */
public class Alarm implements Serializable {

    public enum RepeatMode {
        ONCE("仅一次", 0), DAILY("每天", 1), WEEKLY("每周", 7);

        private final String label;
        /**
         * Days added per period: 0 for ONCE means the set time is never moved on.
         */
        private final int days;

        RepeatMode(String label, int days) {
            this.label = label;
            this.days = days;
        }

        public String getLabel() {
            return label;
        }
    }

    private int id;
    private String agendaId;
    private String name;
    private boolean alarmActive = true;
    /**
     * Defaults to the moment of creation, so a new ONCE alarm left at this time is already
     * inactive when checked a moment later.
     */
    private Calendar alarmTime = Calendar.getInstance();
    private RepeatMode repeatMode = RepeatMode.ONCE;
    private String alarmTonePath = "";
    private boolean vibrate = true;
    private String countdown;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAgendaId() {
        return agendaId;
    }

    public void setAgendaId(String agendaId) {
        this.agendaId = agendaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True when the alarm is switched on and still has a time to ring at: a one-off alarm whose
     * time has passed is no longer active.
     */
    public boolean isAlarmActive() {
        // For DAILY and WEEKLY, getAlarmTime always lies ahead, so only the switch decides.
        return alarmActive && getAlarmTime().after(Calendar.getInstance());
    }

    public void setAlarmActive(boolean alarmActive) {
        this.alarmActive = alarmActive;
    }

    public void setEnabled(boolean enabled) {
        // Sets the same field as setAlarmActive.
        this.alarmActive = enabled;
    }

    /**
     * The time the alarm was set for (date, hour and minute).
     */
    public Calendar getTime() {
        // Returns the stored Calendar itself, so changing it changes the alarm.
        return alarmTime;
    }

    public void setTime(Calendar time) {
        this.alarmTime = time;
    }

    public void setAlarmTime(Calendar alarmTime) {
        this.alarmTime = alarmTime;
    }

    /**
     * The next time the alarm rings. A repeating alarm whose set time has passed is moved on by
     * whole periods (a day or a week) until it lies ahead; a one-off alarm keeps its set time.
     */
    public Calendar getAlarmTime() {
        // Cloned so that moving the time on never changes the stored set time.
        Calendar next = (Calendar) alarmTime.clone();
        if (repeatMode.days > 0) {
            Calendar now = Calendar.getInstance();
            // A time equal to now also counts as passed. Example: DAILY set for Monday 07:00 and
            // checked Wednesday 08:00 skips Tuesday 07:00 and Wednesday 07:00 and gives Thursday
            // 07:00; WEEKLY gives next Monday 07:00.
            while (!next.after(now)) {
                next.add(Calendar.DAY_OF_MONTH, repeatMode.days);
            }
        }
        return next;
    }

    public String getAlarmTimeString() {
        // Formats the stored set time. Adding whole days keeps the wall-clock hour and minute, so
        // they match getAlarmTime.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(alarmTime.getTime());
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public String getRepeatDaysString() {
        return repeatMode.getLabel();
    }

    public String getAlarmTonePath() {
        return alarmTonePath;
    }

    public void setRingtone(String alarmTonePath) {
        this.alarmTonePath = alarmTonePath;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getCountdown() {
        return countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    /**
     * Sets the system alarm that hands this alarm to AlarmAlertBroadcastReceiver at its next time.
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any alert scheduled before, so only one
     * alarm is pending at a time.
     */
    public void schedule(Context context) {
        Intent intent = new Intent(context, AlarmAlertBroadcastReceiver.class);
        intent.putExtra("alarm", this);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock milliseconds and wakes the device; the time used is the
        // next occurrence, not the stored one.
        am.set(AlarmManager.RTC_WAKEUP, getAlarmTime().getTimeInMillis(), sender);
    }

    public String getScheduleDescription() {
        // Uses the next occurrence, with seconds, formatted in the default locale.
        return "Alarm " + id + " (agenda " + agendaId + ") scheduled for "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(getAlarmTime().getTime());
    }
}
