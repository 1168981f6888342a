/*
 * Drives the learning screens through Robolectric against the shared test backend. Each test logs
 * in as the seed user, launches an activity with the extras it needs, waits for its list to fill
 * from the backend, then taps through the screens and checks both what is shown and the rows the
 * backend stored. A screen opened for a result is followed by taking the intent the launching
 * activity asked with and launching it by hand; results are handed back with receiveResult so the
 * first screen reloads. The base class's rows and dataRows turn adapter output into text, so the
 * asserts compare substrings and their order.
 */
package cn.obsaren.energon.learning;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.crm.CrmJobTest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.AppDirectories;
import cn.obsaren.energon.model.Courses;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.ui.crm.OptionActivity;
import cn.obsaren.energon.ui.learning.AddCourseActivity;
import cn.obsaren.energon.ui.learning.CourseAndDocumentActivity;
import cn.obsaren.energon.ui.learning.CourseLibraryActivity;
import cn.obsaren.energon.ui.learning.DetailCourseActivity;
import cn.obsaren.energon.ui.learning.EditCommentActivity;
import cn.obsaren.energon.ui.learning.LibraryComentActivity;
import cn.obsaren.energon.ui.myfile.FilesActivity;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.google.gson.JsonObject;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 29: the course library, adding a course, a course's detail with its attachment and comments. */
public class CourseJobTest extends LearningTestBase {

    /**
     * Course screens wrap their list in a pull-to-refresh view; the inner ListView it returns is
     * the one that holds the adapter, headers and rows, so every list lookup here goes through it.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    @Test
    public void libraryListsNewestFirstAndFiltersByCategory() {
        login();
        CourseLibraryActivity library = launch(CourseLibraryActivity.class, null);
        ListView courses = list(library, R.id.all_library_listview);
        // The list loads asynchronously; waiting for the last-listed seed course means the whole
        // page has arrived before the order is checked.
        waitFor(() -> rows(courses).contains("产品架构入门"));
        String shown = rows(courses);
        // indexOf on the joined row text gives each course's position, so these two asserts
        // together pin the order of the three seeded courses, newest first.
        assertTrue(shown.indexOf("大客户拜访技巧") < shown.indexOf("高效会议的组织"));
        assertTrue(shown.indexOf("高效会议的组织") < shown.indexOf("产品架构入门"));

        // The category selector opens a popup window rather than a dialog, so its list is found
        // through the application's latest popup.
        library.findViewById(R.id.library_type).performClick();
        ListView types = (ListView) Shadows.shadowOf(library.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_library_types);
        // Position 1 is the second entry of the category popup; after the reload only "大客户拜访技巧" is
        // left, as the row count of 1 checks.
        types.performItemClick(types.getChildAt(1), 1, 1);
        waitFor(() -> !rows(courses).contains("高效会议的组织"));
        assertTrue(rows(courses).contains("大客户拜访技巧"));
        assertEquals(1, dataRows(courses));
    }

    @Test
    public void addedCourseIsStoredAndListed() {
        login();
        CourseLibraryActivity library = launch(CourseLibraryActivity.class, null);
        // The add button starts the add screen for a result; the intent it asked with is taken and
        // launched by hand so the new screen gets the same extras.
        library.findViewById(R.id.head_right_btn).performClick();
        Intent asked = Shadows.shadowOf(library).getNextStartedActivityForResult().intent;
        AddCourseActivity add = launch(AddCourseActivity.class, asked);

        // taps closer than the app's throttle interval are ignored
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Saving with an empty course name is refused with a toast, and the screen stays open.
        add.findViewById(R.id.head_right_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("课程名称不可为空"));

        ((EditText) add.findViewById(R.id.et_courseName)).setText("团队复盘方法");
        ((EditText) add.findViewById(R.id.et_courseAuthor)).setText("周老师");
        add.findViewById(R.id.tv_courseType).performClick();
        // The type picker is another screen opened for a result; the shared helper chooses the
        // option and hands the choice back.
        CrmJobTest.pick(add, OptionActivity.class, R.id.option_listview, "管理");
        assertEquals("管理", ((TextView) add.findViewById(R.id.tv_courseType)).getText().toString());
        // Idles again so this second save tap lies outside the throttle interval and is not
        // dropped.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        add.findViewById(R.id.head_right_btn).performClick();
        // The add screen finishes only after the save has gone through, so waiting on it means the
        // row is in the backend.
        waitFor(add::isFinishing);

        JsonObject stored = row("courses", "Topic", "团队复盘方法");
        assertNotNull(stored);
        assertEquals("周老师", stored.get("Author").getAsString());
        // Choosing the option shown as "管理" stores CourseType 1, so the shown label and the stored
        // number are checked together.
        assertEquals(1, stored.get("CourseType").getAsInt());
        CourseLibraryActivity again = launch(CourseLibraryActivity.class, null);
        ListView courses = list(again, R.id.all_library_listview);
        waitFor(() -> rows(courses).contains("团队复盘方法"));
        // startsWith shows the new course sorts first, as the newest.
        assertTrue(rows(courses).startsWith("团队复盘方法"));
    }

    @Test
    public void courseDetailDownloadsItsAttachmentAndOpensIt() throws Exception {
        // External storage is marked mounted before the activity starts, since the download is
        // then looked for on disk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();
        DetailCourseActivity detail = launch(DetailCourseActivity.class,
                new Intent().putExtra("OnlineCourseID", "OC1"));
        ListView chapters = list(detail, R.id.list_chapter);
        waitFor(() -> rows(chapters).contains("会议清单.pdf"));
        // Title and author sit in a header view of the chapter list, so findViewById on the list
        // itself finds them.
        assertEquals("高效会议的组织", ((TextView) chapters.findViewById(R.id.tv_course_lib_name)).getText().toString());
        assertEquals("陈老师", ((TextView) chapters.findViewById(R.id.tv_author)).getText().toString());

        // Headers come first in the adapter, so the header count is the adapter position of the
        // first attachment row.
        int row = chapters.getHeaderViewsCount();
        // getView with no recycled view builds a fresh row bound to the current item, whether or
        // not the list has laid it out.
        View item = chapters.getAdapter().getView(row, null, chapters);
        item.findViewById(R.id.attach_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The download starts only once the confirm dialog is accepted.
        dialog.findViewById(R.id.download_confirm).performClick();
        // the file server's address ends in the file's name, which the download keeps
        File file = new File(MyApplication.getInstance().getDownloadDir(), "会议清单.pdf");
        waitFor(() -> file.exists() && "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The downloaded bytes are read as UTF-8 and must contain the file's name, tying the file
        // to the backend's attachment.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("会议清单.pdf"));

        // The row is built again after the download so it reflects the new state, in which the
        // open button is visible.
        View opened = chapters.getAdapter().getView(row, null, chapters);
        assertEquals(View.VISIBLE, opened.findViewById(R.id.attach_open).getVisibility());
        opened.findViewById(R.id.attach_open).performClick();
        // Opening starts the PDF viewer activity with the local file's path as the intent's data.
        Intent viewer = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), viewer.getData().getPath());
    }

    @Test
    public void commentIsWrittenThenListed() {
        // Removes the user's comments from earlier runs, so before this test the list holds only
        // the seeded comment and the new one becomes number 1.
        clearUserRows("courseComments", "U1001");
        login();
        LibraryComentActivity comments = launch(LibraryComentActivity.class,
                new Intent().putExtra("OnlineCourseID", "OC1"));
        ListView shown = list(comments, R.id.detail_library_comment_listviews);
        waitFor(() -> rows(shown).contains("很实用"));

        comments.findViewById(R.id.edit_comment_btn).performClick();
        Intent asked = Shadows.shadowOf(comments).getNextStartedActivityForResult().intent;
        EditCommentActivity edit = launch(EditCommentActivity.class, asked);
        ((EditText) edit.findViewById(R.id.edit_comment_title)).setText("结构清楚");
        // Tapping complete with no rating is refused; the toast asks for a score.
        edit.findViewById(R.id.edit_comment_complete).performClick();
        assertEquals("请对本课程进行评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) edit.findViewById(R.id.edit_comment_rating)).setRating(5);
        ((EditText) edit.findViewById(R.id.edit_comment_content)).setText("例子很多");
        edit.findViewById(R.id.edit_comment_complete).performClick();
        waitFor(edit::isFinishing);

        // The stored Reviewer is the logged-in user's name; no field on the edit screen sets it.
        assertEquals("张伟", row("courseComments", "Title", "结构清楚").get("Reviewer").getAsString());
        // Hands the edit screen's result back to the comment list so it reloads.
        Shadows.shadowOf(comments).receiveResult(asked, Activity.RESULT_OK, null);
        // Rows are numbered newest first: the new comment is 1 and the seeded one moves to 2.
        waitFor(() -> rows(shown).startsWith("1.结构清楚 来自“张伟”"));
        assertTrue(rows(shown).contains("2.很实用"));
    }

    @Test
    public void aFileOfMineIsAddedToACourseAsCourseware() throws Exception {
        // Puts a small PDF in the folder the file browser lists as the user's courseware, so the
        // picker shows it.
        File mine = new File(AppDirectories.baseDir + "/file/courseware/架构图.pdf");
        mine.getParentFile().mkdirs();
        Files.write(mine.toPath(), "%PDF-1.4 架构图\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
        login();
        DetailCourseActivity detail = launch(DetailCourseActivity.class, new Intent().putExtra("OnlineCourseID", "OC3"));
        ListView chapters = list(detail, R.id.list_chapter);
        waitFor(() -> "产品架构入门".equals(((TextView) chapters.findViewById(R.id.tv_course_lib_name)).getText().toString()));
        // The add-courseware button is in the chapter list's header.
        chapters.findViewById(R.id.add_courseWare).performClick();
        FilesActivity files = next(detail, FilesActivity.class);
        ListView shown = (ListView) files.findViewById(R.id.lv);
        waitFor(() -> rows(shown).contains("架构图.pdf"));

        // Splitting the joined rows on "|" gives one piece per data row, so a piece's index is
        // used as the clicked position.
        String[] rows = rows(shown).split("\\|");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains("架构图.pdf")) {
                shown.performItemClick(null, i, i);
            }
        }
        // The left button of the confirm dialog accepts adding the file to the course.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        waitFor(files::isFinishing);

        // The course's first courseware entry must be the added file, with its name and its
        // extension stored as separate fields.
        JsonObject ware = row("courses", "OnlineCourseId", "OC3").getAsJsonArray("CourseWareList").get(0).getAsJsonObject();
        assertEquals("架构图.pdf", ware.get("OriginalName").getAsString());
        assertEquals(".pdf", ware.get("ExtName").getAsString());
        DetailCourseActivity again = launch(DetailCourseActivity.class, new Intent().putExtra("OnlineCourseID", "OC3"));
        ListView listed = list(again, R.id.list_chapter);
        waitFor(() -> rows(listed).contains("架构图.pdf"));
    }

    @Test
    public void groupCoursesAreListedFromTheirIds() {
        login();
        LibraryCourse meeting = new LibraryCourse();
        meeting.setOnlineCourseId("OC1");
        LibraryCourse architecture = new LibraryCourse();
        architecture.setOnlineCourseId("OC3");
        // The courses carry only their ids, so the titles checked below can only have come from
        // looking them up in the backend.
        Intent intent = new Intent().putExtra("groupId", "G1").putExtra("groupName", "产品组")
                .putExtra("courses", new Courses(Arrays.asList(meeting, architecture)));
        CourseAndDocumentActivity group = launch(CourseAndDocumentActivity.class, intent);
        // The screen's lists are not reached by id here; every ListView under the window's decor
        // view is searched instead.
        waitFor(() -> shownLists(group.getWindow().getDecorView()).contains("产品架构入门"));
        assertTrue(shownLists(group.getWindow().getDecorView()).contains("高效会议的组织"));
    }

    /** The rows of every list view under the given view. */
    private static String shownLists(View view) {
        // A ListView's rows are read through its adapter, so its children are not walked as well.
        if (view instanceof ListView) {
            return rows((ListView) view);
        }
        StringBuilder out = new StringBuilder();
        // Children are walked depth first; views that are neither lists nor groups add nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shownLists(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
