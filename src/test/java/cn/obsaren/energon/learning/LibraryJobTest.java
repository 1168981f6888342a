/*
 * Checks the grid-style library: a course opened from the all-courses grid is collected in its
 * detail screen, shows up in the collected grid of a newly launched library, and is uncollected
 * again, with the backend's favourites table checked each way. A second test reads the learning
 * tasks grid, which needs no login.
 */
package cn.obsaren.energon.learning;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.learning.DetailLibraryActivity;
import cn.obsaren.energon.ui.learning.LearningTaskActivity;
import cn.obsaren.energon.ui.learning.LibraryActivity;

import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshGridView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 30: the library lists courses, a course's detail collects it, the collected tab lists it; the learning tasks grid. */
public class LibraryJobTest extends LearningTestBase {

    private static GridView grid(LibraryActivity library, int id) {
        return ((PullToRefreshGridView) library.findViewById(id)).getRefreshableView();
    }

    @Test
    public void collectingACourseInItsDetailListsItUnderCollected() {
        // The collected grid must start empty, so the user's favourites from earlier runs are
        // removed.
        clearUserRows("courseFavorites", "U1001");
        login();
        LibraryActivity library = launch(LibraryActivity.class, null);
        GridView all = grid(library, R.id.all_library_gridview);
        waitFor(() -> rows(all).contains("产品架构入门"));
        assertEquals(0, dataRows(grid(library, R.id.collect_library_gridview)));

        // The split gives one more piece than there are data rows, the trailing newline, which
        // never holds the title.
        int position = rows(all).split("\\|").length;
        for (int i = 0; i < position; i++) {
            if (rows(all).split("\\|")[i].contains("产品架构入门")) {
                all.performItemClick(null, i, i);
            }
        }
        DetailLibraryActivity detail = next(library, DetailLibraryActivity.class);
        TextView collect = (TextView) detail.findViewById(R.id.detail_library_collect);
        TextView name = (TextView) detail.findViewById(R.id.detail_library_name);
        waitFor(() -> "产品架构入门".equals(name.getText().toString()));
        // Before collecting, the button reads "收藏"; the tap below switches it to "取消收藏".
        assertEquals("收藏", collect.getText().toString());
        assertEquals("王工", ((TextView) detail.findViewById(R.id.detail_library_author)).getText().toString());

        collect.performClick();
        waitFor(() -> "取消收藏".equals(collect.getText().toString()));
        assertNotNull(row("courseFavorites", "UserID", "U1001"));

        // A new library is launched so its collected grid loads from the backend after the
        // favourite was stored.
        LibraryActivity again = launch(LibraryActivity.class, null);
        // Switches to the collected tab before its grid is read.
        again.findViewById(R.id.collcet_libraries).performClick();
        GridView collected = grid(again, R.id.collect_library_gridview);
        waitFor(() -> rows(collected).contains("产品架构入门"));
        assertEquals(1, dataRows(collected));

        // The first detail screen is still live, so its button toggles the favourite back off.
        collect.performClick();
        waitFor(() -> "收藏".equals(collect.getText().toString()));
        assertNull(row("courseFavorites", "UserID", "U1001"));
    }

    @Test
    public void learningTasksShowTwoOpenAndTheRestLocked() {
        LearningTaskActivity tasks = launch(LearningTaskActivity.class, new Intent());
        GridView grid = (GridView) tasks.findViewById(R.id.learning_task_gridview);
        // With ten tasks and two open, the third one, index 2, already shows the countdown as not
        // started.
        assertEquals(10, grid.getAdapter().getCount());
        assertTrue(rows(grid).split("\\|")[2].contains("倒计时未开启"));
    }
}
