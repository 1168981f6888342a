/*
 * Covers attendance: signing in and out at the company's place, refusal outside the allowed range
 * until an administrator widens it, late and early marks, and out-of-office signs with remarks and
 * images. Tests log in through AgendaJobTest.logIn and then call clearAttendance, which empties
 * the app's local attendance tables and removes that user's backend rows. The fake location is set
 * on LocationManagerProxy before the sign screen launches, and settle gives the screen's opening
 * loads time to finish. Results are read from the backend with records, and from the record screen
 * with currentMonthPage and shown.
 */
package cn.obsaren.energon.attend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ShareImageAdapter;
import cn.obsaren.energon.agenda.AgendaJobTest;
import cn.obsaren.energon.agenda.AgendaReminderJobTest;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.model.SignModel;
import cn.obsaren.energon.model.attend.OutAttendanceRecord;
import cn.obsaren.energon.ui.attend.AttendanceActivity;
import cn.obsaren.energon.ui.attend.AttendanceRecordActivity;
import cn.obsaren.energon.ui.attend.QueryAttendActivity;
import cn.obsaren.energon.ui.user.AttendanceRuleActivity;
import cn.obsaren.energon.view.SelectionDialog;
import cn.obsaren.energon.view.SignTipDialog;

import com.amap.api.location.LocationManagerProxy;
import com.google.gson.JsonElement;
import com.lidroid.xutils.DbUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 18: signing in and out at the company's place, out-of-office signs and the records. */
public class AttendanceJobTest extends AppTestBase {

    /**
     * Used both as the faked location's address and as the address of inserted records. The record
     * calendar is expected to show exactly this text.
     */
    private static final String OFFICE = "上海市黄浦区人民大道201号";

    /**
     * Clears what the backend and the app's database (which outlives a test) keep of attendance,
     * so each test starts its day anew.
     */
    private static void clearAttendance(String userId) throws Exception {
        // The local tables are emptied entirely, for every user. The backend rows are removed only
        // for the given userId.
        DbUtils db = MyApplication.getInstance().getDbUtils();
        db.deleteAll(SignModel.class);
        db.deleteAll(OutAttendanceRecord.class);
        for (String table : new String[]{"attendance", "outAttendance"}) {
            com.google.gson.JsonArray rows = backend.table(table);
            // The loop walks backwards so that remove(i) never shifts a row that has not yet been
            // visited. Walking forwards over [A, B] with both matching would remove A at i=0, move
            // B to index 0, and then skip it at i=1.
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (userId.equals(rows.get(i).getAsJsonObject().get("UserId").getAsString())) {
                    rows.remove(i);
                }
            }
        }
    }

    /**
     * Counts the backend attendance rows of one user and one RecordType. The tests use 0 for
     * sign-in and 1 for sign-out.
     */
    private static int records(String userId, int type) {
        int n = 0;
        for (JsonElement e : backend.table("attendance")) {
            JsonObject r = e.getAsJsonObject();
            n += userId.equals(r.get("UserId").getAsString()) && r.get("RecordType").getAsInt() == type ? 1 : 0;
        }
        return n;
    }

    /** The record page of the month on show (the pager's middle page). */
    private static View currentMonthPage(AttendanceRecordActivity activity) {
        // Fragment arguments hold the month as 1–12, hence MONTH + 1. The method returns null
        // until the pager's fragments exist, so callers check for null inside waitFor.
        Calendar now = Calendar.getInstance();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("currentMonth") == now.get(Calendar.MONTH) + 1
                    && f.getArguments().getInt("currentYear") == now.get(Calendar.YEAR)) {
                return f.getView();
            }
        }
        return null;
    }

    /** Lets the screen's opening loads (records from the backend, then the local ones) finish. */
    private static void settle() {
        // The wait is bound to one second of wall time, not to a condition.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static String shown(View page, int id) {
        View v = page.findViewById(id);
        // A hidden view reads as "", so a status that is not shown never matches an expected text.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    @Test
    public void signInAndOutAtTheOfficeShowInTheRecordCalendar() throws Exception {
        AgendaJobTest.logIn("zhang@demo.example", "zhang123");
        clearAttendance("U1001");
        // Coordinates a few metres from the office, with OFFICE as the address the location
        // service reports.
        LocationManagerProxy.setLocation(31.2306, 121.4739, OFFICE);
        AttendanceActivity attend = launch(AttendanceActivity.class, new Intent());
        // The shown address proves the location fix reached the screen before signing.
        waitFor(() -> OFFICE.equals(((TextView) attend.findViewById(R.id.tv_signInAddress)).getText().toString()));
        settle();

        attend.findViewById(R.id.btn_signIn).performClick();
        Button signIn = attend.findViewById(R.id.btn_signIn);
        waitFor(() -> "已签到".equals(signIn.getText().toString()));
        // Signing in must open a SignTipDialog, and it must still be showing.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof SignTipDialog && tip.isShowing());
        assertEquals(1, records("U1001", 0));

        attend.findViewById(R.id.btn_signOut).performClick();
        Button signOut = attend.findViewById(R.id.btn_signOut);
        waitFor(() -> "已签退".equals(signOut.getText().toString()));
        // Once signed out, the work time line is filled in with its label.
        assertTrue(((TextView) attend.findViewById(R.id.tv_workTime)).getText().toString().startsWith("工作时间："));
        assertEquals(1, records("U1001", 1));

        attend.findViewById(R.id.tv_signRecord).performClick();
        AttendanceRecordActivity record = next(attend, AttendanceRecordActivity.class);
        assertNotNull(record);
        // Both addresses on the current month's record page must be the office's.
        waitFor(() -> currentMonthPage(record) != null && OFFICE.equals(shown(currentMonthPage(record), R.id.tv_signInAddress))
                && OFFICE.equals(shown(currentMonthPage(record), R.id.tv_signOutAddress)));
    }

    @Test
    public void signInAwayFromTheCompanysPlaceIsRefused() throws Exception {
        AgendaJobTest.logIn("zhang@demo.example", "zhang123");
        clearAttendance("U1001");
        // The latitude is 0.0064° north of the office's, about 0.0064 × 111 km ≈ 710 m away. The
        // longitude is the same within a few metres.
        LocationManagerProxy.setLocation(31.2370, 121.4737, "上海市黄浦区北京东路");
        AttendanceActivity attend = launch(AttendanceActivity.class, new Intent());
        waitFor(() -> "上海市黄浦区北京东路".equals(((TextView) attend.findViewById(R.id.tv_signInAddress)).getText().toString()));
        settle();
        attend.findViewById(R.id.btn_signIn).performClick();
        // String.valueOf turns a missing toast (null) into "null", so startsWith does not throw
        // while polling.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签到失败:不在考勤范围内"));
        assertEquals(0, records("U1001", 0));
        assertTrue(!"已签到".equals(((Button) attend.findViewById(R.id.btn_signIn)).getText().toString()));

        // The administrator widens the allowed range to 1000 m in the rule screen; the same place is then taken in.
        AgendaJobTest.logIn("service@demo.example", "service");
        AttendanceRuleActivity rule = launch(AttendanceRuleActivity.class, new Intent());
        rule.findViewById(R.id.line_rule_deviation).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.text3).performClick();
        // Choosing text3 in the popup is saved on the backend rule row of customer C1001 as
        // CoordinateErrorRange "3".
        waitFor(() -> "3".equals(backend.find("attendanceRules", "CustomerID", "C1001").get("CoordinateErrorRange").getAsString()));
        AgendaJobTest.logIn("zhang@demo.example", "zhang123");
        AttendanceActivity again = launch(AttendanceActivity.class, new Intent());
        waitFor(() -> "上海市黄浦区北京东路".equals(((TextView) again.findViewById(R.id.tv_signInAddress)).getText().toString()));
        settle();
        again.findViewById(R.id.btn_signIn).performClick();
        waitFor(() -> "已签到".equals(((Button) again.findViewById(R.id.btn_signIn)).getText().toString()));
        assertEquals(1, records("U1001", 0));
    }

    /**
     * Inserts a record straight into the backend table, bypassing the sign screen, with a time
     * such as "2024-05-06T10:05:00" and the office's place.
     */
    private static void addRecord(String userId, String time, int type) {
        JsonObject r = new JsonObject();
        r.addProperty("RecordId", backend.newId());
        r.addProperty("RecordTime", time);
        r.addProperty("RecordType", type);
        r.addProperty("Latitude", 31.2304);
        r.addProperty("Longitude", 121.4737);
        r.addProperty("Address", OFFICE);
        r.addProperty("CustomerId", "C1001");
        r.addProperty("UserId", userId);
        r.addProperty("IsValid", 0);
        backend.table("attendance").add(r);
    }

    @Test
    public void lateSignInAndEarlySignOutAreMarkedInTheRecordsAndTheQuery() throws Exception {
        AgendaJobTest.logIn("service@demo.example", "service");
        clearAttendance("U1000");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Records a sign-in at 10:05 and a sign-out at 16:40 today, which the screens are expected
        // to mark as late and early.
        addRecord("U1000", today + "T10:05:00", 0);
        addRecord("U1000", today + "T16:40:00", 1);

        // The "userId" extra makes the record screen show another user's records.
        AttendanceRecordActivity record = launch(AttendanceRecordActivity.class, new Intent().putExtra("userId", "U1000"));
        waitFor(() -> currentMonthPage(record) != null && "迟到".equals(shown(currentMonthPage(record), R.id.tv_signInStatus))
                && "早退".equals(shown(currentMonthPage(record), R.id.tv_signOutStatus)));
        assertEquals("10:05", shown(currentMonthPage(record), R.id.tv_signInTime));

        QueryAttendActivity query = launch(QueryAttendActivity.class, new Intent().putExtra("userId", "U1000"));
        waitFor(() -> "16:40".equals(((TextView) query.findViewById(R.id.tv_signOutTime)).getText().toString()));
        assertEquals("10:05", ((TextView) query.findViewById(R.id.tv_signInTime)).getText().toString());
        // 16:40 minus 10:05 is 6 h 35 min, which is 21,600,000 + 2,100,000 = 23,700,000 ms. The
        // expected text follows formatDuration's own output for that value.
        assertEquals("工作时间：" + com.talvevo.lib.util.DateUtil.formatDuration(6 * 3600000L + 35 * 60000L),
                ((TextView) query.findViewById(R.id.tv_work_time)).getText().toString());
    }

    @Test
    public void outOfOfficeSignListsInTheDaysRecords() throws Exception {
        AgendaJobTest.logIn("zhang@demo.example", "zhang123");
        clearAttendance("U1001");
        // "isOutside" switches the sign screen to the out-of-office form.
        AttendanceActivity attend = launch(AttendanceActivity.class, new Intent().putExtra("isOutside", true));
        settle();
        attend.findViewById(R.id.rl_outSignAddress).performClick();
        // Unlike peek, getNextStartedActivityForResult removes the request it returns.
        Intent pick = Shadows.shadowOf(attend).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(attend).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("PointItem", new PointItem("客户", "上海市徐汇区漕溪北路1号", 31.19, 121.43)));

        ((EditText) attend.findViewById(R.id.et_outSignRemark)).setText("拜访客户");
        attend.findViewById(R.id.btn_outSign).performClick();
        waitFor(attend::isFinishing);
        // The newest out-of-office row is taken to be the last one in the table.
        JsonObject stored = backend.table("outAttendance").get(backend.table("outAttendance").size() - 1).getAsJsonObject();
        assertEquals("拜访客户", stored.get("Reason").getAsString());
        assertEquals("上海市徐汇区漕溪北路1号", stored.get("Address").getAsString());

        // After finishing, the sign screen has started the record screen, and the day's
        // out-of-office list must show the remark.
        AttendanceRecordActivity record = next(attend, AttendanceRecordActivity.class);
        waitFor(() -> currentMonthPage(record) != null
                && AgendaJobTest.rowOf((ListView) currentMonthPage(record).findViewById(R.id.lv_outSignInfo), "拜访客户") >= 0);

        // The record screen's sync service brings the backend's out-of-office records back into
        // a local store that has lost them.
        MyApplication.getInstance().getDbUtils().deleteAll(OutAttendanceRecord.class);
        AgendaReminderJobTest.runStartedServices();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor(() -> {
            java.util.List<OutAttendanceRecord> local = EnergonDao.getInstance().findOutAttendance(today, "U1001");
            // Recovery counts only when the local store holds exactly one record for today and its
            // reason is the remark.
            return local != null && local.size() == 1 && "拜访客户".equals(local.get(0).getReason());
        });
    }

    @Test
    public void outOfOfficeSignWithoutRemarkIsRefused() throws Exception {
        AgendaJobTest.logIn("zhang@demo.example", "zhang123");
        AttendanceActivity attend = launch(AttendanceActivity.class, new Intent().putExtra("isOutside", true));
        attend.findViewById(R.id.rl_outSignAddress).performClick();
        Intent pick = Shadows.shadowOf(attend).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(attend).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("PointItem", new PointItem("客户", "上海市徐汇区漕溪北路1号", 31.19, 121.43)));
        // No remark was typed, so the refusal toast is read synchronously with no wait.
        attend.findViewById(R.id.btn_outSign).performClick();
        assertEquals("请输入备注信息", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the out-of-office grid's add icon and chooses 拍照 (0) or 从相册选取 (1); the result comes back as given. */
    private static void addImage(AttendanceActivity attend, int choice, Intent result) {
        GridView grid = (GridView) attend.findViewById(R.id.gv_outSignImages);
        // The add icon is the last cell of the grid. The cell is built fresh by getView before its
        // image is clicked.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.iv_customer_image).performClick();
        ((SelectionDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        // Taking, not peeking, the request means each call answers only the request that its own
        // choice opened.
        Intent asked = Shadows.shadowOf(attend).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(attend).receiveResult(asked, Activity.RESULT_OK, result);
    }

    @Test
    public void aCameraPhotoOutlastsLaterGalleryPicksEvenAnEmptyOne() throws Exception {
        AgendaJobTest.logIn("zhang@demo.example", "zhang123");
        AttendanceActivity attend = launch(AttendanceActivity.class, new Intent().putExtra("isOutside", true));
        // the camera request's file uri then goes out as it is: there is no media store to scan it into
        attend.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        // The camera request is answered with no data.
        addImage(attend, 0, null);
        addImage(attend, 1, new Intent().putExtra("all_path", new String[]{"/sdcard/DCIM/a.jpg"}));
        addImage(attend, 1, new Intent().putExtra("all_path", new String[0]));

        ShareImageAdapter images = (ShareImageAdapter) ((GridView) attend.findViewById(R.id.gv_outSignImages)).getAdapter();
        // After the empty gallery pick, only the camera photo and the add icon remain. The earlier
        // gallery image is gone while the camera photo keeps its first place.
        assertEquals(2, images.getCount());
        assertTrue(images.getImage(0).isTakePhoto);
        assertTrue(images.getImage(1).isAddIcon);
    }
}
