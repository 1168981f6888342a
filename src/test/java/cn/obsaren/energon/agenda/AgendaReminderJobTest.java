/*
 * Checks that an agenda's remind time becomes a system alarm ten minutes before the agenda starts,
 * and that firing the alarm posts a notification whose tap opens that agenda. runStartedServices
 * drains the services the app has queued by building and starting each one through Robolectric, so
 * that work driven by services, such as syncing and scheduling, actually runs. The alarm clock
 * test reuses it. The test logs in and empties the alarm store, then creates the agenda from the
 * calendar screen. It reopens the calendar so the sync sets the reminder, polls until an alarm is
 * scheduled, checks its time and stored agenda id, and fires it.
 */
package cn.obsaren.energon.agenda;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.agenda.AddAgendaActivity;
import cn.obsaren.energon.ui.agenda.AgendaCalendarActivity;
import cn.obsaren.energon.ui.agenda.AgendaDetailActivity;

import com.google.gson.JsonElement;
import com.talvevo.alarmclock.Alarm;
import com.talvevo.alarmclock.data.AlarmStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 16: an agenda's remind time schedules an alarm that rings and leads to the agenda. */
public class AgendaReminderJobTest extends AppTestBase {

    /** Runs the services the app has asked to start, as the system would, until none is left. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Idling first lets work already posted to the main looper start its services before the
        // queue is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Each call takes one intent off the queue. Because the looper is idled after every
        // service, services started by a service just run are also picked up before the loop ends.
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            // An intent with no component is resolved against the manifest by the package manager,
            // which gives the service class name.
            if (name == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                name = info.serviceInfo.name;
            }
            // Every service gets flags 0 and start id 1.
            Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, 1);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void remindTimeRingsBeforeTheAgendaAndOpensIt() throws Exception {
        AgendaJobTest.logIn("zhang@demo.example", "zhang123");
        // Keeps alarms in the shadow's scheduled list until the test fires one itself.
        ShadowAlarmManager.setAutoSchedule(false);
        AlarmStore.init(RuntimeEnvironment.getApplication());
        // Emptying the store makes the first kept alarm checked below this test's alarm.
        AlarmStore.deleteAll();
        AgendaCalendarActivity calendar = launch(AgendaCalendarActivity.class, new Intent());
        // Runs whatever the calendar's launch started before the form is filled.
        runStartedServices();
        // The start is tomorrow at 10:00, so the ring time ten minutes earlier is always in the
        // future. The end is one hour after the start.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        // The nanoTime suffix makes the title unique, so the backend lookup below matches only
        // this run's agenda.
        String title = "客户拜访 " + System.nanoTime();
        AddAgendaActivity add = AgendaJobTest.fillIn(calendar, title, start, end);
        // The form's default remind option is ten minutes before, and the ring time computed below
        // depends on it.
        assertEquals("10分钟前", ((TextView) add.findViewById(R.id.tv_remindTime)).getText().toString());
        add.findViewById(R.id.tv_submit).performClick();
        waitFor(add::isFinishing);
        String agendaId = null;
        for (JsonElement e : backend.table("agendas")) {
            if (title.equals(e.getAsJsonObject().get("AgendaTitle").getAsString())) {
                agendaId = e.getAsJsonObject().get("AgendaId").getAsString();
            }
        }

        // The next opening of the calendar syncs the agendas, which sets their reminders again.
        launch(AgendaCalendarActivity.class, new Intent());
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long end10 = System.currentTimeMillis() + 10000;
        // Scheduling may finish only after the sync has come back, so the loop keeps running
        // started services and idling, with 50 ms pauses, for at most ten seconds.
        while (alarms.peekNextScheduledAlarm() == null && System.currentTimeMillis() < end10) {
            runStartedServices();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // For a start of tomorrow at 10:00:xx, zeroing the seconds and taking away ten minutes
        // gives 09:50:00.000 as the expected trigger.
        Calendar ring = (Calendar) start.clone();
        ring.set(Calendar.SECOND, 0);
        ring.set(Calendar.MILLISECOND, 0);
        ring.add(Calendar.MINUTE, -10);
        // Dividing both values by 1000 compares whole seconds, so any milliseconds in the trigger
        // are ignored.
        assertEquals(ring.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        List<Alarm> kept = AlarmStore.getAll();
        assertEquals(agendaId, kept.get(0).getAgendaId());

        // Firing sends the alarm's pending intent. Idling lets the receiver post its notification.
        alarms.fireAlarm(alarm);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("您有一项" + title + "日程",
                Shadows.shadowOf(posted.get(0)).getContentText().toString());

        // The intent saved in the notification's content intent is launched as the detail screen.
        // The wait then checks that it shows this agenda's title.
        Intent open = Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent();
        AgendaDetailActivity detail = launch(AgendaDetailActivity.class, open);
        waitFor(() -> screenText(detail).contains(title));
    }
}
