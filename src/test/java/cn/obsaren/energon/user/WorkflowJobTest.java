/*
 * Checks the My work list that opens from MySelfActivity. Data is first created directly through
 * the app's request classes as the logged-in user. The list is then polled until items of each
 * expected type appear, and tapping them must open the matching detail screen showing the created
 * text. position finds the first item of a type and click taps it, so both depend on what the list
 * holds at that moment. The first test puts nanoTime into its texts, so the detail checks match
 * only this run's items.
 */
package cn.obsaren.energon.user;

import android.content.Intent;
import android.widget.ListView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ApplicationApi;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.api.WorklogRequest;
import cn.obsaren.energon.application.OfficeTestBase;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.DetailCrmContact;
import cn.obsaren.energon.model.WorkFlow;
import cn.obsaren.energon.model.worklog.WorklogBase;
import cn.obsaren.energon.ui.application.OtherApplicationDetailActivity;
import cn.obsaren.energon.ui.crm.DetailContactActivity;
import cn.obsaren.energon.ui.crm.DetailOpportinutyActivity;
import cn.obsaren.energon.ui.projectmanage.MilestoneDetailActivity;
import cn.obsaren.energon.ui.user.MySelfActivity;
import cn.obsaren.energon.ui.user.WorkflowActivity;
import cn.obsaren.energon.ui.worklog.WorklogDetailActivity;

import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 20: the user's work, from the Me screen, each item opening its own detail. */
public class WorkflowJobTest extends OfficeTestBase {

    @Test
    public void myWorkListsALogAndAnApplicationThatOpenTheirDetails() {
        login("zhang@demo.example", "zhang123");
        String content = "周报 " + System.nanoTime();
        String reason = "年假 " + System.nanoTime();
        WorklogBase log = new WorklogBase();
        log.setAuthor("U1001");
        log.setReviewer("U1000");
        log.setContent(content);
        log.setWorklogType(1);
        // Request methods return the response body as text, and success is read from its IsSuccess
        // field.
        assertTrue(WorklogRequest.getInstance().addWorklog(log).contains("\"IsSuccess\":true"));
        Contact superior = MyApplication.getInstance().findContact("U1000");
        // Files a vacation request whose approver list holds only U1000, looked up from the app's
        // contacts.
        assertTrue(ApplicationApi.getInstance().addVacation("U1001", "2026-12-21 09:00", "2026-12-22 18:00", reason, 16,
                1, Collections.singletonList(superior), new ArrayList<Contact>(), null).contains("\"IsSuccess\":true"));
        // A contact of 北方机械厂, a customer that 客服小王 owns, does not make the customer the user's.
        DetailCrmContact vip = new DetailCrmContact();
        vip.setName("联系人 " + System.nanoTime());
        // Saving a contact under CC1 must add a CONTACT item to the list but, as checked below, no
        // CUSTOMER item.
        vip.setCustomerId("CC1");
        assertTrue(CrmRequests.getInstance().saveContact(vip, false).contains("\"IsSuccess\":true"));

        WorkflowActivity work = openMyWork();
        ListView list = ((PullToRefreshListView) work.findViewById(R.id.listView)).getRefreshableView();
        // Waits until all three kinds have loaded, since the list fills later.
        waitFor(() -> position(list, WorkFlow.WorkFlowType.WORK_LOG) >= 0
                && position(list, WorkFlow.WorkFlowType.APPLICATION_VACATION) >= 0
                && position(list, WorkFlow.WorkFlowType.CONTACT) >= 0);
        assertEquals(-1, position(list, WorkFlow.WorkFlowType.CUSTOMER));

        click(list, WorkFlow.WorkFlowType.WORK_LOG);
        WorklogDetailActivity logDetail = next(work, WorklogDetailActivity.class);
        assertNotNull(logDetail);
        waitFor(() -> screenText(logDetail).contains(content));

        click(list, WorkFlow.WorkFlowType.APPLICATION_VACATION);
        // peek leaves the started intent queued, so next on the following line can still take it.
        Intent opened = org.robolectric.Shadows.shadowOf(work).peekNextStartedActivity();
        // The intent must carry applicationType 1; 0 is only the value read when the extra is
        // absent.
        assertEquals(1, opened.getIntExtra("applicationType", 0));
        OtherApplicationDetailActivity applicationDetail = next(work, OtherApplicationDetailActivity.class);
        assertNotNull(applicationDetail);
        waitFor(() -> screenText(applicationDetail).contains(reason));
    }

    @Test
    public void myOpportunityContactAndSubtaskOpenTheirDetails() {
        // The service account's opportunity, contact and subtask already exist in the backend, so
        // nothing is created here.
        login("service@demo.example", "service");
        WorkflowActivity work = openMyWork();
        ListView list = ((PullToRefreshListView) work.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> position(list, WorkFlow.WorkFlowType.CHANCE) >= 0 && position(list, WorkFlow.WorkFlowType.CONTACT) >= 0
                && position(list, WorkFlow.WorkFlowType.TASK) >= 0);

        click(list, WorkFlow.WorkFlowType.CHANCE);
        DetailOpportinutyActivity chance = next(work, DetailOpportinutyActivity.class);
        assertNotNull(chance);
        waitFor(() -> screenText(chance).contains("北方机械厂协同办公"));

        click(list, WorkFlow.WorkFlowType.CONTACT);
        DetailContactActivity contact = next(work, DetailContactActivity.class);
        assertNotNull(contact);
        waitFor(() -> screenText(contact).contains("13900000001"));

        click(list, WorkFlow.WorkFlowType.TASK);
        MilestoneDetailActivity task = next(work, MilestoneDetailActivity.class);
        assertNotNull(task);
        waitFor(() -> screenText(task).contains("整理需求文档"));
    }

    /** My work, from the Me screen. */
    private static WorkflowActivity openMyWork() {
        // MySelfActivity is launched directly with the current user's info, not through the Me
        // tab.
        MySelfActivity me = launch(MySelfActivity.class,
                new Intent().putExtra("userInfo", MyApplication.getInstance().getUserInfo()));
        me.findViewById(R.id.self_workflow_layout).performClick();
        WorkflowActivity work = next(me, WorkflowActivity.class);
        assertNotNull(work);
        return work;
    }

    /** The newest item of the given kind. */
    private static int position(ListView list, WorkFlow.WorkFlowType type) {
        // Gives the first matching position, header or footer rows included, or -1 when there is
        // none; rows that are not WorkFlow items are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof WorkFlow && ((WorkFlow) item).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    private static void click(ListView list, WorkFlow.WorkFlowType type) {
        int i = position(list, type);
        // Passes no row view; the click listener gets only the position and id.
        list.performItemClick(null, i, list.getItemIdAtPosition(i));
    }
}
