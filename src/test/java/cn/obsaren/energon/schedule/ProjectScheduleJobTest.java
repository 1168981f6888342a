/*
 * Drives the project schedule screen, opened from the Me tab in a logged-in session, and checks
 * that the shown project count and rows follow the backend's "projects" table. openSchedule is the
 * shared entry point: it clicks the Me-tab entry, takes the started activity and waits until a
 * known row is rendered, so each test begins on a loaded list. clickRow turns a view found by its
 * text into an item click on its list, which is how both the schedule list and the search results
 * open ProjectScheduleDetailActivity. The filter popup captured on its first opening is clicked
 * again after each later opening.
 */
package cn.obsaren.energon.schedule;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.cloud.LoggedInTest;
import cn.obsaren.energon.ui.common.SearchActivity;
import cn.obsaren.energon.ui.schedule.ProjectScheduleActivity;
import cn.obsaren.energon.ui.schedule.ProjectScheduleDetailActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 23: the project schedule list (filter, search) and a project's tasks, from the Me tab. */
@Config(qualifiers = "h2000dp")
public class ProjectScheduleJobTest extends LoggedInTest {

    /**
     * Returns only after 财务系统升级群 is on screen, so callers can read rows and the count without a
     * wait of their own.
     */
    private static ProjectScheduleActivity openSchedule() {
        TabMainActivity main = openMeTab();
        main.findViewById(R.id.me_schedule).performClick();
        ProjectScheduleActivity schedule = nextOf(main, ProjectScheduleActivity.class);
        assertNotNull(schedule);
        waitFor(() -> screenText(schedule).contains("财务系统升级群"));
        return schedule;
    }

    /**
     * rowOf gives the list child that holds inRow. Its position comes from the list itself, and
     * performItemClick passes that position and the adapter's id, so the item listener gets the
     * same arguments as from a real tap.
     */
    private static void clickRow(View inRow) {
        View row = rowOf(inRow);
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * The count is compared as shown text, so expected values are built as strings, e.g.
     * String.valueOf of the table size.
     */
    private static String count(ProjectScheduleActivity schedule) {
        return ((TextView) schedule.findViewById(R.id.tv_projectCount)).getText().toString();
    }

    @Test
    public void listsFiltersAndOpensAProjectsTasks() {
        ProjectScheduleActivity schedule = openSchedule();
        assertTrue(screenText(schedule).contains("智慧园区项目群"));
        // With no filter the count equals every row in the backend's projects table. It is kept as
        // a string so the later wait can compare against it directly.
        String all = String.valueOf(backend.table("projects").size());
        assertEquals(all, count(schedule));

        // Robolectric's latest popup window is the one this click just showed. The indicator row
        // picks the status group, and ll_complete narrows the list to exactly one project, so the
        // count must become "1".
        schedule.findViewById(R.id.fl_allProject).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_scheduleIndicator).performClick();
        popup.getContentView().findViewById(R.id.ll_complete).performClick();
        waitFor(() -> "1".equals(count(schedule)));
        assertFalse(screenText(schedule).contains("智慧园区项目群"));

        // Resetting to all statuses must bring the count back to the full table size before the
        // time filter is tried, so each filter is checked on its own.
        schedule.findViewById(R.id.fl_allProject).performClick();
        popup.getContentView().findViewById(R.id.ll_allStatus).performClick();
        waitFor(() -> all.equals(count(schedule)));
        schedule.findViewById(R.id.fl_allProject).performClick();
        // The one-month time filter must drop 财务系统升级群 while 智慧园区项目群 stays.
        popup.getContentView().findViewById(R.id.ll_timeIndicator).performClick();
        popup.getContentView().findViewById(R.id.ll_oneMonthAgo).performClick();
        waitFor(() -> !screenText(schedule).contains("财务系统升级群"));
        assertTrue(screenText(schedule).contains("智慧园区项目群"));

        // Opens the remaining project's tasks. The detail reports three tasks; the view first
        // shown lists 访谈园区物业 but not 门禁接口开发, and the incomplete tab swaps them.
        clickRow(findText(schedule.getWindow().getDecorView(), "智慧园区项目群"));
        ProjectScheduleDetailActivity detail = next(schedule, ProjectScheduleDetailActivity.class);
        waitFor(() -> "3".equals(((TextView) detail.findViewById(R.id.tv_taskCount)).getText().toString()));
        waitFor(() -> screenText(detail).contains("访谈园区物业"));
        assertFalse(screenText(detail).contains("门禁接口开发"));
        detail.findViewById(R.id.fl_incomplete).performClick();
        waitFor(() -> screenText(detail).contains("门禁接口开发") && screenText(detail).contains("整理需求文档"));
        assertFalse(screenText(detail).contains("访谈园区物业"));
    }

    @Test
    public void searchFindsProjectsByName() {
        ProjectScheduleActivity schedule = openSchedule();
        schedule.findViewById(R.id.iv_search).performClick();
        SearchActivity search = next(schedule, SearchActivity.class);
        EditText key = (EditText) search.findViewById(R.id.et_search);
        // Setting the text alone does not search; the query runs on the IME search action, which
        // onEditorAction delivers the way the keyboard would.
        key.setText("财务");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screenText(search).contains("财务系统升级群"));
        assertFalse(screenText(search).contains("智慧园区项目群"));

        // A search result opens the same detail screen as a row in the schedule list.
        clickRow(findText(search.getWindow().getDecorView(), "财务系统升级群"));
        ProjectScheduleDetailActivity detail = next(search, ProjectScheduleDetailActivity.class);
        waitFor(() -> screenText(detail).contains("验收报告"));
    }
}
