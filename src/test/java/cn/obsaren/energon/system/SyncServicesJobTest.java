/*
 * Seeds backend tables with rows, logs in, then drives the app's sync services and reads the
 * results from the local DbUtils database. Robolectric only records service starts, so
 * runStartedService takes the last started intent, resolves it through the package manager, and
 * builds, creates and starts that service. Every sync and every notice delivery goes through it.
 * sync() joins a tap on a DataMaintenanceActivity entry, that run and a wait for the toast. System
 * notices are built as CMD EMMessages, handed to EMChatManager, and checked in the sys_notice
 * conversation and EnergonDao's unread ids.
 */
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
import com.google.gson.JsonParser;
import com.talvevo.lib.util.JsonUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer.Fail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 42: the sync services, started by their intents, fetch from the backend and store locally;
 * a system notice handed in by the chat SDK is saved to its chat.
 */
public class SyncServicesJobTest extends UserJobTestBase {

    @Test
    public void dataMaintenanceSyncsStoreWhatTheBackendHolds() throws Exception {
        // A leave application by U1002 with U1001 as reviewer. After sync it is stored as
        // submitted to the logged-in user U1001, and its Reason becomes the description.
        add("applications", "{Type:1,ApplicationId:'A9001',Proposer:'U1002',ProposeDate:'2026-12-01T09:00:00',AuditResult:0,"
                + "IsDelete:0,LastUpdateTime:'2026-12-01T09:00:00',ReviewerList:[{UserId:'U1001',AuditorType:1}],"
                + "VacationType:1,TotalHours:8,Reason:'年假'}");
        // Reviewer U1001 makes the stored worklog need review (1), and Post_time is stored as
        // "2026-12-02 09:30:00", not "2026-12-02T09:30:00".
        add("worklogs", "{Worklog_id:'W9001',Worklog_content:'联调推送',Author:'U1002',Reviewer:'U1001',"
                + "Post_time:'2026-12-02T09:30:00',LastUpdateTime:'2026-12-02T09:30:00',Worklog_type:1,IsDelete:0}");
        add("agendas", "{AgendaId:'G9001',AgendaTitle:'季度评审',CreateBy:'U1001',Owner:'U1001',StartTime:'2026-12-20 09:00:00',"
                + "EndTime:'2026-12-20 10:00:00',LastUpdateTime:'2026-12-03 08:00:00',IsDelete:0}");
        // Two customers differ only in IsDelete. The one marked 1 must not be stored, which the
        // assertNull after the CRM sync checks.
        add("crmCustomers", "{CrmCustomerId:'K9001',CompanyID:'C1001',CustomerName:'北方电力',IsDelete:0,LastUpdateTime:'2026-12-03 08:00:00'}");
        add("crmCustomers", "{CrmCustomerId:'K9002',CompanyID:'C1001',CustomerName:'已删客户',IsDelete:1,LastUpdateTime:'2026-12-03 08:00:00'}");
        // The KPI carries a nested item list, which must be stored and read back with the KPI.
        add("kpis", "{KpiId:'P9001',KpiType:1,TimeTag:'2026-12',Owner:'U1001',LastUpdateTime:'2026-12-03 08:00:00',"
                + "KpiItemList:[{KpiItemId:'I1',Name:'回款',Unit:'万',Planned:10,KpiId:'P9001'}]}");

        logIn("zhang@demo.example", "zhang123");
        // The screen is launched only after login, so its sync entries run for U1001.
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

        // customers, opportunities, then contacts: the tip shows the last
        sync(data, R.id.tv_synchronizeCrmData, "CRM联系人数据已同步");
        assertEquals("北方电力", db.findById(CrmCustomerRecord.class, "K9001").getName());
        // K9002 came from the backend with IsDelete 1, so no local row may exist for it.
        assertNull(db.findById(CrmCustomerRecord.class, "K9002"));

        sync(data, R.id.tv_synchronizeKpi, "KPI数据已同步");
        Kpi kpi = db.findById(Kpi.class, "P9001");
        assertEquals("回款", kpi.getKpiItemList().get(0).getName());
    }

    @Test
    public void attendanceSyncStoresTheCompanysOutRecords() throws Exception {
        // Both records belong to U1001. R9001 has CustomerId C1001 and must be stored; R9002 has
        // C9999 and must not be.
        add("outAttendance", "{RecordID:'R9001',UserId:'U1001',CustomerId:'C1001',Address:'北方电力',RecordTime:'2026-12-04T09:00:00',"
                + "BeginTime:'2026-12-04T09:00:00',EndTime:'2026-12-04T11:00:00'}");
        add("outAttendance", "{RecordID:'R9002',UserId:'U1001',CustomerId:'C9999',Address:'别家公司',RecordTime:'2026-12-04T13:00:00',"
                + "BeginTime:'2026-12-04T13:00:00',EndTime:'2026-12-04T14:00:00'}");
        logIn("zhang@demo.example", "zhang123");
        Application app = RuntimeEnvironment.getApplication();
        // The service is found by its intent action within this package; the userid extra names
        // the user to sync.
        Intent intent = new Intent("cn.obsaren.energon.syncAttend").setPackage(app.getPackageName());
        intent.putExtra("userid", "U1001");
        app.startService(intent);

        runStartedService();
        DbUtils db = MyApplication.getInstance().getDbUtils();
        waitFor(() -> find(db, "R9001") != null);
        // The stored date is the day part of RecordTime: "2026-12-04T09:00:00" gives "2026-12-04".
        assertEquals("2026-12-04", find(db, "R9001").getDate());
        assertNull(find(db, "R9002"));
        // the next sync asks from the server's time of this one
        waitFor(() -> String.valueOf(PrefsUtil2.getValue(app, "lastSyncOutAttendanceTime", ""))
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aRefusedSyncStoresNothingAndKeepsTheCursor() throws Exception {
        // The backend's SynchronizeKpi handler records that it was called and answers with a Fail.
        // The array holder lets the lambda set the flag.
        boolean[] asked = new boolean[1];
        backend.on("KPIHandler", "SynchronizeKpi", r -> {
            asked[0] = true;
            throw new Fail("无权查看");
        });
        logIn("zhang@demo.example", "zhang123");
        DataMaintenanceActivity data = launch(DataMaintenanceActivity.class, null);
        data.findViewById(R.id.tv_synchronizeKpi).performClick();
        Service service = runStartedService();
        waitFor(() -> asked[0]);
        // The wait proves only that the request arrived. The short sleep leaves time for the
        // refused answer to be handled before checking that nothing was stored.
        Thread.sleep(300);
        assertTrue(MyApplication.getInstance().getDbUtils().findAll(Kpi.class).isEmpty());
        // The cursor key is the user id followed by lastSyncKpiTime. Its default equals the epoch
        // string, so this passes when the key is unset or still at the epoch, and fails only if it
        // moved.
        assertEquals("1970-01-01 00:00:00", PrefsUtil2.getValue(service, "U1001lastSyncKpiTime", "1970-01-01 00:00:00"));
    }

    @Test
    public void aSystemNoticeGoesToItsChatAndCountsUnread() throws Exception {
        logIn("zhang@demo.example", "zhang123");
        // The saved text has the recipient's name replaced: "李娜请张伟审批请假申请" is stored as
        // "李娜请您审批请假申请". The unread ids for kind 0 are a comma-terminated list, here "A9002,".
        deliver(notice(NotificationType.SUBMIT_APPLICATION, "A9002", "李娜请张伟审批请假申请"));
        EMMessage saved = EMChatManager.getInstance().getConversation("sys_notice").getLastMessage();
        assertEquals("李娜请您审批请假申请", ((TextMessageBody) saved.getBody()).getMessage());
        assertEquals("A9002,", EnergonDao.getInstance().getUnreadMessageIds(0));
    }

    @Test
    public void anAgendaRemovalNoticeDropsTheAgendaAndItsUnreadMark() throws Exception {
        logIn("zhang@demo.example", "zhang123");
        // The agenda is saved locally first, so the later removal notice has a row to delete.
        EnergonDao.getInstance().saveAgenda(JsonUtil.parseObject("{AgendaId:'G9002',AgendaTitle:'季度评审',CreateBy:'U1002',"
                + "Owner:'U1002',StartTime:'2026-12-20 09:00:00',EndTime:'2026-12-20 10:00:00',LastUpdateTime:'2026-12-03 08:00:00'}",
                AgendaInfo.class));
        deliver(notice(NotificationType.CREATE_AGENDA, "G9002", "李娜邀请张伟参加季度评审"));
        assertEquals("G9002,", EnergonDao.getInstance().getUnreadMessageIds(2));
        assertNotNull(MyApplication.getInstance().getDbUtils().findById(AgendaInfo.class, "G9002"));

        // Removal clears the unread mark under kind 2 and deletes the agenda, while the chat keeps
        // the removal text as its last message.
        deliver(notice(NotificationType.REMOVE_AGENDA, "G9002", "季度评审已取消"));
        assertEquals("", EnergonDao.getInstance().getUnreadMessageIds(2));
        assertNull(MyApplication.getInstance().getDbUtils().findById(AgendaInfo.class, "G9002"));
        assertEquals("季度评审已取消", ((TextMessageBody) EMChatManager.getInstance().getConversation("sys_notice")
                .getLastMessage().getBody()).getMessage());
    }

    /** A system notice as the server sends it: a command message with the notice in its attributes. */
    private static EMMessage notice(NotificationType type, String objectId, String content) {
        // A CMD message with the action SystemNotification from admin. Its attributes carry the
        // notice type's name, the object id, the text, C1001, and sys_notice, the conversation
        // name the tests read.
        EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        notice.addBody(new CmdMessageBody("SystemNotification"));
        notice.setFrom("admin");
        notice.setAttribute("ActionType", type.toString());
        notice.setAttribute("ActionObject", objectId);
        notice.setAttribute("Content", content);
        notice.setAttribute("CurrentCustomerID", "C1001");
        notice.setAttribute("NotificationSource", "sys_notice");
        return notice;
    }

    /** Hands the notice to the chat SDK and runs the service the app passes it to. */
    private static void deliver(EMMessage notice) {
        // Idling the main looper lets the app's message listener start its service;
        // runStartedService then runs that service synchronously.
        EMChatManager.getInstance().receiveMessage(notice);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
    }

    /** Taps a sync entry, runs the service it started and waits for the screen's (last) tip. */
    private static void sync(DataMaintenanceActivity data, int entry, String tip) {
        // The toast is awaited after the service runs; for multi-step syncs only the last tip
        // counts.
        data.findViewById(entry).performClick();
        runStartedService();
        waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the service the app started last, found through the manifest as the system finds it. */
    @SuppressWarnings("unchecked")
    private static Service runStartedService() {
        // Drains the queue of started services and keeps the last one, so earlier starts, e.g.
        // from login, are discarded and never run.
        Intent intent = null;
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            intent = next;
        }
        assertNotNull("no service started", intent);
        // Fails the test when no manifest entry matches the intent; otherwise the service class is
        // loaded by the name in serviceInfo.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertNotNull("not in the manifest: " + intent, info);
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            // startCommand gets flags 0 and start id 1. The service is returned so a caller can
            // use it as a Context, as the refused-sync test does to read prefs.
            return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static OutAttendanceRecord find(DbUtils db, String recordId) {
        try {
            // Looks up by RecordID and answers null when no row matches; any database exception
            // fails the test as an AssertionError.
            return db.findFirst(Selector.from(OutAttendanceRecord.class).where("RecordID", "=", recordId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void add(String table, String row) {
        // Gson's parseString reads leniently, so rows can be written with single quotes and
        // unquoted names.
        backend.table(table).add(JsonParser.parseString(row));
    }
}
