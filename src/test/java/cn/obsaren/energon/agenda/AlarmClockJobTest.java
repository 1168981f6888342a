/*
 * Drives the alarm clock list and its edit screen with an empty store. It adds an alarm at 23:59
 * and runs the services the add started. It then checks the alarm is scheduled for today at 23:59
 * and listed as a one-time alarm. Finally it opens the row, deletes the alarm, and checks that
 * both the store and the alarm manager are left empty.
 */
package cn.obsaren.energon.agenda;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;

import com.talvevo.alarmclock.AlarmActivity;
import com.talvevo.alarmclock.AlarmPrefsActivity;
import com.talvevo.alarmclock.data.AlarmStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 16: the alarm clock screens add and delete alarms, which the alarm service schedules. */
public class AlarmClockJobTest extends AppTestBase {

    @Test
    public void addedAlarmIsListedAndScheduledAndDeletingItCancelsIt() throws Exception {
        // Alarms stay scheduled and are not run on their own. The store is emptied so the list
        // starts with only its empty view.
        ShadowAlarmManager.setAutoSchedule(false);
        AlarmStore.init(RuntimeEnvironment.getApplication());
        AlarmStore.deleteAll();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        AlarmActivity list = controller.get();
        assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());

        list.findViewById(R.id.btn_add_clock).performClick();
        AlarmPrefsActivity prefs = next(list, AlarmPrefsActivity.class);
        prefs.findViewById(R.id.btn_set_clock).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 23:59 on the time dialog and confirms it with the positive button.
        picker.updateTime(23, 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        prefs.findViewById(R.id.btn_add_clock).performClick();
        // The alarm is scheduled by a service that the add started, so that service must run
        // before the alarm is peeked.
        AgendaReminderJobTest.runStartedServices();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar today = Calendar.getInstance();
        assertEquals(23, timeOf(alarm).get(Calendar.HOUR_OF_DAY));
        assertEquals(59, timeOf(alarm).get(Calendar.MINUTE));
        // The expected date is today, since 23:59 is taken as still ahead of the current time.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), timeOf(alarm).get(Calendar.DAY_OF_YEAR));

        // Pausing and resuming the screen makes the list show the stored alarm.
        controller.pause().resume();
        ListView rows = list.findViewById(android.R.id.list);
        // Row 0 shows both the time and the once-only repeat label, "仅一次".
        assertEquals(0, AgendaJobTest.rowOf(rows, "23:59"));
        assertEquals(0, AgendaJobTest.rowOf(rows, "仅一次"));

        // Clicks row 0 through a freshly built row view, which opens that alarm's edit screen.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        AlarmPrefsActivity open = next(list, AlarmPrefsActivity.class);
        open.findViewById(R.id.btn_del_clock).performClick();
        // Cancelling happens in a started service, so that service is run before both counts are
        // checked.
        AgendaReminderJobTest.runStartedServices();
        assertEquals(0, AlarmStore.getAll().size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /**
     * Converts the trigger time into a Calendar in the default time zone, so its hour, minute and
     * day can be read.
     */
    private static Calendar timeOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.getTriggerAtMs());
        return c;
    }
}
