/*
 * Logs in to the main tabs, switches to the learning tab, and checks its study list and notice
 * list as filled from the backend, then follows the entries in the notice list's header and the
 * study list's image header to their screens. One favourite for the seed user is stored first, so
 * the study list holds exactly one course.
 */
package cn.obsaren.energon.learning;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.av.StaffShowAreaActivity;
import cn.obsaren.energon.ui.learning.CourseLibraryActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.tab.TabNewLearningFragment;
import cn.obsaren.energon.ui.test.TestActivity;

import com.google.gson.JsonObject;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 28: the learning tab shows the user's courses, the notices and the entries to tests and the staff show. */
public class LearningTabJobTest extends LearningTestBase {

    @Test
    public void learningTabShowsStudiedCoursesNoticesAndEntries() {
        clearUserRows("courseFavorites", "U1001");
        JsonObject favorite = new JsonObject();
        favorite.addProperty("OnlineCourseId", "OC2");
        favorite.addProperty("UserID", "U1001");
        // The OC2 favourite is the study list's single row, as the count of 1 below checks.
        backend.table("courseFavorites").add(favorite);
        TabMainActivity main = loginToTabs();
        main.findViewById(R.id.tab_main_btn_info).performClick();
        // Waits until the fragment's static instance exists and has built its view, since the
        // lists are found inside that view.
        waitFor(() -> TabNewLearningFragment.instance != null && TabNewLearningFragment.instance.getView() != null);
        TabNewLearningFragment tab = TabNewLearningFragment.instance;
        ListView study = ((PullToRefreshListView) tab.getView().findViewById(R.id.list_study)).getRefreshableView();
        ListView notices = ((PullToRefreshListView) tab.getView().findViewById(R.id.list_notice)).getRefreshableView();
        waitFor(() -> dataRows(study) == 1 && dataRows(notices) == 2);

        assertTrue(rows(study).contains("大客户拜访技巧"));
        // The course count and minutes are in a header of the study list, found through the list
        // itself.
        assertEquals("1", ((TextView) study.findViewById(R.id.tv_learn_course_num)).getText().toString());
        assertEquals("45", ((TextView) study.findViewById(R.id.tv_learn_minutes)).getText().toString());
        // newest notice first
        assertTrue(rows(notices).startsWith("本月安全知识问卷请于月底前完成 2026-12-01 08:30"));

        // The entries to tests and to the library are views in the notice list's header; each tap
        // starts the next activity.
        notices.findViewById(R.id.line_survey_test).performClick();
        assertNotNull(next(main, TestActivity.class));
        notices.findViewById(R.id.line_lib).performClick();
        assertNotNull(next(main, CourseLibraryActivity.class));
        // The staff show entry is whichever study-list header is an ImageView, so the loop finds
        // it wherever it sits among the headers.
        for (int i = 0; i < study.getHeaderViewsCount(); i++) {
            if (study.getAdapter().getView(i, null, study) instanceof ImageView) {
                study.getAdapter().getView(i, null, study).performClick();
            }
        }
        assertNotNull(next(main, StaffShowAreaActivity.class));
    }
}
