/*
 * Answers tests and surveys through the detail screen: questions are shown one at a time, Next
 * refuses to move on without an answer, the last Next asks for confirmation, and the result layout
 * then shows the score or a thank-you. Each test first clears the user's answer sheets, so the
 * single sheet read at the end is the one just submitted, and its stored answers are checked
 * against the options tapped.
 */
package cn.obsaren.energon.learning;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.test.DetailTestActivity;
import cn.obsaren.energon.ui.test.TestActivity;

import com.google.gson.JsonObject;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 31: tests and surveys are listed, answered, submitted and their result shown. */
public class SurveyTestJobTest extends LearningTestBase {

    /** Taps the option at the given position of the shown question. */
    private static void choose(DetailTestActivity detail, int listId, int position) {
        ListView options = (ListView) detail.findViewById(listId);
        // The options are bound once the question has loaded; until then the adapter is null.
        waitFor(() -> options.getAdapter() != null);
        // The click goes to a fresh row view built by the adapter, so it works before the list has
        // laid out its rows.
        options.getAdapter().getView(position, null, options).performClick();
    }

    @Test
    public void testIsAnsweredSubmittedAndItsResultShown() {
        clearUserRows("answerSheets", "U1001");
        login();
        TestActivity tests = launch(TestActivity.class, null);
        ListView surveys = ((PullToRefreshListView) tests.findViewById(R.id.survey_listview)).getRefreshableView();
        ListView exams = ((PullToRefreshListView) tests.findViewById(R.id.test_listview)).getRefreshableView();
        waitFor(() -> rows(surveys).contains("员工满意度问卷") && rows(exams).contains("会议组织测验"));
        assertTrue(rows(exams).contains("结束时间：2026-12-31"));
        // The exam is listed only under tests, not among the surveys.
        assertTrue(!rows(surveys).contains("会议组织测验"));

        // Switches to the tests tab before the first exam is tapped.
        tests.findViewById(R.id.test_btn).performClick();
        // The position just past the headers is the first exam.
        exams.performItemClick(null, exams.getHeaderViewsCount(), 0);
        DetailTestActivity detail = next(tests, DetailTestActivity.class);
        TextView title = (TextView) detail.findViewById(R.id.question_title);
        waitFor(() -> title.getText().toString().equals("1.会议开始前最先要准备的是"));

        // Next without a choice shows "请选择" and stays on question 1.
        detail.findViewById(R.id.detail_test_next).performClick();
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        assertEquals("1.会议开始前最先要准备的是", title.getText().toString());

        // Index 1 is the second option of the single-choice question.
        choose(detail, R.id.radio_question_options, 1);
        detail.findViewById(R.id.detail_test_next).performClick();
        assertEquals("2.会议纪要应包含", title.getText().toString());
        // Indices 0 and 2 of the multiple-choice question are stored as "A,C": each index becomes
        // a letter and the letters are joined by commas.
        choose(detail, R.id.check_question_options, 0);
        choose(detail, R.id.check_question_options, 2);
        detail.findViewById(R.id.detail_test_next).performClick();
        // The last Next opens the confirm dialog; its confirm button submits the sheet.
        ShadowDialog.getLatestDialog().findViewById(R.id.download_confirm).performClick();
        waitFor(() -> detail.findViewById(R.id.detail_test_result_layout).getVisibility() == View.VISIBLE);

        // Both answers right gives 100% and the pass notice.
        assertEquals("答题正确率：100%", ((TextView) detail.findViewById(R.id.detail_test_result_rate)).getText().toString());
        assertEquals("恭喜您通过了本次考试", ((TextView) detail.findViewById(R.id.detail_test_result_notice)).getText().toString());
        JsonObject sheet = row("answerSheets", "UserID", "U1001");
        assertNotNull(sheet);
        assertEquals("A,C", sheet.getAsJsonArray("AnswerList").get(1).getAsJsonObject().get("Answer").getAsString());
    }

    @Test
    public void wrongAnswersFailTheTest() {
        clearUserRows("answerSheets", "U1001");
        login();
        // Test T2 is opened directly by its id, without going through the list.
        DetailTestActivity detail = launch(DetailTestActivity.class, new android.content.Intent().putExtra("testId", "T2"));
        TextView title = (TextView) detail.findViewById(R.id.question_title);
        waitFor(() -> title.getText().toString().startsWith("1."));
        // Of the two answers given to T2, one is right, so the rate is 50% and the test fails.
        choose(detail, R.id.radio_question_options, 0);
        detail.findViewById(R.id.detail_test_next).performClick();
        choose(detail, R.id.check_question_options, 0);
        choose(detail, R.id.check_question_options, 2);
        detail.findViewById(R.id.detail_test_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download_confirm).performClick();
        waitFor(() -> detail.findViewById(R.id.detail_test_result_layout).getVisibility() == View.VISIBLE);

        assertEquals("答题正确率：50%", ((TextView) detail.findViewById(R.id.detail_test_result_rate)).getText().toString());
        assertEquals("抱歉，您没有通过本次考试", ((TextView) detail.findViewById(R.id.detail_test_result_notice)).getText().toString());
        // A failed test also shows the try-again layout.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_test_try_layout).getVisibility());
    }

    @Test
    public void surveyAsksForEveryAnswerAndThanksOnSubmit() {
        clearUserRows("answerSheets", "U1001");
        login();
        TestActivity tests = launch(TestActivity.class, null);
        ListView surveys = ((PullToRefreshListView) tests.findViewById(R.id.survey_listview)).getRefreshableView();
        waitFor(() -> rows(surveys).contains("员工满意度问卷"));
        surveys.performItemClick(null, surveys.getHeaderViewsCount(), 0);
        DetailTestActivity detail = next(tests, DetailTestActivity.class);
        TextView title = (TextView) detail.findViewById(R.id.question_title);
        waitFor(() -> title.getText().toString().equals("1.你对办公环境的满意度"));

        // Index 3 is stored as "4": a survey choice keeps its option number counted from 1, unlike
        // the letters of a test.
        choose(detail, R.id.radio_question_options, 3);
        detail.findViewById(R.id.detail_test_next).performClick();
        assertEquals("2.你的建议", title.getText().toString());
        // A blank text answer is refused with "请填写".
        detail.findViewById(R.id.detail_test_next).performClick();
        assertEquals("请填写", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) detail.findViewById(R.id.question_et)).setText("多放些绿植");
        detail.findViewById(R.id.detail_test_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download_confirm).performClick();
        waitFor(() -> detail.findViewById(R.id.detail_test_result_layout).getVisibility() == View.VISIBLE);

        // A survey shows a thank-you notice instead of a rate.
        assertEquals("提交成功，感谢您参加本次问卷", ((TextView) detail.findViewById(R.id.detail_test_result_notice)).getText().toString());
        JsonObject sheet = row("answerSheets", "UserID", "U1001");
        assertEquals("4", sheet.getAsJsonArray("AnswerList").get(0).getAsJsonObject().get("Answer").getAsString());
        assertEquals("多放些绿植", sheet.getAsJsonArray("AnswerList").get(1).getAsJsonObject().get("Answer").getAsString());
    }
}
