/*
 * Exercises applications against the test backend, covering the add dialog, each form type, the
 * stored record, the list row and the reviewer's decision. startCreating opens the form for a type
 * from 1 to 7. stored and storedItem find what the backend saved by its unique reason, and listed
 * and open find a row in the list adapter by that reason. syncedList waits after a login switch
 * until SyncApplicationService has brought a given application into the list. Tests that switch
 * users depend on order: the proposer creates first, then the superior logs in and syncs. A detail
 * screen opened before a switch is still used after it.
 */
package cn.obsaren.energon.application;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import cn.obsaren.energon.R;
import cn.obsaren.energon.crm.CrmJobTest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.serv.SyncApplicationService;
import cn.obsaren.energon.ui.application.ApplicationDetailActivity;
import cn.obsaren.energon.ui.application.ApplicationListActivity;
import cn.obsaren.energon.ui.application.CreateApplicationActivity;
import cn.obsaren.energon.ui.crm.OptionActivity;
import cn.obsaren.energon.view.SelectionDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 17: applications, from the list's add button to the reviewer's decision. */
public class ApplicationJobTest extends OfficeTestBase {

    @Test
    public void otherApplicationIsCreatedListedAndApprovedByTheSuperior() {
        login("zhang@demo.example", "zhang123");
        ApplicationListActivity list = launch(ApplicationListActivity.class, null);
        // Reasons carry a nanoTime suffix because stored, storedItem and listed match on the
        // reason alone.
        String reason = "采购显示器 " + System.nanoTime();
        // Type 7 opens the other form.
        CreateApplicationActivity create = startCreating(list, 7);
        // The superior (客服小王) is the approver by default.
        assertTrue(screenText(create).contains("客服小王"));
        ((EditText) create.findViewById(R.id.et_reason)).setText(reason);
        create.findViewById(R.id.tv_submit).performClick();
        waitFor(create::isFinishing);
        JsonObject stored = stored(reason);
        // The proposer saved is the logged-in user's id.
        assertEquals("U1001", stored.get("Proposer").getAsString());
        answer(list, null);
        waitFor(() -> listed(list, reason) != null);
        // State 0 is the pending state, before any decision.
        assertEquals(0, listed(list, reason).getState());

        login("service@demo.example", "service");
        // After the switch, the superior's list must sync before the proposer's application
        // appears.
        ApplicationListActivity superiorList = syncedList(reason);
        ApplicationDetailActivity detail = open(superiorList, reason);
        detail.findViewById(R.id.rl_agree).performClick();
        // The remark entered for the agreement comes back in the "value" extra.
        answer(detail, new Intent().putExtra("value", "同意采购"));
        // The agree row hides once the decision has been applied.
        waitFor(() -> detail.findViewById(R.id.rl_agree).getVisibility() == View.GONE);
        // AuditResult 1 marks approval, and the list row's state follows it at 1.
        assertEquals(1, stored.get("AuditResult").getAsInt());
        assertTrue(screenText(detail).contains("同意采购"));
        answer(superiorList, null);
        waitFor(() -> listed(superiorList, reason).getState() == 1);

        detail.findViewById(R.id.rl_reply).performClick();
        answer(detail, new Intent().putExtra("value", "下周到货"));
        // The reply becomes the second comment, after the entry already present from the approval.
        waitFor(() -> ((ListView) detail.findViewById(R.id.lv_comments)).getAdapter().getCount() == 2);
        assertEquals("下周到货", stored.getAsJsonArray("CommentList").get(1).getAsJsonObject().get("Content").getAsString());
    }

    @Test
    public void vacationFormWithItsPickedTimesAndTypeIsSaved() {
        login("zhang@demo.example", "zhang123");
        ApplicationListActivity list = launch(ApplicationListActivity.class, null);
        CreateApplicationActivity create = startCreating(list, 1);
        // Confirming the start wheel unchanged keeps its current value.
        create.findViewById(R.id.tv_startTime).performClick();
        View picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.btn_ok).performClick();
        create.findViewById(R.id.tv_endTime).performClick();
        // A year later on the same wheel.
        NumberPicker year = (NumberPicker) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.line_container)).getChildAt(0)).getChildAt(0);
        // The end field reuses the same popup content view, so raising its year wheel by one makes
        // the end a year after the start.
        year.setValue(year.getValue() + 1);
        picker.findViewById(R.id.btn_ok).performClick();
        create.findViewById(R.id.tv_type).performClick();
        // Personal leave, "事假", is expected to be saved as VacationType 1.
        CrmJobTest.pick(create, OptionActivity.class, R.id.option_listview, "事假");
        String reason = "探亲 " + System.nanoTime();
        ((EditText) create.findViewById(R.id.et_reason)).setText(reason);
        create.findViewById(R.id.tv_submit).performClick();
        waitFor(create::isFinishing);
        JsonObject stored = stored(reason);
        assertEquals(1, stored.get("Type").getAsInt());
        assertEquals(1, stored.get("VacationType").getAsInt());
        // TotalHours is positive because the end lies a year after the start.
        assertTrue(stored.get("TotalHours").getAsFloat() > 0);
        answer(list, null);
        waitFor(() -> listed(list, reason) != null && listed(list, reason).getType() == 1);
    }

    @Test
    public void rejectionRevocationAndARefusedLateApproval() throws Exception {
        login("zhang@demo.example", "zhang123");
        ApplicationListActivity list = launch(ApplicationListActivity.class, null);
        String rejected = "团建经费 " + System.nanoTime();
        String revoked = "换工位 " + System.nanoTime();
        for (String reason : new String[]{rejected, revoked}) {
            CreateApplicationActivity create = startCreating(list, 7);
            ((EditText) create.findViewById(R.id.et_reason)).setText(reason);
            create.findViewById(R.id.tv_submit).performClick();
            waitFor(create::isFinishing);
        }

        login("service@demo.example", "service");
        // Both applications were created in order, so waiting for the later one gives the list
        // time to sync both.
        ApplicationListActivity superiorList = syncedList(revoked);
        ApplicationDetailActivity toReject = open(superiorList, rejected);
        toReject.findViewById(R.id.rl_disagree).performClick();
        answer(toReject, new Intent().putExtra("value", "预算不足"));
        // AuditResult 2 marks rejection.
        waitFor(() -> stored(rejected).get("AuditResult").getAsInt() == 2);
        waitFor(() -> toReject.findViewById(R.id.rl_disagree).getVisibility() == View.GONE);
        // Kept in the local store, which the list reads on its refresh.
        assertEquals(2, MyApplication.getInstance().getDbUtils()
                .findById(ApplicationDao.class, stored(rejected).get("ApplicationId").getAsString()).getState());
        // Opened while the application is still pending, this screen keeps its agree option and is
        // used after the proposer's revocation.
        ApplicationDetailActivity late = open(superiorList, revoked);

        // Meanwhile the proposer takes the other one back; the reviewer's approval is then refused.
        login("zhang@demo.example", "zhang123");
        ApplicationListActivity mine = syncedList(revoked);
        ApplicationDetailActivity own = open(mine, revoked);
        // The proposer's own detail screen has no agree option.
        assertEquals(View.GONE, own.findViewById(R.id.rl_agree).getVisibility());
        own.findViewById(R.id.rl_revoke).performClick();
        waitFor(() -> own.findViewById(R.id.rl_revoke).getVisibility() == View.GONE);
        // AuditResult 3 marks revocation, and the row state follows it at 3.
        assertEquals(3, stored(revoked).get("AuditResult").getAsInt());
        answer(mine, null);
        waitFor(() -> listed(mine, revoked).getState() == 3);
        // The earlier rejection shows in the proposer's list as state 2.
        assertEquals(2, listed(mine, rejected).getState());

        late.findViewById(R.id.rl_agree).performClick();
        answer(late, new Intent().putExtra("value", "同意"));
        // The stale approval is refused with the "already handled" toast, and the stored result
        // stays revoked.
        waitFor(() -> "该申请已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, stored(revoked).get("AuditResult").getAsInt());
    }

    @Test
    public void loanAndFillClockFormsAreSaved() {
        login("zhang@demo.example", "zhang123");
        ApplicationListActivity list = launch(ApplicationListActivity.class, null);
        CreateApplicationActivity loan = startCreating(list, 4);
        ((EditText) loan.findViewById(R.id.et_loanMoney)).setText("1500.5");
        loan.findViewById(R.id.tv_loanDate).performClick();
        View picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.btn_ok).performClick();
        // As in pickStartAndEnd, the repay date is set one year after the loan date through the
        // same reused popup.
        loan.findViewById(R.id.tv_repayDate).performClick();
        NumberPicker year = (NumberPicker) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.line_container)).getChildAt(0)).getChildAt(0);
        year.setValue(year.getValue() + 1);
        picker.findViewById(R.id.btn_ok).performClick();
        String loanReason = "差旅备用金 " + System.nanoTime();
        ((EditText) loan.findViewById(R.id.et_reason)).setText(loanReason);
        loan.findViewById(R.id.tv_submit).performClick();
        waitFor(loan::isFinishing);
        assertEquals(1500.5f, stored(loanReason).get("Money").getAsFloat(), 0.01f);
        assertEquals(4, stored(loanReason).get("Type").getAsInt());

        // Type 6 opens the clock-in fill form.
        CreateApplicationActivity fill = startCreating(list, 6);
        fill.findViewById(R.id.tv_fillTime).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_ok).performClick();
        fill.findViewById(R.id.tv_fillType).performClick();
        ((SelectionDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        String fillReason = "忘记打卡 " + System.nanoTime();
        ((EditText) fill.findViewById(R.id.et_reason)).setText(fillReason);
        fill.findViewById(R.id.tv_submit).performClick();
        waitFor(fill::isFinishing);
        assertEquals(1, stored(fillReason).get("AttendanceType").getAsInt());
        assertEquals(6, stored(fillReason).get("Type").getAsInt());
    }

    @Test
    public void tripAndOvertimeFormsSaveTheirItems() {
        login("zhang@demo.example", "zhang123");
        ApplicationListActivity list = launch(ApplicationListActivity.class, null);
        // Type 2 opens the trip form. Its destination and reason are saved inside the RecordList
        // items, not at the top level.
        CreateApplicationActivity trip = startCreating(list, 2);
        ((EditText) trip.findViewById(R.id.et_destination)).setText("上海");
        pickStartAndEnd(trip);
        String tripReason = "客户现场支持 " + System.nanoTime();
        ((EditText) trip.findViewById(R.id.et_reason)).setText(tripReason);
        trip.findViewById(R.id.tv_submit).performClick();
        waitFor(trip::isFinishing);
        JsonObject tripItem = storedItem("RecordList", tripReason);
        assertEquals("上海", tripItem.get("Destination").getAsString());

        // Type 5 opens the overtime form. Its hours are derived from the one-year span picked by
        // pickStartAndEnd.
        CreateApplicationActivity overtime = startCreating(list, 5);
        pickStartAndEnd(overtime);
        String overtimeReason = "版本上线 " + System.nanoTime();
        ((EditText) overtime.findViewById(R.id.et_reason)).setText(overtimeReason);
        overtime.findViewById(R.id.tv_submit).performClick();
        waitFor(overtime::isFinishing);
        assertTrue(storedItem("RecordList", overtimeReason).get("Hours").getAsFloat() > 0);
        answer(list, null);
        waitFor(() -> listed(list, overtimeReason) != null && listed(list, tripReason) != null);
    }

    @Test
    public void expenseFormSavesItsItem() {
        login("zhang@demo.example", "zhang123");
        ApplicationListActivity list = launch(ApplicationListActivity.class, null);
        // Type 3 opens the expense form. Its amount and type are saved in the ItemList items.
        CreateApplicationActivity expense = startCreating(list, 3);
        ((EditText) expense.findViewById(R.id.et_expenseMoney)).setText("268");
        expense.findViewById(R.id.tv_date).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_ok).performClick();
        expense.findViewById(R.id.tv_type).performClick();
        CrmJobTest.pick(expense, OptionActivity.class, R.id.option_listview, "交通费");
        String reason = "打车去客户处 " + System.nanoTime();
        ((EditText) expense.findViewById(R.id.et_reason)).setText(reason);
        expense.findViewById(R.id.tv_submit).performClick();
        waitFor(expense::isFinishing);
        JsonObject item = storedItem("ItemList", reason);
        assertEquals(268f, item.get("Money").getAsFloat(), 0.01f);
        // The transport fee option, "交通费", is expected to be saved as ExpenseType 2.
        assertEquals(2, item.get("ExpenseType").getAsInt());
        answer(list, null);
        waitFor(() -> listed(list, reason) != null && listed(list, reason).getType() == 3);
    }

    /** Picks now as the start and the same time a year later as the end on the form's date wheel. */
    private static void pickStartAndEnd(CreateApplicationActivity form) {
        form.findViewById(R.id.tv_startTime).performClick();
        View picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.btn_ok).performClick();
        form.findViewById(R.id.tv_endTime).performClick();
        // The year wheel is the first child of the first child of line_container.
        NumberPicker year = (NumberPicker) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.line_container)).getChildAt(0)).getChildAt(0);
        year.setValue(year.getValue() + 1);
        picker.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Walks every application that has the named array and returns the first item whose Reason
     * matches. It fails the test when no item matches.
     */
    private static JsonObject storedItem(String list, String reason) {
        for (JsonElement e : backend.table("applications")) {
            JsonObject application = e.getAsJsonObject();
            if (application.has(list)) {
                for (JsonElement item : application.getAsJsonArray(list)) {
                    if (reason.equals(item.getAsJsonObject().get("Reason").getAsString())) {
                        return item.getAsJsonObject();
                    }
                }
            }
        }
        throw new AssertionError("not stored: " + reason);
    }

    @Test
    public void formsRefuseMissingInputWithTheirOwnMessages() {
        login("zhang@demo.example", "zhang123");
        ApplicationListActivity list = launch(ApplicationListActivity.class, null);
        // The table size is taken before any submit, so that no refused form can add a row
        // unnoticed.
        int before = backend.table("applications").size();
        CreateApplicationActivity vacation = startCreating(list, 1);
        // An empty vacation form is refused with the "complete the approval information" toast.
        vacation.findViewById(R.id.tv_submit).performClick();
        assertEquals("请补全审批信息", ShadowToast.getTextOfLatestToast());

        CreateApplicationActivity other = startCreating(list, 7);
        ((EditText) other.findViewById(R.id.et_reason)).setText("无审批人");
        // Removing the default approver makes the submit fail with the "add an approver" message,
        // even though a reason has been entered.
        other.findViewById(R.id.iv_remove).performClick();
        other.findViewById(R.id.tv_submit).performClick();
        assertEquals("请添加审批人", ShadowToast.getTextOfLatestToast());
        assertEquals(before, backend.table("applications").size());
    }

    /** Picks the type in the list's add dialog (1 vacation ... 7 other) and opens the form. */
    private static CreateApplicationActivity startCreating(ApplicationListActivity list, int type) {
        // Dialog positions are zero-based while types start at 1, so type 7 is row 6.
        list.findViewById(R.id.iv_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = ((SelectionDialog) dialog).getListView();
        items.performItemClick(null, type - 1, type - 1);
        CreateApplicationActivity create = next(list, CreateApplicationActivity.class);
        assertNotNull(create);
        return create;
    }

    /** The list as the logged-in user opens it, once its sync has come back with the given application. */
    private static ApplicationListActivity syncedList(String reason) {
        ApplicationListActivity list = launch(ApplicationListActivity.class, null);
        // Waits until at least one started SyncApplicationService has been run, then until its
        // result reaches the adapter.
        waitFor(() -> runStartedServices(SyncApplicationService.class, null) > 0);
        waitFor(() -> listed(list, reason) != null);
        return list;
    }

    /** The row of the list's adapter that shows the given application. */
    private static ApplicationDao listed(ApplicationListActivity list, String reason) {
        // Items that are not ApplicationDao, such as anything the pull-to-refresh list adds, are
        // skipped. The method returns null when no row matches, which callers use as "not listed
        // yet".
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.lv_applications)).getRefreshableView();
        for (int i = 0; i < listView.getCount(); i++) {
            Object item = listView.getItemAtPosition(i);
            if (item instanceof ApplicationDao && ((ApplicationDao) item).getDescription().equals(reason)) {
                return (ApplicationDao) item;
            }
        }
        return null;
    }

    private static ApplicationDetailActivity open(ApplicationListActivity list, String reason) {
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.lv_applications)).getRefreshableView();
        for (int i = 0; i < listView.getCount(); i++) {
            // Rows are matched by identity with the item listed returns. The click uses the
            // adapter position and its item id.
            if (listView.getItemAtPosition(i) == listed(list, reason)) {
                listView.performItemClick(null, i, listView.getItemIdAtPosition(i));
                ApplicationDetailActivity detail = next(list, ApplicationDetailActivity.class);
                assertNotNull(detail);
                return detail;
            }
        }
        throw new AssertionError("not listed: " + reason);
    }

    private static JsonObject stored(String reason) {
        for (JsonElement e : backend.table("applications")) {
            // Rows without a top-level Reason are skipped. Trip, overtime and expense forms keep
            // their reason only inside their item lists.
            if (e.getAsJsonObject().has("Reason") && reason.equals(e.getAsJsonObject().get("Reason").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("not stored: " + reason);
    }
}
