/*
 * Address book tests reached from the chat tab after logging in as the service account. They cover
 * rows with the pinyin letter index, filtering by department, the often-contact label with the 全部
 * choice, and a search whose result opens a detail that dials. Logging in, reading rows and
 * waiting for text reuse helpers from ChatTabJobTest. The list fills asynchronously, so every
 * check first waits for a known name.
 */
package cn.obsaren.energon.addressbook;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.addressbook.AddressBookActivity;
import cn.obsaren.energon.ui.addressbook.DetailContactActivity;
import cn.obsaren.energon.ui.common.SearchActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.talvevo.lib.widget.addressbook.RightSideBar;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Arrays;

import static cn.obsaren.energon.chat.ChatTabJobTest.login;
import static cn.obsaren.energon.chat.ChatTabJobTest.rows;
import static cn.obsaren.energon.chat.ChatTabJobTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 9: the address book from the chat tab: colleagues with their pinyin index, departments, search, detail. */
public class AddressBookJobTest extends AppTestBase {

    static AddressBookActivity open() {
        TabMainActivity main = login("service@demo.example", "service");
        // head_left_btn on the main screen is the button that starts the address book.
        main.findViewById(R.id.head_left_btn).performClick();
        AddressBookActivity book = next(main, AddressBookActivity.class);
        ListView list = book.findViewById(R.id.address_book_listview);
        // Until the adapter exists the supplier answers "", so waitForText keeps pumping until
        // 李娜's row is listed.
        waitForText(() -> list.getAdapter() == null ? "" : rows(list), "李娜");
        return book;
    }

    @Test
    public void colleaguesListedWithPinyinIndexAndFilteredByDepartment() throws Exception {
        AddressBookActivity book = open();
        ListView list = book.findViewById(R.id.address_book_listview);
        String rows = rows(list);
        // Rows are read as "name|…" text, and "2位同事" is the colleague count the list shows for 李娜
        // and 张伟.
        assertTrue(rows, rows.contains("李娜|") && rows.contains("张伟|") && rows.contains("2位同事"));
        // 客服小王 must not appear among the colleague rows.
        assertFalse(rows, rows.contains("客服小王"));
        // The side bar's letters are private, so the test reads mLetters by reflection and waits
        // until it is set.
        Field letters = RightSideBar.class.getDeclaredField("mLetters");
        letters.setAccessible(true);
        RightSideBar sideBar = book.findViewById(R.id.address_book_sidebar);
        waitFor(() -> {
            try {
                return letters.get(sideBar) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The letters are L for 李娜 and Z for 张伟, the pinyin initials of their surnames, in sorted
        // order.
        assertEquals("[L, Z]", Arrays.toString((String[]) letters.get(sideBar)));

        // 总经办 holds 研发部 (张伟) and 市场部 (李娜): picking 研发部 leaves 张伟.
        ExpandableListView departs = book.findViewById(R.id.contact_departs);
        waitFor(() -> departs.getExpandableListAdapter() != null);
        assertEquals("总经办", ((cn.obsaren.energon.model.Department) departs.getExpandableListAdapter().getGroup(0)).getUnitName());
        // The child row view is built straight from the adapter and clicked, as tapping 研发部 under
        // 总经办 would.
        departs.getExpandableListAdapter().getChildView(0, 0, true, null, departs).performClick();
        // The count row drops to one colleague once the filter applies.
        waitForText(() -> rows(list), "1位同事");
        assertTrue(rows(list).contains("张伟|"));
        assertFalse(rows(list).contains("李娜"));
    }

    @Test
    public void allInTheFilterAfterTheOftenContactLabelStillListsEveryoneWithTheIndex() {
        AddressBookActivity book = open();
        ListView list = book.findViewById(R.id.address_book_listview);
        View label = book.findViewById(R.id.often_contact_layout);
        // The label is tapped twice before choosing 全部, and the adapter object is saved so the
        // wait below notices a new one.
        label.performClick();
        label.performClick();
        Object before = list.getAdapter();
        book.findViewById(R.id.rel_all).performClick();
        // The comparison is by identity, so the wait ends only when the list gets a new adapter,
        // not merely new data.
        waitFor(() -> list.getAdapter() != before);
        assertTrue(rows(list), rows(list).contains("李娜|") && rows(list).contains("2位同事"));
        // the filtered list hides the letter index; the next full list brings it back
        label.performClick();
        assertEquals(View.VISIBLE, book.findViewById(R.id.address_book_sidebar).getVisibility());
    }

    @Test
    public void searchFindsColleagueByNameWhoseDetailDials() {
        AddressBookActivity book = open();
        book.findViewById(R.id.fl_search).performClick();
        SearchActivity search = next(book, SearchActivity.class);
        EditText input = search.findViewById(R.id.et_search);
        // The text is entered and then the IME search action is sent, the same path as pressing
        // search on the keyboard.
        input.setText("李");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results are a PullToRefreshListView, whose inner ListView holds the rows behind any
        // header rows.
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.lv_content)).getRefreshableView();
        waitForText(() -> results.getAdapter() == null ? "" : rows(results), "李娜");
        assertFalse(rows(results).contains("张伟"));
        // This is the position of the first real row, past the header rows.
        int first = results.getHeaderViewsCount();
        // The list's adapter counts the header rows too, so the same position serves for the click
        // and for its id.
        results.performItemClick(null, first, results.getAdapter().getItemId(first));
        DetailContactActivity detail = next(search, DetailContactActivity.class);
        assertNotNull(detail);
        // The detail's text loads asynchronously, and 李娜's department 市场部 marks it as loaded.
        waitForText(() -> screenText(detail), "市场部");
        detail.findViewById(R.id.detail_contact_tel_layout).performClick();
        // The tap only starts an activity, so the test reads the dial intent rather than placing a
        // call.
        Intent dial = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-80000002", dial.getDataString());
    }
}
