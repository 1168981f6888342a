/*
 * Drives the agenda screens end to end under Robolectric, always starting from logIn. fillIn walks
 * from the calendar into the add screen, types a title, sets both times through the date-time
 * wheel popup, and answers each picker it opens (remind option, place, participants) by handing a
 * result straight back with receive. Tests then submit and check three places: the backend's
 * "agendas" table through stored, the calendar or detail lists through rowOf, and the app's local
 * database through EnergonDao. Titles carry a System.nanoTime() suffix so that stored, which
 * returns the first row with an equal title, finds this test's row.
 */
package cn.obsaren.energon.agenda;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.chat.ChatMediaJobTest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.ui.agenda.AddAgendaActivity;
import cn.obsaren.energon.ui.agenda.AgendaCalendarActivity;
import cn.obsaren.energon.ui.agenda.AgendaDetailActivity;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 15: the agenda calendar, adding an agenda, its detail and review. */
public class AgendaJobTest extends AppTestBase {

    /**
     * Logs in as a user does. The main tabs, not opened here, then load the contacts that the
     * detail screens look people up in; the local ones are loaded in their place.
     */
    public static void logIn(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText("demo");
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_psw)).setText(password);
        // The login request completes asynchronously, so the click alone proves nothing. The wait
        // ends only once the login screen has queued a start of TabMainActivity.
        // peekNextStartedActivity leaves that intent in the queue.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null
                && TabMainActivity.class.getName().equals(
                Shadows.shadowOf(login).peekNextStartedActivity().getComponent().getClassName()));
        MyApplication.getInstance().loadContacts(null);
    }

    /** Opens the date-time wheel of a field, sets it and confirms, as a user does. */
    public static void pickTime(View field, int year, int month, int day, int hour, int minute) {
        // The click opens the wheel as a PopupWindow. getLatestPopupWindow returns the one opened
        // last, so no other popup may open between the click and this read.
        field.performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // The wheels sit in the first child of line_container and are set in child order. That
        // layout order must be year, month, day, hour, minute to match values.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) content.findViewById(R.id.line_container)).getChildAt(0);
        // The month is 1-based here: callers add 1 to Calendar.MONTH, so a start on 5 March at
        // 09:00 arrives as {year, 3, 5, 9, 0}.
        int[] values = {year, month, day, hour, minute};
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        // Until the OK button is clicked, the picked values are not written back into the field.
        content.findViewById(R.id.btn_ok).performClick();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void returnResult(Activity to, Activity finished) {
        // receiveResult finds the request by the intent that started the finished screen, which is
        // finished.getIntent(). So `to` must be the activity that launched `finished`. The code
        // and data are whatever `finished` set before it finished.
        Shadows.shadowOf(to).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    private static void receive(Activity activity, Intent result) {
        // Peeking does not remove the pending request. receiveResult then pairs that intent with
        // its request code, so the screen's result handler runs as though the picker had answered
        // with RESULT_OK.
        Intent started = Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
    }

    /** From the calendar: add an agenda with its time, remind time, place and people. */
    static AddAgendaActivity fillIn(AgendaCalendarActivity calendar, String title, Calendar start, Calendar end) {
        // The calendar's header button is the way into adding an agenda.
        calendar.findViewById(R.id.head_right_btn).performClick();
        AddAgendaActivity add = next(calendar, AddAgendaActivity.class);
        ((EditText) add.findViewById(R.id.et_content)).setText(title);
        pickTime(add.findViewById(R.id.tv_startTime), start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1,
                start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        pickTime(add.findViewById(R.id.tv_endTime), end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1,
                end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));

        // The remind screen is handed its choices in a Serializable "options" extra. The test
        // answers with the entry at index 1, and the first test then expects RemindTimeCode 1 in
        // the backend.
        add.findViewById(R.id.tv_remindTime).performClick();
        @SuppressWarnings("unchecked")
        List<Option> options = (List<Option>) Shadows.shadowOf(add).peekNextStartedActivityForResult()
                .intent.getSerializableExtra("options");
        receive(add, new Intent().putExtra("option", options.get(1)));

        add.findViewById(R.id.tv_location).performClick();
        // The place picker answers with a PointItem under "PointItem". Its address is the string
        // the tests later read back as the stored Location and on the detail screen.
        receive(add, new Intent().putExtra("PointItem", new PointItem("会议室", "上海市黄浦区人民大道200号", 31.2304, 121.4737)));

        // Participants come back as an ArrayList<Contact> under "contacts". Only the user id and
        // name are set on the single contact.
        add.findViewById(R.id.tv_participant).performClick();
        Contact li = new Contact();
        li.setUser_id("U1002");
        li.setUser_name("李娜");
        ArrayList<Contact> people = new ArrayList<>();
        people.add(li);
        receive(add, new Intent().putExtra("contacts", people));
        return add;
    }

    /** The row of the list whose shown text holds the given text, or -1. */
    public static int rowOf(ListView list, String text) {
        // getAdapter() is checked on every pass, so a list whose adapter is not set yet yields -1
        // rather than failing, which lets waitFor poll it early. Each row is built fresh by
        // getView with no recycled view, so the text reflects the adapter's current data.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder shown = new StringBuilder();
            collectText(list.getAdapter().getView(i, null, list), shown);
            // This is a substring match, and the first hit wins. A row is found whenever any of
            // its texts contains the given text.
            if (shown.toString().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks the row depth first. Every TextView (EditText and Button included) adds its text and a
     * newline. A view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Calendar at(int daysFromNow, int hour, int minute) {
        // Starts from the current moment in the default time zone. The day shift is applied before
        // the hour and minute are set, and seconds are left as they are, since the wheels only
        // reach to the minute. For example, at(1, 9, 0) on the last day of a month gives 09:00 on
        // the first of the next month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromNow);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    private static JsonObject stored(String title) {
        // Linear scan of the backend rows. Every row is expected to carry an AgendaTitle.
        // Returning null when nothing matches is what the refusal tests assert on.
        for (JsonElement e : backend.table("agendas")) {
            if (title.equals(e.getAsJsonObject().get("AgendaTitle").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void addedAgendaShowsOnItsDayAndItsDetailTakesAReview() {
        logIn("zhang@demo.example", "zhang123");
        AgendaCalendarActivity calendar = launch(AgendaCalendarActivity.class, new Intent());
        // The agenda runs today from 09:00 to 10:30.
        AddAgendaActivity add = fillIn(calendar, "周会 " + System.nanoTime(), at(0, 9, 0), at(0, 10, 30));
        // The title is read back from the form so that the lookups below use exactly what was
        // submitted.
        String title = ((EditText) add.findViewById(R.id.et_content)).getText().toString();
        // A single contact was returned by the picker, yet the field is expected to read "2位参与者".
        assertEquals("2位参与者", ((TextView) add.findViewById(R.id.tv_participant)).getText().toString());
        add.findViewById(R.id.tv_submit).performClick();
        // Submitting is asynchronous, and the add screen finishing is the sign that the backend
        // took the agenda.
        waitFor(add::isFinishing);

        JsonObject agenda = stored(title);
        assertNotNull(agenda);
        assertEquals("上海市黄浦区人民大道200号", agenda.get("Location").getAsString());
        // The stored code 1 comes from picking the option at index 1 in fillIn.
        assertEquals(1, agenda.get("RemindTimeCode").getAsInt());
        assertTrue(agenda.get("PartnerList").toString().contains("U1002"));

        // Without handing the add screen's result to the calendar, the test could not rely on the
        // calendar seeing the new agenda. The list is polled until the title shows.
        returnResult(calendar, add);
        ListView list = calendar.findViewById(R.id.viewPager).findViewById(R.id.lv_agenda);
        waitFor(() -> rowOf(list, title) >= 0);
        int row = rowOf(list, title);
        // The row index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AgendaDetailActivity detail = next(calendar, AgendaDetailActivity.class);
        assertNotNull(detail);
        assertTrue(screenText(detail).contains("上海市黄浦区人民大道200号"));

        ((EditText) detail.findViewById(R.id.et_comment)).setText("收到，准时参加");
        detail.findViewById(R.id.btn_send).performClick();
        // An emptied comment box marks the review as sent. The checks that follow cover all three
        // stores: the backend's "ReivewList" (spelled as stored), the detail's comment list, and
        // the local copy, which must hold exactly one review.
        waitFor(() -> ((EditText) detail.findViewById(R.id.et_comment)).getText().length() == 0);
        assertTrue(stored(title).get("ReivewList").toString().contains("收到，准时参加"));
        assertTrue(rowOf(detail.findViewById(R.id.lv_comments), "收到，准时参加") >= 0);
        AgendaInfo local = (AgendaInfo) EnergonDao.getInstance().findById(agenda.get("AgendaId").getAsString(), AgendaInfo.class);
        assertEquals(1, local.getReivewList().size());
    }

    @Test
    public void agendaWithoutTitleIsRefusedWithTheAppsMessage() {
        logIn("zhang@demo.example", "zhang123");
        AgendaCalendarActivity calendar = launch(AgendaCalendarActivity.class, new Intent());
        AddAgendaActivity add = fillIn(calendar, "", at(0, 9, 0), at(0, 10, 0));
        // The refusal is synchronous, so the toast is read straight after the click with no wait.
        // The table size before and after must match.
        int before = backend.table("agendas").size();
        add.findViewById(R.id.tv_submit).performClick();
        assertEquals("请完善日程信息", ShadowToast.getTextOfLatestToast());
        assertEquals(before, backend.table("agendas").size());
    }

    @Test
    public void endBeforeStartIsRefused() {
        logIn("zhang@demo.example", "zhang123");
        AgendaCalendarActivity calendar = launch(AgendaCalendarActivity.class, new Intent());
        // The end time of 10:00 lies an hour before the 11:00 start on the same day.
        AddAgendaActivity add = fillIn(calendar, "倒序", at(0, 11, 0), at(0, 10, 0));
        add.findViewById(R.id.tv_submit).performClick();
        assertEquals("结束时间不可小于开始时间", ShadowToast.getTextOfLatestToast());
        assertNull(stored("倒序"));
    }

    @Test
    public void creatorDeletesTheAgendaAndItIsGone() {
        logIn("zhang@demo.example", "zhang123");
        AgendaCalendarActivity calendar = launch(AgendaCalendarActivity.class, new Intent());
        // The title has a nanoTime suffix so that stored finds this test's row.
        String title = "删除 " + System.nanoTime();
        AddAgendaActivity add = fillIn(calendar, title, at(0, 9, 0), at(0, 10, 0));
        add.findViewById(R.id.tv_submit).performClick();
        waitFor(add::isFinishing);
        String id = stored(title).get("AgendaId").getAsString();

        // The detail is opened directly by the "agendaId" extra rather than through the calendar
        // list.
        AgendaDetailActivity detail = launch(AgendaDetailActivity.class, new Intent().putExtra("agendaId", id));
        // Waiting for the title ensures the detail has loaded the agenda before delete is tapped.
        waitFor(() -> screenText(detail).contains(title));
        detail.findViewById(R.id.tv_delete).performClick();
        waitFor(detail::isFinishing);
        // The backend keeps the row, marked with IsDelete 1, while the local copy is removed. A
        // second opening by the same id must then show the not-found toast.
        assertEquals(1, stored(title).get("IsDelete").getAsInt());
        assertNull(EnergonDao.getInstance().findById(id, AgendaInfo.class));

        AgendaDetailActivity again = launch(AgendaDetailActivity.class, new Intent().putExtra("agendaId", id));
        waitFor(() -> "日程不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changesMadeInTheDetailAreSavedToTheBackend() {
        logIn("zhang@demo.example", "zhang123");
        AgendaCalendarActivity calendar = launch(AgendaCalendarActivity.class, new Intent());
        String title = "改期 " + System.nanoTime();
        AddAgendaActivity add = fillIn(calendar, title, at(0, 9, 0), at(0, 10, 0));
        add.findViewById(R.id.tv_submit).performClick();
        waitFor(add::isFinishing);
        String id = stored(title).get("AgendaId").getAsString();

        AgendaDetailActivity detail = launch(AgendaDetailActivity.class, new Intent().putExtra("agendaId", id));
        waitFor(() -> screenText(detail).contains(title));
        detail.findViewById(R.id.tv_location).performClick();
        // Answers the detail's place picker with a new address in the same way that fillIn answers
        // the add screen.
        receive(detail, new Intent().putExtra("PointItem", new PointItem("客户", "上海市徐汇区漕溪北路1号", 31.19, 121.43)));
        detail.findViewById(R.id.tv_save).performClick();
        // Saving is asynchronous, so the backend row is polled until its Location changes. The
        // title must survive unchanged.
        waitFor(() -> "上海市徐汇区漕溪北路1号".equals(stored(title).get("Location").getAsString()));
        assertEquals(title, stored(title).get("AgendaTitle").getAsString());
        // Counts rows with this AgendaId. Exactly one means saving from the detail updated the row
        // rather than adding another.
        int copies = 0;
        for (JsonElement e : backend.table("agendas")) {
            copies += id.equals(e.getAsJsonObject().get("AgendaId").getAsString()) ? 1 : 0;
        }
        assertEquals(1, copies);
    }

    @Test
    public void anAgendaWhosePictureFailedToUploadIsNotSentUntilTheUploadWorks() throws Exception {
        logIn("zhang@demo.example", "zhang123");
        AgendaCalendarActivity calendar = launch(AgendaCalendarActivity.class, new Intent());
        String title = "附图 " + System.nanoTime();
        AddAgendaActivity add = fillIn(calendar, title, at(0, 9, 0), at(0, 10, 0));
        add.findViewById(R.id.iv_tab_camera).performClick();
        // The gallery choice in the image dialog leads to a picker. Its answer is the "all_path"
        // array holding one PNG written to the cache.
        ShadowDialog.getLatestDialog().findViewById(R.id.head_by_gallery).performClick();
        receive(add, new Intent().putExtra("all_path", new String[]{ChatMediaJobTest.write(new File(add.getCacheDir(), "photo.png"), ChatMediaJobTest.png()).getPath()}));
        // Waits until the image grid holds two child views.
        waitFor(() -> ((ViewGroup) add.findViewById(R.id.gl_images)).getChildCount() == 2);

        // the file server cannot be reached
        try (ServerSocket closed = new ServerSocket(0)) {
            // Port 0 binds any free port. Once the socket closes, nothing listens there, so the
            // upload's connection is refused.
            FileRequest.fileHost = "http://localhost:" + closed.getLocalPort();
        }
        add.findViewById(R.id.tv_submit).performClick();
        // The retry message must appear, and no agenda row may exist, because the agenda is held
        // back while its picture fails.
        waitFor(() -> add.getString(R.string.retry_after_conneted).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(stored(title));

        // With the file host pointing back at the test backend, the same screen is submitted
        // again.
        FileRequest.fileHost = backend.url();
        add.findViewById(R.id.tv_submit).performClick();
        waitFor(add::isFinishing);
        JsonArray images = stored(title).getAsJsonArray("ImageList");
        assertEquals(1, images.size());
        // Exactly one image reference is stored, and it is not empty.
        assertFalse(images.get(0).getAsString().isEmpty());
    }

    @Test
    public void aCancelledRecordingTouchLetsTheScreenSleepAgain() {
        logIn("zhang@demo.example", "zhang123");
        // Mounted external storage is set before the add screen launches.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AddAgendaActivity add = launch(AddAgendaActivity.class, new Intent());
        add.findViewById(R.id.iv_tab_voice).performClick();
        View recorder = add.findViewById(R.id.frame_voice_recorder);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. The press at
        // (10, 10) must take a wake lock.
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // a parent takes the gesture over
        recorder.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(recorder.isPressed());
    }

    @Test
    public void quickActionWithoutADayStartsTheAgendaToday() {
        logIn("zhang@demo.example", "zhang123");
        // An Intent with no extras means the screen is given no day.
        AddAgendaActivity add = launch(AddAgendaActivity.class, new Intent());
        // Today's date in the default zone, so the expected start is, for example, "2024-05-06
        // 09:00:00".
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today + " 09:00:00", ((TextView) add.findViewById(R.id.tv_startTime)).getText().toString());
    }
}
