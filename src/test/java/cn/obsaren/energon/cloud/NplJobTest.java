/*
 * Logs in as the second seed company's user and works the NPL listings reached from the cloud
 * services screen. openNpl taps the module row and waits for the first listing. The first test
 * checks the default order, the toggled sort and one listing's detail. The second narrows the list
 * by loan type and then by region. The filter and region results are handed back by hand with
 * receiveResult, and the tall-screen qualifier lets every listing be laid out so the screen-text
 * checks see them all.
 */
package cn.obsaren.energon.cloud;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.cloud.CloudActivity;
import cn.obsaren.npl.ui.activity.NplActivity;
import cn.obsaren.npl.ui.activity.NplDetailActivity;
import cn.obsaren.npl.ui.activity.NplFilterActivity;
import cn.obsaren.npl.ui.activity.RegionActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 26: NPL listings from the cloud services screen (a tall screen shows the whole list). */
@Config(qualifiers = "h2000dp")
public class NplJobTest extends LoggedInTest {

    /** The second seed company's user: its modules are BP and NPL. */
    @Override
    protected String[] account() {
        return new String[]{"venture", "chen@venture.example", "chen123"};
    }

    private static NplActivity openNpl() {
        CloudActivity cloud = CloudBpJobTest.openCloud();
        ListView list = (ListView) cloud.findViewById(R.id.listView);
        // rowOf walks up from the module name to its row, which performItemClick needs as a view.
        View row = rowOf(findText(list, "不良资产"));
        // The row's index among the list's children is used as its position; this equals the
        // adapter position only while the list is unscrolled.
        list.performItemClick(row, list.indexOfChild(row), 0);
        NplActivity npl = next(cloud, NplActivity.class);
        assertNotNull(npl);
        // Returns only once a listing number is on screen, so the list has loaded.
        waitFor(() -> screenText(npl).contains("编号：NPL-2026-001"));
        return npl;
    }

    private static void click(Activity activity, String text) {
        // Waits until the text appears anywhere on the screen, then clicks its list row rather
        // than the text view, so the row's own click handler runs.
        waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
        rowOf(findText(activity.getWindow().getDecorView(), text)).performClick();
    }

    private static boolean inOrder(String text, String... parts) {
        // Returns true when each part occurs and its first occurrence starts no later than the
        // next part's. For "B A C" with parts A then B, indexOf(A) is 2 and indexOf(B) is 0, so
        // the result is false. A missing last part gives -1, which is below any found index, so
        // that also gives false. A single part is never checked and gives true.
        for (int i = 1; i < parts.length; i++) {
            if (text.indexOf(parts[i - 1]) < 0 || text.indexOf(parts[i - 1]) > text.indexOf(parts[i])) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void listsSortsAndShowsOneListing() {
        NplActivity npl = openNpl();
        // The default order lists the second listing, then the first, then the third.
        waitFor(() -> inOrder(screenText(npl), "NPL-2026-002", "NPL-2026-001", "NPL-2026-003"));

        // The first tab toggles a sort. One click reverses the order to third, first, second, and
        // a second click restores the default.
        npl.findViewById(R.id.tab1).performClick();
        waitFor(() -> inOrder(screenText(npl), "NPL-2026-003", "NPL-2026-001", "NPL-2026-002"));
        npl.findViewById(R.id.tab1).performClick();
        waitFor(() -> inOrder(screenText(npl), "NPL-2026-002", "NPL-2026-001", "NPL-2026-003"));

        click(npl, "编号：NPL-2026-003");
        // Tapping a listing's number row opens its detail, which loads asynchronously; the first
        // expected text is waited for before the rest is read.
        NplDetailActivity detail = next(npl, NplDetailActivity.class);
        waitFor(() -> screenText(detail).contains("招商银行深圳分行"));
        String text = screenText(detail);
        assertTrue(text.contains("深圳中盈担保有限公司"));
        assertTrue(text.contains("生产设备一批"));
        assertTrue(text.contains("执行"));
        assertTrue(text.contains("保证"));

        // The toolbar's navigation button has no id here, so it is found as an ImageButton child;
        // clicking it must finish the detail screen.
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(detail.isFinishing());
    }

    @Test
    public void filterAndRegionNarrowTheList() {
        NplActivity npl = openNpl();
        // The search menu item starts the filter screen. Its intent is kept so the result can be
        // delivered against it.
        Shadows.shadowOf(npl).clickMenuItem(R.id.action_search);
        Intent filterIntent = Shadows.shadowOf(npl).getNextStartedActivity();
        NplFilterActivity filter = launch(NplFilterActivity.class, filterIntent);
        // Tapping the loan-type chip selects it, and confirm puts the filter into the result
        // intent.
        findText(filter.findViewById(R.id.fluid_loanType), "信用").performClick();
        filter.findViewById(R.id.btn_confirm).performClick();
        Shadows.shadowOf(npl).receiveResult(filterIntent, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        // With the filter applied, only the second listing remains.
        waitFor(() -> screenText(npl).contains("NPL-2026-002") && !screenText(npl).contains("NPL-2026-001"));
        assertFalse(screenText(npl).contains("NPL-2026-003"));

        Shadows.shadowOf(npl).clickMenuItem(R.id.action_search);
        filterIntent = Shadows.shadowOf(npl).getNextStartedActivity();
        NplFilterActivity clear = launch(NplFilterActivity.class, filterIntent);
        // Tapping the same chip again deselects it, so this confirm clears the filter and the full
        // list returns.
        findText(clear.findViewById(R.id.fluid_loanType), "信用").performClick();
        clear.findViewById(R.id.btn_confirm).performClick();
        Shadows.shadowOf(npl).receiveResult(filterIntent, Activity.RESULT_OK, Shadows.shadowOf(clear).getResultIntent());
        waitFor(() -> screenText(npl).contains("NPL-2026-001"));

        // Region picking uses RegionActivity twice. The province screen starts a city screen, and
        // the city's result passes through the province screen back to the list.
        npl.findViewById(R.id.changeCity).performClick();
        Intent provinceIntent = Shadows.shadowOf(npl).getNextStartedActivity();
        RegionActivity provinces = launch(RegionActivity.class, provinceIntent);
        click(provinces, "广东省");
        Intent cityIntent = Shadows.shadowOf(provinces).getNextStartedActivity();
        RegionActivity cities = launch(RegionActivity.class, cityIntent);
        waitFor(() -> findText(cities.getWindow().getDecorView(), "广州市") != null);
        // A city of another province must be absent, which shows the city list is limited to the
        // chosen province.
        assertTrue(findText(cities.getWindow().getDecorView(), "北京市") == null);
        click(cities, "深圳市");
        // Picking a city finishes the city screen at once, and receiving its result finishes the
        // province screen as well.
        assertTrue(cities.isFinishing());
        Shadows.shadowOf(provinces).receiveResult(cityIntent, Activity.RESULT_OK, Shadows.shadowOf(cities).getResultIntent());
        assertTrue(provinces.isFinishing());
        Shadows.shadowOf(npl).receiveResult(provinceIntent, Activity.RESULT_OK, Shadows.shadowOf(provinces).getResultIntent());
        // The region button shows the chosen city followed by the switch suffix.
        assertEquals("深圳市[切换]", ((TextView) npl.findViewById(R.id.changeCity)).getText().toString());
        // Only the third listing lies in the chosen city.
        waitFor(() -> screenText(npl).contains("NPL-2026-003") && !screenText(npl).contains("NPL-2026-002"));
        assertFalse(screenText(npl).contains("NPL-2026-001"));
    }
}
