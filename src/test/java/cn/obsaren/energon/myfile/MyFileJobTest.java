/*
 * Robolectric tests of the file screens, run against real files on disk. The first test writes two
 * files into the app's myfiles folder, then lists them and opens each one. It then deletes one of
 * them through the row's swipe menu. The second test copies a file from a temporary folder into
 * the app through a view intent, then finds it in the listing. Row lookup goes through position,
 * which turns the joined row text into an adapter index. The swipe menu is reached through menu
 * and click, which search a row view for the menu entry with a given title.
 */
package cn.obsaren.energon.myfile;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.AppDirectories;
import cn.obsaren.energon.learning.LearningTestBase;
import cn.obsaren.energon.ui.myfile.CopyFileActivity;
import cn.obsaren.energon.ui.myfile.FilePreviewActivity;
import cn.obsaren.energon.ui.myfile.MyFileActivity;

import com.artifex.mupdfdemo.MuPDFActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 35: my files are listed, opened, copied in and deleted with the swipe menu. */
public class MyFileJobTest extends LearningTestBase {

    /**
     * Creates missing parent folders first, then writes the text as UTF-8, replacing any file left
     * by an earlier run.
     */
    private static File write(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static int position(ListView list, String name) {
        // The joined row text is split on "|", so the index of an entry is used directly as the
        // adapter position. This holds only while rows yields one entry per adapter row, in order.
        String[] shown = rows(list).split("\\|");
        for (int i = 0; i < shown.length; i++) {
            // A substring match returns the first row that contains the name. For example, "a.txt"
            // would also match a row for "ba.txt".
            if (shown[i].contains(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed: " + rows(list));
    }

    /** Clicks the swipe menu item of the row that has the given title. */
    private static void menu(ListView list, int position, String title) {
        // A null convertView makes the adapter build a fresh row view, which carries the same menu
        // items as the on-screen row.
        View row = list.getAdapter().getView(position, null, list);
        click(row, title);
    }

    private static boolean click(View view, String title) {
        // The search is depth-first. contentEquals compares the text as a CharSequence, so styled
        // text still matches. The parent of the matching label gets the click, because the click
        // is performed on that container and not on the label itself.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            ((View) view.getParent()).performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        // Returning false lets the loop in the caller go on to the next sibling.
        return false;
    }

    @Test
    public void filesAreListedOpenedAndDeleted() throws Exception {
        File dir = new File(AppDirectories.baseDir + "/file/myfiles");
        File pdf = write(dir, "季度计划.pdf", "%PDF-1.4\n%%EOF\n");
        File notes = write(dir, "会议纪要.txt", "纪要");
        MyFileActivity files = launch(MyFileActivity.class, new Intent());
        ListView list = (ListView) files.findViewById(R.id.lv_files);
        waitFor(() -> rows(list).contains("季度计划.pdf") && rows(list).contains("会议纪要.txt"));

        int at = position(list, "季度计划.pdf");
        // No view is passed; the position doubles as the id.
        list.performItemClick(null, at, at);
        Intent viewer = Shadows.shadowOf(files).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets a file URI whose path must be the absolute path written above.
        assertEquals(pdf.getAbsolutePath(), viewer.getData().getPath());

        at = position(list, "会议纪要.txt");
        list.performItemClick(null, at, at);
        FilePreviewActivity preview = next(files, FilePreviewActivity.class);
        assertEquals("会议纪要.txt", ((TextView) preview.findViewById(R.id.tv_fileName)).getText().toString());

        // The text file's row is still at the same position because nothing was removed in
        // between.
        menu(list, at, "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString().contains("会议纪要.txt"));
        // The left button is the one that confirms deletion. Both the file and its row are gone
        // straight after the click, without waiting.
        confirm.findViewById(R.id.btn_left).performClick();
        assertFalse(notes.exists());
        assertFalse(rows(list).contains("会议纪要.txt"));
        assertTrue(rows(list).contains("季度计划.pdf"));
    }

    @Test
    public void aFileFromElsewhereIsCopiedIntoMyFiles() throws Exception {
        File outside = write(Files.createTempDirectory("shared").toFile(), "报价单.txt", "报价 100");
        File copied = new File(AppDirectories.baseDir + "/file", "报价单.txt");
        // The copy lands in baseDir/file, not in myfiles. It is deleted first so that a copy from
        // an earlier run cannot satisfy the checks below.
        copied.delete();
        // another app's "open with" finds the copy screen
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(outside), "text/plain");
        // This resolves through the manifest's intent filters, so it checks that a text/plain view
        // intent for a file URI reaches the copy screen.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0);
        assertEquals(CopyFileActivity.class.getName(), found.activityInfo.name);
        CopyFileActivity copy = launch(CopyFileActivity.class, open);
        // the copy shows its full bar for half a second before it closes
        waitFor(() -> {
            // Each poll moves the main looper on by 100 ms. After about five polls the delayed
            // finish runs and isFinishing turns true.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return copy.isFinishing();
        });
        assertEquals("报价单.txt以成功转存至阿米巴", ShadowToast.getTextOfLatestToast());
        assertEquals("报价 100", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));

        MyFileActivity files = launch(MyFileActivity.class, new Intent());
        ListView list = (ListView) files.findViewById(R.id.lv_files);
        waitFor(() -> rows(list).contains("报价单.txt"));
    }
}
