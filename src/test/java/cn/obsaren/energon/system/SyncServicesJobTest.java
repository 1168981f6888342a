package cn.obsaren.energon.system;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.NotificationType;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.attend.OutAttendanceRecord;
import cn.obsaren.energon.model.crm.CrmCustomerRecord;
import cn.obsaren.energon.model.performance.Kpi;
import cn.obsaren.energon.model.worklog.WorklogRecord;
import cn.obsaren.energon.ui.user.DataMaintenanceActivity;
import cn.obsaren.energon.user.UserJobTestBase;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import standin.BackendServer;
import standin.BackendServer.Fail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 42: the sync services, started by their intents, fetch from the backend and store locally;
 * a system notice handed in by the chat SDK is saved to its chat.
 * The backend actions they call belong to other areas; each test answers them itself.
 */
public class SyncServicesJobTest extends UserJobTestBase {

    private final Map<String, BackendServer.Action> replaced = new HashMap<>();

    @After
    public void restoreActions() throws Exception {
        Map<String, BackendServer.Action> actions = actions();
        for (Map.Entry<String, BackendServer.Action> e : replaced.entrySet()) {
            if (e.getValue() == null) {
                actions.remove(e.getKey());
            } else {
                actions.put(e.getKey(), e.getValue());
            }
        }
    }

    @Test
    public void dataMaintenanceSyncsStoreWhatTheBackendHolds() throws Exception {
        answer("ApplicationHandler", "CommonSync", "{VacationList:[{ApplicationId:'A9001',Proposer:'U1002',"
                + "ProposeDate:'2026-12-01T09:00:00',AuditResult:0,IsDelete:0,LastUpdateTime:'2026-12-01T09:00:00',"
                + "ReviewerList:[{UserId:'U1001',AuditorType:1}],VacationType:1,TotalHours:8,Reason:'年假'}]}", "UserId");
        answer("WorklogHandler", "LoadWorklog", "{pQueryWorkLogRecord:{TotalWorklog:1,TimeStamp:'2026-12-02T10:00:00.123',"
                + "WorklogList:[{Worklog_id:'W9001',Worklog_content:'联调推送',Author:'U1002',Reviewer:'U1001',"
                + "Post_time:'2026-12-02T09:30:00',Worklog_type:1,IsDelete:0}]}}", "UserID");
        answer("AgendaHandler", "QueryAgendaByPage", "{AgendaList:{TotalAgenda:1,AgendaList:[{AgendaId:'G9001',"
                + "AgendaTitle:'季度评审',CreateBy:'U1001',Owner:'U1001',StartTime:'2026-12-20 09:00:00',"
                + "EndTime:'2026-12-20 10:00:00',LastUpdateTime:'2026-12-03 08:00:00',IsDelete:0}]}}", "UserID");
        answer("MobileCrmHandler", "LoadCrmData", "{CrmCustomerViewList:[{CrmCustomerId:'K9001',CustomerName:'北方电力',"
                + "IsDelete:0},{CrmCustomerId:'K9002',CustomerName:'已删客户',IsDelete:1}]}", "UserID");
        answer("KPIHandler", "SynchronizeKpi", "{KPIList:[{KpiId:'P9001',KpiType:1,TimeTag:'2026-12',Owner:'U1001',"
                + "KpiItemList:[{KpiItemId:'I1',Name:'回款',Unit:'万',Planned:10,KpiId:'P9001'}]}]}", "UserID");

        logIn("zhang@demo.example", "zhang123");
        DataMaintenanceActivity data = launch(DataMaintenanceActivity.class, null);
        DbUtils db = MyApplication.getInstance().getDbUtils();

        sync(data, R.id.tv_synchronizeApplication, "审批数据已同步");
        ApplicationDao application = db.findById(ApplicationDao.class, "A9001");
        assertEquals("年假", application.getDescription());
        assertTrue(application.isSubmitToMe());

        sync(data, R.id.tv_synchronizeWorkLog, "工作日志已同步");
        WorklogRecord worklog = db.findById(WorklogRecord.class, "W9001");
        assertEquals("2026-12-02 09:30:00", worklog.getPost_time());
        assertEquals(1, worklog.getNeedReview());

        sync(data, R.id.tv_synchronizeAgenda, "日程记录已同步");
        assertEquals("季度评审", db.findById(AgendaInfo.class, "G9001").getAgendaTitle());

        sync(data, R.id.tv_synchronizeCrmData, "CRM客户数据已同步");
        assertEquals("北方电力", db.findById(CrmCustomerRecord.class, "K9001").getName());
        assertNull(db.findById(CrmCustomerRecord.class, "K9002"));

        sync(data, R.id.tv_synchronizeKpi, "KPI数据已同步");
        Kpi kpi = db.findById(Kpi.class, "P9001");
        assertEquals("回款", kpi.getKpiItemList().get(0).getName());
    }

    @Test
    public void attendanceSyncStoresTheCompanysOutRecords() throws Exception {
        answer("AttendanceHandler", "QueryOutAttendanceByPage", "{OutAttendanceRecordList:{TotalRecord:2,"
                + "ServerTime:'2026-12-04T18:00:00.5',OutRecordList:["
                + "{RecordID:'R9001',UserId:'U1001',CustomerId:'C1001',Address:'北方电力',BeginTime:'2026-12-04T09:00:00',EndTime:'2026-12-04T11:00:00'},"
                + "{RecordID:'R9002',UserId:'U1001',CustomerId:'C9999',Address:'别家公司',BeginTime:'2026-12-04T13:00:00',EndTime:'2026-12-04T14:00:00'}]}}",
                "UserId");
        logIn("zhang@demo.example", "zhang123");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).clearStartedServices();
        Intent intent = new Intent("cn.obsaren.energon.syncAttend").setPackage(app.getPackageName());
        intent.putExtra("userid", "U1001");
        app.startService(intent);

        runStartedService();
        DbUtils db = MyApplication.getInstance().getDbUtils();
        waitFor(() -> find(db, "R9001") != null);
        assertEquals("2026-12-04", find(db, "R9001").getDate());
        assertNull(find(db, "R9002"));
        waitFor(() -> "2026-12-04 18:00:00".equals(PrefsUtil2.getValue(app, "lastSyncOutAttendanceTime", "")));
    }

    @Test
    public void aRefusedSyncStoresNothingAndKeepsTheCursor() throws Exception {
        boolean[] asked = new boolean[1];
        on("KPIHandler", "SynchronizeKpi", r -> {
            asked[0] = true;
            throw new Fail("无权查看");
        });
        logIn("zhang@demo.example", "zhang123");
        DataMaintenanceActivity data = launch(DataMaintenanceActivity.class, null);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        data.findViewById(R.id.tv_synchronizeKpi).performClick();
        Service service = runStartedService();
        waitFor(() -> asked[0]);
        Thread.sleep(300);
        assertTrue(MyApplication.getInstance().getDbUtils().findAll(Kpi.class).isEmpty());
        assertEquals("1970-01-01 00:00:00", PrefsUtil2.getValue(service, "U1001lastSyncKpiTime", "1970-01-01 00:00:00"));
    }

    @Test
    public void aSystemNoticeGoesToItsChatAndCountsUnread() throws Exception {
        logIn("zhang@demo.example", "zhang123");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        notice.addBody(new CmdMessageBody("SystemNotification"));
        notice.setFrom("admin");
        notice.setAttribute("ActionType", NotificationType.SUBMIT_APPLICATION.toString());
        notice.setAttribute("ActionObject", "A9002");
        notice.setAttribute("Content", "李娜请张伟审批请假申请");
        notice.setAttribute("CurrentCustomerID", "C1001");
        notice.setAttribute("NotificationSource", "sys_notice");
        EMChatManager.getInstance().receiveMessage(notice);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        runStartedService();
        EMMessage saved = EMChatManager.getInstance().getConversation("sys_notice").getLastMessage();
        assertEquals("李娜请您审批请假申请", ((TextMessageBody) saved.getBody()).getMessage());
        assertEquals("A9002,", EnergonDao.getInstance().getUnreadMessageIds(0));
    }

    /** Taps a sync entry, runs the service it started and waits for the screen's tip. */
    private static void sync(DataMaintenanceActivity data, int entry, String tip) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        data.findViewById(entry).performClick();
        runStartedService();
        waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the service the app started last, found through the manifest as the system finds it. */
    @SuppressWarnings("unchecked")
    private static Service runStartedService() {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertNotNull("not in the manifest: " + intent, info);
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static OutAttendanceRecord find(DbUtils db, String recordId) {
        try {
            return db.findFirst(Selector.from(OutAttendanceRecord.class).where("RecordID", "=", recordId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the action with data for the logged-in user only (the user key is the one its request sends). */
    private void answer(String handler, String action, String data, String userKey) throws Exception {
        JsonObject answer = JsonParser.parseString(data).getAsJsonObject();
        on(handler, action, r -> {
            if (!"U1001".equals(r.str(userKey))) {
                throw new Fail("用户不存在");
            }
            return answer;
        });
    }

    private void on(String handler, String action, BackendServer.Action a) throws Exception {
        String key = handler + "." + action;
        if (!replaced.containsKey(key)) {
            replaced.put(key, actions().get(key));
        }
        backend.on(handler, action, a);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BackendServer.Action> actions() throws Exception {
        Field field = BackendServer.class.getDeclaredField("actions");
        field.setAccessible(true);
        return (Map<String, BackendServer.Action>) field.get(backend);
    }
}
