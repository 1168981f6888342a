/*
 * Takes work logs through their screens and the backend. A user writes one on
 * SubmitWorklogActivity and the stored backend row is checked; the list then shows it; a login as
 * the superior syncs and reviews it; and the author's next sync brings the review. listed finds a
 * record by its text in the list behind a screen's PullToRefreshListView, open taps it, and stored
 * finds the backend row. Texts carry nanoTime so each run matches only its own logs in the shared
 * tables.
 */
package cn.obsaren.energon.worklog;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.obsaren.energon.R;
import cn.obsaren.energon.application.OfficeTestBase;
import cn.obsaren.energon.model.worklog.WorklogRecord;
import cn.obsaren.energon.serv.SyncWorklogService;
import cn.obsaren.energon.ui.worklog.QueryWorklogActivity;
import cn.obsaren.energon.ui.worklog.SubmitWorklogActivity;
import cn.obsaren.energon.ui.worklog.WorklogActivity;
import cn.obsaren.energon.ui.worklog.WorklogDetailActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 19: work logs, written, listed, reviewed and looked up by a superior. */
public class WorklogJobTest extends OfficeTestBase {

    /**
     * Action of the sync service's start intent; it is passed with the service class to
     * runStartedServices, whose count is checked below.
     */
    private static final String SYNC = "cn.obsaren.energon.syncWorklog";

    @Test
    public void weeklyLogIsSubmittedListedAndReviewedByTheSuperior() {
        login("zhang@demo.example", "zhang123");
        WorklogActivity list = launch(WorklogActivity.class, null);
        String content = "本周完成接口联调 " + System.nanoTime();
        SubmitWorklogActivity submit = startWriting(list);
        ((RadioButton) submit.findViewById(R.id.weekday_btn)).setChecked(true);
        ((EditText) submit.findViewById(R.id.et_share_content)).setText(content);
        // Copied to 李娜; the reviewer is the superior by default.
        submit.findViewById(R.id.ll_assistant).performClick();
        // Answers the copy picker opened by the assistant row with one id list and one name list.
        answer(submit, new Intent().putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("U1002")))
                .putStringArrayListExtra("names", new ArrayList<>(Arrays.asList("李娜"))));
        // The title bar's right button submits; the screen finishes only once the log is accepted.
        submit.findViewById(R.id.head_right_btn).performClick();
        waitFor(submit::isFinishing);
        JsonObject stored = stored(content);
        // The reviewer falls to U1000, the superior, when none is chosen, and the weekday button
        // gives type 1.
        assertEquals("U1000", stored.get("Reviewer").getAsString());
        assertEquals(1, stored.get("Worklog_type").getAsInt());
        assertEquals("U1002", stored.getAsJsonArray("CcList").get(0).getAsJsonObject().get("UserId").getAsString());
        // Returns to the list with no result data, then waits for the new log to be listed.
        answer(list, null);
        waitFor(() -> listed(list, content) != null);

        login("service@demo.example", "service");
        WorklogActivity superiorList = launch(WorklogActivity.class, null);
        // Launching the list starts exactly one sync for the superior, which is run here.
        assertEquals(1, runStartedServices(SyncWorklogService.class, SYNC));
        waitFor(() -> listed(superiorList, content) != null);
        WorklogDetailActivity detail = open(superiorList, content);
        waitFor(() -> screenText(detail).contains(content));
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("很好，继续保持");
        detail.findViewById(R.id.btn_send).performClick();
        // Both the stored review and the emptied input are awaited, so the send has completed on
        // both sides.
        waitFor(() -> stored.getAsJsonArray("ReviewList").size() == 1
                && ((EditText) detail.findViewById(R.id.et_sendmessage)).getText().length() == 0);
        assertEquals("很好，继续保持", stored.getAsJsonArray("ReviewList").get(0).getAsJsonObject().get("Review_content").getAsString());
        waitFor(() -> screenText(detail).contains("很好，继续保持"));

        // The author's next sync brings the review.
        login("zhang@demo.example", "zhang123");
        WorklogActivity mine = launch(WorklogActivity.class, null);
        runStartedServices(SyncWorklogService.class, SYNC);
        // Waits for review state 1 on the author's record after the sync; listed is called twice
        // because the list may reload between the calls.
        waitFor(() -> listed(mine, content) != null && listed(mine, content).getReviewState() == 1);
    }

    @Test
    public void emptyLogIsRefusedWithTheAppsMessage() {
        login("zhang@demo.example", "zhang123");
        WorklogActivity list = launch(WorklogActivity.class, null);
        // Row count beforehand, to prove that the blank log is never stored.
        int before = backend.table("worklogs").size();
        SubmitWorklogActivity submit = startWriting(list);
        ((EditText) submit.findViewById(R.id.et_share_content)).setText("   ");
        submit.findViewById(R.id.head_right_btn).performClick();
        // Spaces alone count as empty: the toast is there without waiting, and the row count is
        // unchanged.
        assertEquals("请输入工作总结", ShadowToast.getTextOfLatestToast());
        assertEquals(before, backend.table("worklogs").size());
    }

    @Test
    public void superiorFindsAColleaguesLogsAndOthersAreRefused() {
        login("zhang@demo.example", "zhang123");
        WorklogActivity list = launch(WorklogActivity.class, null);
        String content = "月度总结 " + System.nanoTime();
        SubmitWorklogActivity submit = startWriting(list);
        ((RadioButton) submit.findViewById(R.id.month_btn)).setChecked(true);
        ((EditText) submit.findViewById(R.id.et_share_content)).setText(content);
        submit.findViewById(R.id.head_right_btn).performClick();
        waitFor(submit::isFinishing);

        login("service@demo.example", "service");
        QueryWorklogActivity query = launch(QueryWorklogActivity.class, colleague());
        waitFor(() -> listed(query, content) != null);
        // The month button gives worklog type 2.
        assertEquals(2, listed(query, content).getWorklog_type());

        login("li@demo.example", "li123");
        // The third user is not U1001's superior, so the lookup gets the permission toast and
        // lists nothing.
        QueryWorklogActivity refused = launch(QueryWorklogActivity.class, colleague());
        waitFor(() -> "您没有权限查看该同事的日志".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(listed(refused, content));
    }

    /**
     * Extras naming U1001 as the colleague whose logs are looked up.
     */
    private static Intent colleague() {
        return new Intent().putExtra("userid", "U1001").putExtra("username", "张伟");
    }

    private static SubmitWorklogActivity startWriting(WorklogActivity list) {
        list.findViewById(R.id.head_right_btn).performClick();
        SubmitWorklogActivity submit = next(list, SubmitWorklogActivity.class);
        assertNotNull(submit);
        return submit;
    }

    private static ListView listView(android.app.Activity screen) {
        // The list sits inside the pull-to-refresh wrapper under R.id.listview.
        return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
    }

    /** The log the screen's list holds with the given text, or null (also while a reload is emptying it). */
    private static WorklogRecord listed(android.app.Activity screen, String content) {
        ListView listView = listView(screen);
        try {
            for (int i = 0; i < listView.getCount(); i++) {
                Object item = listView.getItemAtPosition(i);
                if (item instanceof WorklogRecord && content.equals(((WorklogRecord) item).getWorklog_content())) {
                    return (WorklogRecord) item;
                }
            }
        } catch (IndexOutOfBoundsException reloading) {
            return null;
        }
        return null;
    }

    private static WorklogDetailActivity open(WorklogActivity list, String content) {
        ListView listView = listView(list);
        WorklogRecord record = listed(list, content);
        for (int i = 0; i < listView.getCount(); i++) {
            // Compares by identity with the record listed returned, and passes the row view,
            // position and id to the click.
            if (listView.getItemAtPosition(i) == record) {
                listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, listView.getItemIdAtPosition(i));
            }
        }
        WorklogDetailActivity detail = next(list, WorklogDetailActivity.class);
        assertNotNull(detail);
        return detail;
    }

    /**
     * Searches the backend's worklogs rows by content and fails the test if none has it; the
     * returned row is the backend's own, so later reviews show up in it.
     */
    private static JsonObject stored(String content) {
        for (JsonElement e : backend.table("worklogs")) {
            if (content.equals(e.getAsJsonObject().get("Worklog_content").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("not stored: " + content);
    }
}
