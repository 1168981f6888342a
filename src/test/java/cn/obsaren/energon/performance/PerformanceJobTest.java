/*
 * Robolectric tests of the KPI screen. Three users log in in turn against a fake backend whose
 * "kpis" table holds what the server keeps. Each launch starts one SyncKpiService, which the tests
 * run by hand. Items are added through the add dialog (addItem), found among the list's groups
 * (shownItem), and looked up on the server side by item name (storedKpiWith). The local Kpi table
 * outlives each test, so tests clear it when a later step must rebuild from the server. Item names
 * carry System.nanoTime() so that earlier runs' items never match.
 */
package cn.obsaren.energon.performance;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.application.OfficeTestBase;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.performance.Kpi;
import cn.obsaren.energon.serv.SyncKpiService;
import cn.obsaren.energon.ui.performance.EditKpiCommentActivity;
import cn.obsaren.energon.ui.performance.PerformanceActivity;
import cn.obsaren.energon.view.EditDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 21: the user's KPI items, added and commented on, kept in step by the KPI sync. */
public class PerformanceJobTest extends OfficeTestBase {

    @Test
    public void kpiItemIsAddedAndASelfCommentShowsAndSyncs() throws Exception {
        login("zhang@demo.example", "zhang123");
        PerformanceActivity performance = launch(PerformanceActivity.class, null);
        // Launching the screen queues exactly one sync service. runStartedServices runs it and
        // returns how many it ran.
        assertEquals(1, runStartedServices(SyncKpiService.class, null));
        ((RadioButton) performance.findViewById(R.id.rb_quarter)).setChecked(true);
        String name = "客户拜访 " + System.nanoTime();
        addItem(performance, name);
        waitFor(() -> shownItem(performance, name) != null);
        // kpi is read again after the comment is saved, without a new lookup. That later check
        // relies on the backend changing this stored object rather than replacing it.
        JsonObject kpi = storedKpiWith(name);
        assertEquals("U1001", kpi.get("Owner").getAsString());
        // With the quarter button checked before the add, the stored KpiType is 1.
        assertEquals(1, kpi.get("KpiType").getAsInt());

        performance.findViewById(R.id.tv_editSelfComment).performClick();
        EditKpiCommentActivity edit = next(performance, EditKpiCommentActivity.class);
        assertNotNull(edit);
        ((EditText) edit.findViewById(R.id.et_content)).setText("本月目标明确");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(edit::isFinishing);
        assertEquals("本月目标明确", kpi.getAsJsonArray("KpiCommentList").get(0).getAsJsonObject().get("Content").getAsString());
        // The edit screen's result is handed back by hand, and that result is what makes the
        // performance screen refresh its self-comment list.
        answer(performance, Shadows.shadowOf(edit).getResultIntent());
        waitFor(() -> {
            ListView comments = (ListView) performance.findViewById(R.id.lv_selfComment);
            return comments.getAdapter() != null && comments.getAdapter().getCount() == 1
                    && "本月目标明确".equals(((Kpi.KpiComment) comments.getAdapter().getItem(0)).getContent());
        });

        // A fresh store gets both back from the server.
        MyApplication.getInstance().getDbUtils().deleteAll(Kpi.class);
        PerformanceActivity again = launch(PerformanceActivity.class, null);
        assertEquals(1, runStartedServices(SyncKpiService.class, null));
        ((RadioButton) again.findViewById(R.id.rb_quarter)).setChecked(true);
        waitFor(() -> shownItem(again, name) != null);
        // The KPI is found locally by the TimeTag the server stored, and it must carry the one
        // comment saved above.
        assertEquals(1, EnergonDao.getInstance().findKpiByTime(kpi.get("TimeTag").getAsString()).getKpiCommentList().size());
    }

    @Test
    public void superiorSeesTheItemsAndLockingStopsChanges() {
        login("zhang@demo.example", "zhang123");
        PerformanceActivity mine = launch(PerformanceActivity.class, null);
        runStartedServices(SyncKpiService.class, null);
        String name = "回款金额 " + System.nanoTime();
        addItem(mine, name);
        waitFor(() -> shownItem(mine, name) != null);

        login("service@demo.example", "service");
        // The userId extra opens another user's KPI. This account is allowed to view it and to
        // lock it.
        PerformanceActivity staff = launch(PerformanceActivity.class, new Intent().putExtra("userId", "U1001"));
        waitFor(() -> shownItem(staff, name) != null);
        staff.findViewById(R.id.iv_switchLockKpi).performClick();
        // The lock is confirmed on the server copy, where Locked goes from 0 to 1.
        waitFor(() -> storedKpiWith(name).get("Locked").getAsInt() == 1);
        staff.findViewById(R.id.tv_editSuperiorComment).performClick();
        EditKpiCommentActivity edit = next(staff, EditKpiCommentActivity.class);
        ((EditText) edit.findViewById(R.id.et_content)).setText("回款进度需加快");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(edit::isFinishing);
        answer(staff, Shadows.shadowOf(edit).getResultIntent());
        ListView superiorComments = (ListView) staff.findViewById(R.id.lv_superiorComment);
        // The superior comment list is checked at once after the result is delivered, without
        // waiting.
        assertEquals("回款进度需加快", ((Kpi.KpiComment) superiorComments.getAdapter().getItem(0)).getContent());
        assertEquals("回款进度需加快", storedKpiWith(name).get("SupervisorReview").getAsString());

        login("li@demo.example", "li123");
        PerformanceActivity refused = launch(PerformanceActivity.class, new Intent().putExtra("userId", "U1001"));
        // A third account asks for the same user and gets a no-permission toast instead of the
        // items.
        waitFor(() -> "您没有权限查看该同事的绩效".equals(ShadowToast.getTextOfLatestToast()));

        login("zhang@demo.example", "zhang123");
        PerformanceActivity locked = launch(PerformanceActivity.class, null);
        runStartedServices(SyncKpiService.class, null);
        waitFor(() -> shownItem(locked, name) != null);
        // The item count is taken before the attempt, so the check below proves that the locked
        // KPI gained no item.
        int items = storedKpiWith(name).getAsJsonArray("KpiItemList").size();
        addItem(locked, "锁定后新增");
        waitFor(() -> "本条KPI已被上级锁定，无法更改".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(items, storedKpiWith(name).getAsJsonArray("KpiItemList").size());
    }

    @Test
    public void longPressAfterExpandingAGroupOffersTheItemPressed() throws Exception {
        login("zhang@demo.example", "zhang123");
        PerformanceActivity performance = launch(PerformanceActivity.class, null);
        runStartedServices(SyncKpiService.class, null);
        String first = "客户拜访 " + System.nanoTime();
        String second = "回款金额 " + System.nanoTime();
        addItem(performance, first);
        waitFor(() -> shownItem(performance, first) != null);
        addItem(performance, second);
        waitFor(() -> shownItem(performance, second) != null);
        // The local store outlives the test; the other cases add to this period afresh.
        MyApplication.getInstance().getDbUtils().deleteAll(Kpi.class);
        ExpandableListView list = (ExpandableListView) performance.findViewById(R.id.elv_data);
        // With the top item expanded, the next item is the third row.
        list.expandGroup(0);
        // The flat positions are 0 for group 0 and 1 for its single child row, so position 2 is
        // group 1. The dialog must therefore name the second item, not the first. No view is
        // passed, and the id is 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        assertEquals("确定删除" + ((Kpi.KpiItem) list.getExpandableListAdapter().getGroup(1)).getName() + "?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private static void addItem(PerformanceActivity performance, String name) {
        performance.findViewById(R.id.fl_addKpi).performClick();
        // The add button opens an EditDialog, which is taken as the newest dialog shown.
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(name);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    private static Kpi.KpiItem shownItem(PerformanceActivity performance, String name) {
        ExpandableListView list = (ExpandableListView) performance.findViewById(R.id.elv_data);
        // Only KpiItem groups are compared. The method returns null when no group has the name, so
        // callers poll it inside waitFor.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            Object item = list.getExpandableListAdapter().getGroup(i);
            if (item instanceof Kpi.KpiItem && name.equals(((Kpi.KpiItem) item).getName())) {
                return (Kpi.KpiItem) item;
            }
        }
        return null;
    }

    private static JsonObject storedKpiWith(String itemName) {
        // Every stored KPI's item list is scanned, and the whole KPI holding the first item with
        // that Name is returned.
        for (JsonElement e : backend.table("kpis")) {
            for (JsonElement item : e.getAsJsonObject().getAsJsonArray("KpiItemList")) {
                if (itemName.equals(item.getAsJsonObject().get("Name").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        // A missing item fails the test instead of returning null.
        throw new AssertionError("not stored: " + itemName);
    }
}
