package cn.obsaren.energon.attend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.agenda.AgendaJobTest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.model.SignModel;
import cn.obsaren.energon.model.attend.OutAttendanceRecord;
import cn.obsaren.energon.ui.attend.AttendanceActivity;
import cn.obsaren.energon.ui.attend.AttendanceRecordActivity;
import cn.obsaren.energon.ui.attend.QueryAttendActivity;
import cn.obsaren.energon.view.SignTipDialog;

import com.amap.api.location.LocationManagerProxy;
import com.google.gson.JsonElement;
import com.lidroid.xutils.DbUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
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

    private static final String OFFICE = "上海市黄浦区人民大道201号";

    /**
     * Clears what the backend and the app's database (which outlives a test) keep of attendance,
     * so each test starts its day anew.
     */
    private static void clearAttendance(String userId) throws Exception {
        DbUtils db = MyApplication.getInstance().getDbUtils();
        db.deleteAll(SignModel.class);
        db.deleteAll(OutAttendanceRecord.class);
        for (String table : new String[]{"attendance", "outAttendance"}) {
            com.google.gson.JsonArray rows = backend.table(table);
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (userId.equals(rows.get(i).getAsJsonObject().get("UserId").getAsString())) {
                    rows.remove(i);
                }
            }
        }
    }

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
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static String shown(View page, int id) {
        View v = page.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    @Test
    public void signInAndOutAtTheOfficeShowInTheRecordCalendar() throws Exception {
        AgendaJobTest.logIn("zhang@demo.example", "zhang123");
        clearAttendance("U1001");
        LocationManagerProxy.setLocation(31.2306, 121.4739, OFFICE);
        AttendanceActivity attend = launch(AttendanceActivity.class, new Intent());
        waitFor(() -> OFFICE.equals(((TextView) attend.findViewById(R.id.tv_signInAddress)).getText().toString()));
        settle();

        attend.findViewById(R.id.btn_signIn).performClick();
        Button signIn = attend.findViewById(R.id.btn_signIn);
        waitFor(() -> "已签到".equals(signIn.getText().toString()));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof SignTipDialog && tip.isShowing());
        assertEquals(1, records("U1001", 0));

        attend.findViewById(R.id.btn_signOut).performClick();
        Button signOut = attend.findViewById(R.id.btn_signOut);
        waitFor(() -> "已签退".equals(signOut.getText().toString()));
        assertTrue(((TextView) attend.findViewById(R.id.tv_workTime)).getText().toString().startsWith("工作时间："));
        assertEquals(1, records("U1001", 1));

        attend.findViewById(R.id.tv_signRecord).performClick();
        AttendanceRecordActivity record = next(attend, AttendanceRecordActivity.class);
        assertNotNull(record);
        waitFor(() -> currentMonthPage(record) != null && OFFICE.equals(shown(currentMonthPage(record), R.id.tv_signInAddress))
                && OFFICE.equals(shown(currentMonthPage(record), R.id.tv_signOutAddress)));
    }

    @Test
    public void signInAwayFromTheCompanysPlaceIsRefused() throws Exception {
        AgendaJobTest.logIn("zhang@demo.example", "zhang123");
        clearAttendance("U1001");
        LocationManagerProxy.setLocation(31.2370, 121.4737, "上海市黄浦区北京东路");
        AttendanceActivity attend = launch(AttendanceActivity.class, new Intent());
        waitFor(() -> "上海市黄浦区北京东路".equals(((TextView) attend.findViewById(R.id.tv_signInAddress)).getText().toString()));
        settle();
        attend.findViewById(R.id.btn_signIn).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签到失败:不在考勤范围内"));
        assertEquals(0, records("U1001", 0));
        assertTrue(!"已签到".equals(((Button) attend.findViewById(R.id.btn_signIn)).getText().toString()));

        // A wider allowed range (1000 m) takes the same place in.
        backend.find("attendanceRules", "CustomerID", "C1001").addProperty("CoordinateErrorRange", "3");
        try {
            attend.findViewById(R.id.btn_signIn).performClick();
            waitFor(() -> "已签到".equals(((Button) attend.findViewById(R.id.btn_signIn)).getText().toString()));
            assertEquals(1, records("U1001", 0));
        } finally {
            backend.find("attendanceRules", "CustomerID", "C1001").addProperty("CoordinateErrorRange", "1");
        }
    }
}
