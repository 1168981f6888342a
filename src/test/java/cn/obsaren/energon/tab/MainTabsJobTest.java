/*
 * Drives the main screen after logging in as U1001 and checks three things: each bottom tab button
 * brings up its fragment and hides the one before, start-up writes a push binding and shows the
 * update dialog for a newer build, and each Me-tab row starts its activity. The tab fragments are
 * fetched through their getInstance methods, and the assertions read those same instances. Every
 * tap is followed by idling the main looper, because the click handlers and fragment switches run
 * on it. The update check reads the dialogs that the Robolectric shadow records as shown.
 */
package cn.obsaren.energon.tab;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.agenda.AgendaCalendarActivity;
import cn.obsaren.energon.ui.application.ApplicationListActivity;
import cn.obsaren.energon.ui.attend.AttendanceActivity;
import cn.obsaren.energon.ui.attend.QueryAttendActivity;
import cn.obsaren.energon.ui.conf.StartConfActivity;
import cn.obsaren.energon.ui.cost.CostInvoiceActivity;
import cn.obsaren.energon.ui.learning.LearningTaskActivity;
import cn.obsaren.energon.ui.learning.LibraryActivity;
import cn.obsaren.energon.ui.myfile.MyFileActivity;
import cn.obsaren.energon.ui.performance.PerformanceActivity;
import cn.obsaren.energon.ui.schedule.ProjectScheduleActivity;
import cn.obsaren.energon.ui.tab.TabCRMFragment;
import cn.obsaren.energon.ui.tab.TabChatFragment;
import cn.obsaren.energon.ui.tab.TabCloudBpFragment;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.tab.TabMeFragment;
import cn.obsaren.energon.ui.tab.TabNewLearningFragment;
import cn.obsaren.energon.ui.user.FeedbackActivity;
import cn.obsaren.energon.ui.user.MySelfActivity;
import cn.obsaren.energon.ui.user.RegisterActivity;
import cn.obsaren.energon.ui.user.RegisterInviteActivity;
import cn.obsaren.energon.ui.user.SettingActivity;
import cn.obsaren.energon.ui.worklog.WorklogActivity;
import cn.obsaren.energon.user.UserJobTestBase;

import com.google.gson.JsonObject;
import com.talvevo.alarmclock.AlarmActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 5: the main tabs switch, their start-up calls reach the backend, and the Me tab's entries open their screens. */
public class MainTabsJobTest extends UserJobTestBase {

    /**
     * Visits the tabs in a fixed order and ends on chat again, so a switch back from the last tab
     * is covered as well as the forward switches. The Me tab is also checked for the logged-in
     * user's name and department.
     */
    @Test
    public void eachTabShowsItsOwnPage() throws Exception {
        TabMainActivity main = logIn("zhang@demo.example", "zhang123");
        // The initial fragment transaction must commit before the first assertion; until the
        // looper is idled the chat tab may not be added yet.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertShown(TabChatFragment.getInstance());

        tap(main, R.id.tab_main_btn_info);
        assertShown(TabNewLearningFragment.getInstance());
        // Checking that the old tab is hidden matters, because assertShown on the new tab alone
        // would still pass if both tabs stayed visible.
        assertFalse(TabChatFragment.getInstance().isVisible());
        tap(main, R.id.tab_main_btn_campaign);
        assertShown(TabCRMFragment.getInstance());
        tap(main, R.id.tab_main_btn_bp);
        assertShown(TabCloudBpFragment.getInstance());
        // The tab button's selected state must follow the active tab, not only the fragment.
        assertTrue(main.findViewById(R.id.tab_main_btn_bp).isSelected());
        tap(main, R.id.tab_main_btn_more);
        assertShown(TabMeFragment.getInstance());
        String me = screenText(main);
        assertTrue(me, me.contains("张伟") && me.contains("研发部"));
        tap(main, R.id.tab_main_btn_chat);
        assertShown(TabChatFragment.getInstance());
        assertFalse(TabMeFragment.getInstance().isVisible());
    }

    /**
     * Deletes U1001's push setting and adds an app version row with build 9999, which is expected
     * to be offered as newer. Logging in must then both re-create the binding and raise the update
     * dialog.
     */
    @Test
    public void startUpBindsPushAndOffersANewerVersion() throws Exception {
        backend.table("pushSettings").remove(backend.find("pushSettings", "UserID", "U1001"));
        JsonObject version = new JsonObject();
        version.addProperty("Build", 9999);
        version.addProperty("UpdateURL", backend.url() + "/v1/file/energon.apk");
        version.addProperty("UpdateContent", "修复考勤定位");
        version.addProperty("MandatoryUpdate", 1);
        backend.table("appVersions").add(version);
        // The version row is removed in finally, so later log-ins see no pending update even when
        // an assertion here fails.
        try {
            logIn("zhang@demo.example", "zhang123");
            // The push binding is written after log-in returns, so the test waits for the row
            // before reading its channel id.
            waitFor(() -> backend.find("pushSettings", "UserID", "U1001") != null);
            assertNotNull(backend.find("pushSettings", "UserID", "U1001").get("BaiDuChannelID"));
            // updateNotes stays null until the dialog is on screen, so the release notes are
            // compared only after it appears.
            waitFor(() -> updateNotes() != null);
            assertEquals("修复考勤定位", updateNotes());
        } finally {
            backend.table("appVersions").remove(version);
        }
    }

    @Test
    public void meTabEntriesOpenTheirScreens() throws Exception {
        TabMainActivity main = logIn("zhang@demo.example", "zhang123");
        // Each pair maps a Me-tab row id to the activity class its click must start; one loop
        // checks them all.
        Object[][] entries = {{R.id.me_header, MySelfActivity.class}, {R.id.me_application, ApplicationListActivity.class},
                {R.id.me_attendance, AttendanceActivity.class}, {R.id.me_attendance_query, QueryAttendActivity.class},
                {R.id.me_worklog, WorklogActivity.class}, {R.id.me_agenda, AgendaCalendarActivity.class},
                {R.id.me_alarm, AlarmActivity.class},
                {R.id.me_performance, PerformanceActivity.class}, {R.id.me_schedule, ProjectScheduleActivity.class},
                {R.id.me_cost_invoice, CostInvoiceActivity.class}, {R.id.me_library, LibraryActivity.class},
                {R.id.me_learning_task, LearningTaskActivity.class}, {R.id.me_conference, StartConfActivity.class},
                {R.id.me_file, MyFileActivity.class}, {R.id.me_register, RegisterActivity.class},
                {R.id.me_register_invite, RegisterInviteActivity.class}, {R.id.me_feedback, FeedbackActivity.class},
                {R.id.me_setting, SettingActivity.class}};
        openMe(main);
        for (Object[] entry : entries) {
            // The id is looked up inside the Me fragment's view, so a view with the same id
            // elsewhere on the screen cannot match.
            TabMeFragment.getInstance().getView().findViewById((Integer) entry[0]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only what its own
            // click started. A row that starts nothing gives null and fails at getComponent.
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
        }
    }

    /** The release notes of the update dialog on show, or null. */
    private static String updateNotes() {
        // Returns the first dialog that is still showing and has a message view; dialogs dismissed
        // earlier are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // android.R.id.message is the standard message text view; a dialog without one yields
            // null and is passed over.
            TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    private static void tap(TabMainActivity main, int tab) {
        // The looper is idled right after the click, so the fragment switch has finished before
        // the caller asserts.
        main.findViewById(tab).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(Fragment tab) {
        // Both isAdded and isVisible are required, so a fragment that is added but hidden fails;
        // the failure message names the fragment class.
        assertTrue(tab.getClass().getSimpleName(), tab.isAdded() && tab.isVisible());
    }
}
