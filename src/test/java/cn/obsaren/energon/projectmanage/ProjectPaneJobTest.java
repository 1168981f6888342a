/*
 * Robolectric tests of a project group's pane inside its chat screen. Each test opens a group's
 * chat from its row in the chat tab, then switches to the project pane. The tests cover turning
 * project mode on, posting and deleting a dynamic, editing tasks and subtasks, applying a
 * template, and a customer group's links. Screens started from one another are launched by hand
 * from the intent that was recorded. That intent is kept in a one-slot array so that returnResult
 * can later hand the finished screen's result back to the screen that started it. Checks read the
 * fake backend's "groups", "bulletins" and "projects" tables.
 */
package cn.obsaren.energon.projectmanage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.chat.ChatTabJobTest;
import cn.obsaren.energon.cloud.LoggedInTest;
import cn.obsaren.energon.crm.CrmJobTest;
import cn.obsaren.energon.model.Courses;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.chat.GroupChatInfoActivity;
import cn.obsaren.energon.ui.crm.DetailCustomerActivity;
import cn.obsaren.energon.ui.crm.SelMultiSolutionActivity;
import cn.obsaren.energon.ui.learning.CourseAndDocumentActivity;
import cn.obsaren.energon.ui.projectmanage.MilestoneDetailActivity;
import cn.obsaren.energon.ui.projectmanage.PeriodSelectActivity;
import cn.obsaren.energon.ui.projectmanage.ShareActivity;
import cn.obsaren.energon.ui.projectmanage.TaskActivity;
import cn.obsaren.energon.ui.projectmanage.TemplateActivity;
import cn.obsaren.energon.ui.projectmanage.TemplateDetailActivity;
import cn.obsaren.energon.ui.projectmanage.TemplatePreviewActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 22: a project group's pane in its chat screen (a tall screen shows the pane whole). */
@Config(qualifiers = "h2000dp")
public class ProjectPaneJobTest extends LoggedInTest {

    /** The chat screen of the seed project group, switched to its project pane. */
    static ChatActivity openPane() {
        // The wait for a seed bulletin's text makes sure the pane has loaded before any test uses
        // it.
        ChatActivity chat = openPane("智慧园区项目群");
        waitFor(() -> screenText(chat).contains("项目启动会定在周五下午"));
        return chat;
    }

    /** The group's chat as a user opens it: its row in the chat tab's list. */
    static ChatActivity openChat(String name) {
        // The tabs are reset first, so each call gets a fresh main screen and chat list.
        resetTabs();
        TabMainActivity main = launch(TabMainActivity.class, null);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.chat_listview)).getRefreshableView();
        ChatTabJobTest.waitForText(() -> ChatTabJobTest.rows(list), name);
        // The row index is used as the adapter position, so this assumes one line of text per row,
        // in list order. The loop always ends because waitForText has already seen the name.
        String[] rows = ChatTabJobTest.rows(list).split("\n");
        int row = 0;
        while (!rows[row].contains(name)) {
            row++;
        }
        list.performItemClick(null, row, row);
        return nextOf(main, ChatActivity.class);
    }

    public static ChatActivity openPane(String name) {
        ChatActivity chat = openChat(name);
        // No wait follows; each caller waits for whatever content it needs.
        chat.findViewById(R.id.chat_tab_project).performClick();
        return chat;
    }

    /** The group's info screen, once it shows the group's members. */
    private static GroupChatInfoActivity openInfo(ChatActivity chat) {
        chat.findViewById(R.id.head_right_btn).performClick();
        GroupChatInfoActivity info = nextOf(chat, GroupChatInfoActivity.class);
        GridView members = info.findViewById(R.id.group_info_persons_gv);
        // A null adapter counts as empty text, so the wait keeps polling until the member grid is
        // filled and shows a known member.
        ChatTabJobTest.waitForText(() -> members.getAdapter() == null ? "" : ChatTabJobTest.rows(members), "李娜");
        return info;
    }

    @Test
    public void switchedOnGroupKeepsItsProductsAndShowsItsPaneWhenReopened() {
        ChatActivity chat = openChat("研发讨论组");
        // A group without project mode shows no tab bar.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_tab_bar).getVisibility());
        GroupChatInfoActivity info = openInfo(chat);
        View products = info.findViewById(R.id.related_product_name);
        // The product row stays invisible until the project switch is turned on.
        assertEquals(View.INVISIBLE, products.getVisibility());
        info.findViewById(R.id.switch_project_manage).performClick();
        waitFor(() -> products.getVisibility() == View.VISIBLE);
        products.performClick();
        CrmJobTest.pick(info, SelMultiSolutionActivity.class, R.id.option_listview, "数据分析平台");
        // The chosen product must reach the backend's record for group 900 before the group is
        // reopened.
        waitFor(() -> backend.find("groups", "ChatGroupID", "900").has("SolutionIdList"));

        ChatActivity again = openChat("研发讨论组");
        assertEquals(View.VISIBLE, again.findViewById(R.id.chat_tab_bar).getVisibility());
        again.findViewById(R.id.chat_tab_project).performClick();
        // The pane is taken as shown once the cost-application entry exists.
        waitFor(() -> again.findViewById(R.id.tv_costApplication) != null);
        TextView reopened = openInfo(again).findViewById(R.id.related_product_name);
        waitFor(() -> "数据分析平台".equals(reopened.getText().toString()));
    }

    private static JsonObject bulletin(String text) {
        for (JsonElement e : backend.table("bulletins")) {
            if (text.equals(e.getAsJsonObject().get("Text").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Returns null when no bulletin has that text; the deletion check relies on this.
        return null;
    }

    @Test
    public void postsADynamicThroughShareAndDeletesIt() {
        ChatActivity chat = openPane();
        chat.findViewById(R.id.iv_addDynamic).performClick();
        Intent shareIntent = Shadows.shadowOf(chat).getNextStartedActivity();
        // The share screen is launched with the exact intent the pane started. That same intent is
        // needed again below to deliver the result.
        ShareActivity share = launch(ShareActivity.class, shareIntent);
        ((EditText) share.findViewById(R.id.et_share_content)).setText("门禁设备已到货");
        share.findViewById(R.id.head_right_btn).performClick();
        waitFor(share::isFinishing);
        JsonObject stored = bulletin("门禁设备已到货");
        assertNotNull(stored);
        assertEquals("G-PRJ-1", stored.get("GroupID").getAsString());
        assertEquals("U1001", stored.get("Poster").getAsString());
        // receiveResult pairs the result with the request behind shareIntent, so the pane reloads
        // its dynamics.
        Shadows.shadowOf(chat).receiveResult(shareIntent, Activity.RESULT_OK, Shadows.shadowOf(share).getResultIntent());
        waitFor(() -> screenText(chat).contains("门禁设备已到货"));
        String text = screenText(chat);
        // A lower index in the screen text means the new post is shown above the older seed post.
        assertTrue(text.indexOf("门禁设备已到货") < text.indexOf("项目启动会定在周五下午"));

        View row = rowOf(findText(chat.getWindow().getDecorView(), "门禁设备已到货"));
        row.findViewById(R.id.iv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The left button confirms the deletion. Only the new bulletin is removed; the seed post
        // must stay.
        dialog.findViewById(R.id.btn_left).performClick();
        waitFor(() -> !screenText(chat).contains("门禁设备已到货"));
        assertNull(bulletin("门禁设备已到货"));
        assertNotNull(bulletin("项目启动会定在周五下午"));
    }

    private static JsonObject project(String groupId) {
        return backend.find("projects", "GroupID", groupId);
    }

    private static <T extends Activity> T start(Activity from, Class<T> type, Intent[] started) {
        // The next started intent is stored in the slot before launching, so that returnResult can
        // reuse it. The class check fails the test if a different screen was started.
        started[0] = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return launch(type, started[0]);
    }

    private static void returnResult(Activity to, Intent started, Activity from) {
        // The result code and intent are the ones the finished screen set before it closed.
        Shadows.shadowOf(to).receiveResult(started, Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
    }

    @Test
    public void tasksShowTheCurrentMilestoneAndANewSubtaskJoinsIt() {
        ChatActivity chat = openPane();
        chat.findViewById(R.id.tv_taskItem).performClick();
        TaskActivity task = nextOf(chat, TaskActivity.class);
        assertNotNull(task);
        waitFor(() -> screenText(task).contains("整理需求文档"));
        String text = screenText(task);
        assertTrue(text.contains("需求调研"));
        assertTrue(text.contains("开发测试"));
        assertTrue(text.contains("访谈园区物业"));
        // Only the current milestone's subtasks are listed. A subtask of the later milestone must
        // not appear, even though both milestone names do.
        assertFalse(text.contains("门禁接口开发"));

        task.findViewById(R.id.btn_newAdd).performClick();
        MilestoneDetailActivity detail = nextOf(task, MilestoneDetailActivity.class);
        detail.findViewById(R.id.head_right_btn).performClick();
        // Saving with an empty title only shows a toast; the screen stays open.
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.et_subtask_title)).setText("布线施工");
        Intent[] toPeriod = new Intent[1];
        detail.findViewById(R.id.rel_repeat_type).performClick();
        PeriodSelectActivity period = start(detail, PeriodSelectActivity.class, toPeriod);
        ListView weekdays = (ListView) period.findViewById(R.id.listview_weekday);
        // Waiting for more than two children makes sure the third weekday row exists before it is
        // clicked.
        waitFor(() -> weekdays.getChildCount() > 2);
        weekdays.getChildAt(2).performClick();
        period.findViewById(R.id.head_right_btn).performClick();
        returnResult(detail, toPeriod[0], period);
        detail.findViewById(R.id.head_right_btn).performClick();
        waitFor(detail::isFinishing);
        // m1 is fetched once and read again after each later change. Those checks rely on the
        // backend changing the milestone in place.
        JsonObject m1 = project("G-PRJ-1").getAsJsonArray("MilestoneList").get(0).getAsJsonObject();
        JsonObject added = null;
        for (JsonElement e : m1.getAsJsonArray("SubtaskList")) {
            if ("布线施工".equals(e.getAsJsonObject().get("SubtaskName").getAsString())) {
                added = e.getAsJsonObject();
            }
        }
        assertNotNull(added);
        assertEquals(0, added.get("RepeatType").getAsInt());
        // The weekday row at child index 2 is stored as RepeatDay "3", one higher than the index,
        // together with RepeatType 0.
        assertEquals("3", added.get("RepeatDay").getAsString());
        waitFor(() -> screenText(task).contains("布线施工"));

        // a task opened from the list is changed in place
        View editRow = rowOf(findText(task.getWindow().getDecorView(), "访谈园区物业"));
        ListView list = (ListView) editRow.getParent();
        int editPosition = list.getPositionForView(editRow);
        // The real row view, its position and its id are passed, so the list's item click handler
        // opens that subtask.
        list.performItemClick(editRow, editPosition, list.getItemIdAtPosition(editPosition));
        MilestoneDetailActivity edit = nextOf(task, MilestoneDetailActivity.class);
        assertEquals("访谈园区物业", ((EditText) edit.findViewById(R.id.et_subtask_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_subtask_title)).setText("访谈园区物业与租户");
        edit.findViewById(R.id.head_right_btn).performClick();
        waitFor(edit::isFinishing);
        // The edited subtask keeps its id S11 and takes the new title. This shows it was changed
        // in place and not added again.
        assertTrue(m1.getAsJsonArray("SubtaskList").toString().contains("\"BusinessSubtaskId\":\"S11\""));
        assertTrue(m1.getAsJsonArray("SubtaskList").toString().contains("访谈园区物业与租户"));
        waitFor(() -> screenText(task).contains("访谈园区物业与租户"));

        // ticking a task finishes it; a long press deletes one
        View check = rowOf(findText(task.getWindow().getDecorView(), "整理需求文档")).findViewById(R.id.iv_check_icon);
        check.performClick();
        // Each tick flips SubtaskState on the server: 0 to 1, then back to 0.
        waitFor(() -> subtaskState("S12") == 1);
        check.performClick();
        waitFor(() -> subtaskState("S12") == 0);
        View row = rowOf(findText(task.getWindow().getDecorView(), "布线施工"));
        ListView tasks = (ListView) row.getParent();
        int position = tasks.getPositionForView(row);
        // The long-click listener is called directly with the row's own position and id, which
        // opens the delete confirmation.
        tasks.getOnItemLongClickListener().onItemLongClick(tasks, row, position, tasks.getItemIdAtPosition(position));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        waitFor(() -> !m1.getAsJsonArray("SubtaskList").toString().contains("布线施工"));
        waitFor(() -> !screenText(task).contains("布线施工"));
    }

    private static int subtaskState(String id) {
        for (JsonElement m : project("G-PRJ-1").getAsJsonArray("MilestoneList")) {
            for (JsonElement s : m.getAsJsonObject().getAsJsonArray("SubtaskList")) {
                if (id.equals(s.getAsJsonObject().get("BusinessSubtaskId").getAsString())) {
                    return s.getAsJsonObject().get("SubtaskState").getAsInt();
                }
            }
        }
        // -1 means no subtask has the id, which keeps a waiting check polling.
        return -1;
    }

    @Test
    public void appliesATemplateToAGroupWithoutAProject() {
        ChatActivity chat = openPane("仓储改造群");
        waitFor(() -> chat.findViewById(R.id.tv_taskItem) != null);
        chat.findViewById(R.id.tv_taskItem).performClick();
        TaskActivity task = nextOf(chat, TaskActivity.class);
        assertNotNull(task);
        // A group without a project shows the empty message on its task screen.
        waitFor(() -> task.findViewById(R.id.tv_empty_msg).getVisibility() == View.VISIBLE);

        Intent[] toTemplates = new Intent[1];
        Intent[] toDetail = new Intent[1];
        Intent[] toPreview = new Intent[1];
        task.findViewById(R.id.iv_add).performClick();
        TemplateActivity templates = start(task, TemplateActivity.class, toTemplates);
        waitFor(() -> screenText(templates).contains("销售"));
        ((EditText) templates.findViewById(R.id.chat_search_et)).setText("销售项目");
        // start checks that entering the search text alone starts the template detail screen.
        TemplateDetailActivity detail = start(templates, TemplateDetailActivity.class, toDetail);
        waitFor(() -> findText(detail.getWindow().getDecorView(), "大客户销售流程") != null);
        rowOf(findText(detail.getWindow().getDecorView(), "大客户销售流程")).findViewById(R.id.tv_preview).performClick();
        TemplatePreviewActivity preview = start(detail, TemplatePreviewActivity.class, toPreview);
        waitFor(() -> screenText(preview).contains("方案报价"));
        preview.findViewById(R.id.head_right_btn).performClick();
        // Confirming the dialog applies the template and closes the preview at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertTrue(preview.isFinishing());
        // Results are returned innermost first: preview to detail, detail to templates, templates
        // to tasks. This order makes each screen pass the outcome up to the task screen.
        returnResult(detail, toPreview[0], preview);
        returnResult(templates, toDetail[0], detail);
        returnResult(task, toTemplates[0], templates);

        waitFor(() -> screenText(task).contains("签约回款"));
        assertEquals("TPL2", project("G-PRJ-3").get("TemplateId").getAsString());
        // Applying template TPL2 gives the project three milestones.
        assertEquals(3, project("G-PRJ-3").getAsJsonArray("MilestoneList").size());
    }

    @Test
    public void customerGroupShowsItsCustomerAndOpensCustomerAndCourses() {
        ChatActivity chat = openPane("华东物流客户群");
        waitFor(() -> screenText(chat).contains("华东物流有限公司"));
        assertTrue(screenText(chat).contains("客户详情"));

        chat.findViewById(R.id.rl_productLayout).performClick();
        Intent customer = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(DetailCustomerActivity.class.getName(), customer.getComponent().getClassName());
        // The customer row opens the customer detail screen with the group's customer id.
        assertEquals("CUS-1", customer.getStringExtra("customerId"));

        chat.findViewById(R.id.tv_knowledgeLibrary).performClick();
        Intent courses = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(CourseAndDocumentActivity.class.getName(), courses.getComponent().getClassName());
        assertEquals("G-PRJ-4", courses.getStringExtra("groupId"));
        // The knowledge-library entry passes the group id and a serialized Courses object. Its
        // first course's topic is checked.
        assertEquals("仓储安全规范", ((Courses) courses.getSerializableExtra("courses")).getCourses().get(0).getTopic());
    }
}
