/*
 * Checks the cloud BP project list as a user of a company with several modules reaches it: the BP
 * tab opens the cloud services screen, and its row opens the project list. From there, choose
 * opens one filter condition's popup and taps an option, and clickRow performs a list item click
 * on the row that holds a piece of text. Filters are then checked through the screen text, using
 * inOrder for sorting and a project's detail screen for its team and investors. The tall screen
 * qualifier keeps every project and field drawn, so text searches find them.
 */
package cn.obsaren.energon.cloud;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.cloudbp.ProjectDetailActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 24: the cloud BP project list, its filters and a project's detail (a tall screen shows them whole), reached
 * as a user does whose company has BP and NPL: the BP tab opens the cloud services screen.
 */
@Config(qualifiers = "h2000dp")
public class CloudBpJobTest extends LoggedInTest {

    /** The second seed company's user: its modules are BP and NPL. */
    @Override
    protected String[] account() {
        // The three values are the company key, the login and its password for the second seeded
        // company.
        return new String[]{"venture", "chen@venture.example", "chen123"};
    }

    /** The cloud services screen, as the main screen's BP tab opens it for a company with more than BP. */
    static CloudActivity openCloud() {
        TabMainActivity main = launch(TabMainActivity.class, null);
        // For a company with more than BP, the BP tab's label reads as the cloud services title.
        assertEquals("云服务", ((TextView) main.findViewById(R.id.tab_btn_bp)).getText().toString());
        main.findViewById(R.id.tab_main_btn_bp).performClick();
        CloudActivity cloud = nextOf(main, CloudActivity.class);
        assertNotNull(cloud);
        return cloud;
    }

    private static BPActivity openBp() {
        CloudActivity cloud = openCloud();
        clickRow(findText(cloud.findViewById(R.id.listView), "云BP"));
        BPActivity bp = next(cloud, BPActivity.class);
        assertNotNull(bp);
        // The wait is on the last project of the default order, so the whole list has loaded.
        waitFor(() -> screenText(bp).contains("财税云助手"));
        return bp;
    }

    private static void clickRow(View inRow) {
        // The list item click is fired on the row that holds the given view, with its real
        // position and id, as a tap on the row would be.
        View row = rowOf(inRow);
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Opens a condition's popup and taps its option. */
    private static PopupWindow choose(BPActivity bp, int condition, String option) {
        bp.findViewById(condition).performClick();
        // The popup the condition tap opened is taken as the application's latest popup.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView().findViewById(R.id.lv_filterConditions);
        // Options may load after the popup opens, so the tap waits until the option's text is
        // present.
        waitFor(() -> findText(options, option) != null);
        clickRow(findText(options, option));
        // The popup is returned so callers can tap more options or its confirm button.
        return popup;
    }

    private static boolean inOrder(String text, String... parts) {
        for (int i = 1; i < parts.length; i++) {
            // Each part's first occurrence must exist and not come after the next part's first
            // occurrence; a missing later part gives -1, so the check fails. For example, "abc"
            // with parts "a" and "c" gives 0 ≤ 2, which passes. A single part always passes.
            if (text.indexOf(parts[i - 1]) < 0 || text.indexOf(parts[i - 1]) > text.indexOf(parts[i])) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void listsFiltersAndShowsAProjectWithTeamAndRounds() {
        BPActivity bp = openBp();
        assertTrue(inOrder(screenText(bp), "远程问诊平台", "智能客服机器人", "财税云助手"));

        PopupWindow fields = choose(bp, R.id.ll_investField, "人工智能");
        // Field filters only apply after confirm, so the choice alone changes nothing.
        fields.getContentView().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !screenText(bp).contains("财税云助手"));
        assertTrue(screenText(bp).contains("智能客服机器人"));
        assertFalse(screenText(bp).contains("远程问诊平台"));

        // The project is opened by finding its text anywhere in the window and clicking the row
        // holding it.
        clickRow(findText(bp.getWindow().getDecorView(), "智能客服机器人"));
        ProjectDetailActivity detail = next(bp, ProjectDetailActivity.class);
        // The detail is filled after opening, so the first team member's name is awaited before
        // reading the rest.
        waitFor(() -> screenText(detail).contains("赵敏"));
        String text = screenText(detail);
        assertTrue(text.contains("刘洋"));
        assertTrue(text.contains("CTO"));
        assertTrue(text.contains("晨星资本"));
        assertTrue(text.contains("团队来自知名互联网公司，已服务两百家企业。"));
    }

    @Test
    public void roundsAmountAndSortNarrowAndOrderTheList() {
        BPActivity bp = openBp();
        PopupWindow rounds = choose(bp, R.id.ll_investRound, "天使轮");
        // Rounds allow several choices in one popup, and both are applied by a single confirm.
        clickRow(findText(rounds.getContentView().findViewById(R.id.lv_filterConditions), "A轮"));
        rounds.getContentView().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !screenText(bp).contains("远程问诊平台"));
        assertTrue(inOrder(screenText(bp), "智能客服机器人", "财税云助手"));

        // Amount and sort apply as soon as an option is tapped, with no confirm.
        choose(bp, R.id.ll_investMoney, "500万以下");
        waitFor(() -> !screenText(bp).contains("智能客服机器人"));
        assertTrue(screenText(bp).contains("财税云助手"));

        // Resetting the amount to all brings back the project excluded by amount, while the round
        // filter still keeps the third project out.
        choose(bp, R.id.ll_investMoney, "全部");
        choose(bp, R.id.ll_sort, "推荐指数最高");
        // Sorting by recommendation keeps the remaining two projects in this order.
        waitFor(() -> inOrder(screenText(bp), "智能客服机器人", "财税云助手"));
        assertFalse(screenText(bp).contains("远程问诊平台"));
    }
}
