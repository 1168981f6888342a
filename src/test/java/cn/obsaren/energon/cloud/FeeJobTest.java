/*
 * Drives the fee screens of one project group the way a user would. It adds a category, adds a
 * record under it, deletes that record, and checks each step both on screen and in the backend's
 * "balances" table, which balance() searches by group id and type. Robolectric does not deliver
 * activity results by itself, so start() takes each started intent and launches it, and
 * returnResult() later hands the finished screen's result code and intent back to its caller. Each
 * returnResult() therefore needs the intent that the matching start() stored. The last two tests
 * launch the detail and category screens directly to reach their refusal paths.
 */
package cn.obsaren.energon.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridLayout;

import cn.obsaren.energon.R;
import cn.obsaren.energon.projectmanage.ProjectPaneJobTest;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.module.bean.BalanceEntity;
import cn.obsaren.energon.module.ui.activity.FeeActivity;
import cn.obsaren.energon.module.ui.activity.FeeCategoryActivity;
import cn.obsaren.energon.module.ui.activity.FeeDetailActivity;
import cn.obsaren.energon.module.ui.activity.FeeListActivity;
import cn.obsaren.energon.reslib.dao.DaoHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 25: a project group's fees, through BalanceApi. */
public class FeeJobTest extends LoggedInTest {

    /** FeeActivity from the pane of the project group 财务系统升级群 (G-PRJ-2: 客服小王 and 张伟), opened from the chat list. */
    private static FeeActivity openFees() {
        // The pane's cost button is waited for before the click, since findViewById returns null
        // until the view exists. The method returns only once the income text is shown, so callers
        // get a fee screen that has finished its first load.
        ChatActivity chat = ProjectPaneJobTest.openPane("财务系统升级群");
        waitFor(() -> chat.findViewById(R.id.tv_costApplication) != null);
        chat.findViewById(R.id.tv_costApplication).performClick();
        FeeActivity fee = nextOf(chat, FeeActivity.class);
        waitFor(() -> screenText(fee).contains("收入明细"));
        return fee;
    }

    /**
     * Scans the whole table in order and returns the first entry whose BindId matches and whose
     * Type equals type. The tests use type 0 for the categories and records they add, and type 2
     * for the per-member page. It returns null when nothing matches, so the chained .get(...)
     * calls in the tests throw NullPointerException in that case rather than failing an assertion.
     */
    private static JsonObject balance(String groupId, int type) {
        for (JsonElement e : backend.table("balances")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("BindId").getAsString().equals(groupId) && b.get("Type").getAsInt() == type) {
                return b;
            }
        }
        return null;
    }

    /**
     * Pops the next intent that from started, so each call consumes one, and asserts which class
     * it targets. The intent is written into started[0], a one-slot array used as an out
     * parameter, so the caller can later pass it to returnResult. The activity returned is a fresh
     * instance launched with that same intent.
     */
    private static <T extends Activity> T start(Activity from, Class<T> type, Intent[] started) {
        started[0] = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return launch(type, started[0]);
    }

    /**
     * Delivers the finished screen's result code and result intent to to, as the answer to the
     * request started.
     */
    private static void returnResult(Activity to, Intent started, Activity from) {
        Shadows.shadowOf(to).receiveResult(started, Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
    }

    @Test
    public void addCategoryAndRecordThenDeleteTheRecordTheBalanceFollowing() {
        FeeActivity fee = openFees();
        // The main screen syncs the address book, which the record list names creators from.
        waitFor(() -> DaoHelper.getInstance().getEmployeeDao().load("U1001") != null);
        // This slot first holds the category screen's intent and is later overwritten with the
        // detail screen's. listStarted is kept apart because the list's intent is still needed
        // after the detail screen has answered.
        Intent[] started = new Intent[1];

        fee.findViewById(R.id.rel_add).performClick();
        FeeCategoryActivity category = start(fee, FeeCategoryActivity.class, started);
        ((EditText) category.findViewById(R.id.et_category)).setText("差旅");
        category.findViewById(R.id.right_btn).performClick();
        waitFor(category::isFinishing);
        // The backend is checked before the result is handed back, so the category shown on screen
        // afterwards comes from the fee screen reacting to that returned result.
        assertTrue(balance("G-PRJ-2", 0).get("CategoryInfo").getAsString().contains("差旅"));
        returnResult(fee, started[0], category);
        waitFor(() -> findText(fee.getWindow().getDecorView(), "差旅") != null);

        // The text view is found by its label, and the click goes to the row that holds it.
        rowOf(findText(fee.getWindow().getDecorView(), "差旅")).performClick();
        Intent[] listStarted = new Intent[1];
        FeeListActivity list = start(fee, FeeListActivity.class, listStarted);
        list.findViewById(R.id.rel_add).performClick();
        // Reusing started is fine here: the category screen's intent was already passed to
        // returnResult above.
        FeeDetailActivity detail = start(list, FeeDetailActivity.class, started);
        ((EditText) detail.findViewById(R.id.et_name)).setText("机票");
        ((EditText) detail.findViewById(R.id.et_money)).setText("1200");
        detail.findViewById(R.id.right_btn).performClick();
        waitFor(detail::isFinishing);
        // One saved record means the type-0 balance's RecordList holds exactly one entry.
        assertEquals(1, balance("G-PRJ-2", 0).getAsJsonArray("RecordList").size());
        returnResult(list, started[0], detail);
        waitFor(() -> findText(list.getWindow().getDecorView(), "机票") != null);
        // The creator's name can only be shown because the address-book entry was waited for at
        // the start of the test.
        assertTrue(screenText(list).contains("张伟"));
        // The back button finishes the list; its result is then handed back to the fee screen so
        // the fee screen reloads its totals.
        list.findViewById(R.id.left_btn).performClick();
        returnResult(fee, listStarted[0], list);
        // The 1200 typed into the record becomes the screen's income. Comparing floats exactly is
        // sound here because 1200 is exactly representable as a float.
        waitFor(() -> fee.getIncome() == 1200f);

        rowOf(findText(fee.getWindow().getDecorView(), "差旅")).performClick();
        // listStarted is overwritten with the second list launch. The first one was already
        // answered.
        FeeListActivity again = start(fee, FeeListActivity.class, listStarted);
        waitFor(() -> findText(again.getWindow().getDecorView(), "机票") != null);
        // A long press opens a confirm dialog; clicking its positive button is what deletes the
        // record.
        rowOf(findText(again.getWindow().getDecorView(), "机票")).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> findText(again.getWindow().getDecorView(), "机票") == null);
        assertEquals(0, balance("G-PRJ-2", 0).getAsJsonArray("RecordList").size());
        again.findViewById(R.id.left_btn).performClick();
        returnResult(fee, listStarted[0], again);
        // Once the record is gone, the income goes back from 1200 to 0.
        waitFor(() -> fee.getIncome() == 0f);
    }

    @Test
    public void rewardPageKeepsACategoryForEachMember() {
        FeeActivity fee = openFees();
        // The type-2 balance is filled while the screen loads, so the test waits for its
        // CategoryInfo to name the first member. The second member is then checked at once.
        waitFor(() -> balance("G-PRJ-2", 2).get("CategoryInfo").getAsString().contains("客服小王"));
        assertTrue(balance("G-PRJ-2", 2).get("CategoryInfo").getAsString().contains("张伟"));
        ((ViewPager) fee.findViewById(R.id.vp_topGroup)).setCurrentItem(2);
        // Page index 2 of the top pager is where the per-member categories are listed.
        waitFor(() -> findText(fee.getWindow().getDecorView(), "客服小王") != null);
    }

    @Test
    public void recordWithoutNameIsNotSentAndAnUnknownBalanceIsRefused() {
        // No BalanceBean or name is given. Only the amount is filled in, to reach the empty-name
        // check.
        Bundle bundle = new Bundle();
        bundle.putInt("showType", 1);
        bundle.putInt("Category", 0);
        FeeDetailActivity detail = launch(FeeDetailActivity.class, new Intent().putExtras(bundle));
        ((EditText) detail.findViewById(R.id.et_money)).setText("50");
        detail.findViewById(R.id.right_btn).performClick();
        // The toast is read without waiting, so the empty name is refused before any request is
        // made.
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());

        // The category screen reads Type, BalanceId and CategoryInfo from its extras. "[]" is an
        // empty JSON array, and the id matches no balance.
        Bundle unknown = new Bundle();
        unknown.putInt("Type", 1);
        unknown.putString("BalanceId", "no-such-balance");
        unknown.putString("CategoryInfo", "[]");
        FeeCategoryActivity category = launch(FeeCategoryActivity.class, new Intent().putExtras(unknown));
        ((EditText) category.findViewById(R.id.et_category)).setText("办公");
        category.findViewById(R.id.right_btn).performClick();
        // This refusal comes back from the server, so the toast is waited for.
        waitFor(() -> "账目不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPhotoLeftShownAfterARefusedSaveCanStillBeLongPressedAway() throws Exception {
        // A bean carrying only an id the backend does not know, so the save below is refused.
        BalanceEntity.BalanceListBean unknown = new BalanceEntity.BalanceListBean();
        unknown.setBalanceId("no-such-balance");
        Bundle bundle = new Bundle();
        bundle.putInt("showType", 1);
        bundle.putInt("Category", 0);
        bundle.putSerializable("BalanceBean", unknown);
        FeeDetailActivity detail = launch(FeeDetailActivity.class, new Intent().putExtras(bundle));
        ((EditText) detail.findViewById(R.id.et_name)).setText("机票");
        ((EditText) detail.findViewById(R.id.et_money)).setText("1200");
        // A real 40×30 PNG in the cache dir gives the gallery result a file that can be decoded
        // and shown.
        File receipt = new File(detail.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(receipt)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The add button opens a choice dialog. Its gallery option starts an activity for a
        // result, which is answered here with the file's URI.
        detail.findViewById(R.id.btn_addPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.head_by_gallery).performClick();
        Shadows.shadowOf(detail).receiveResult(Shadows.shadowOf(detail).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt)));
        GridLayout grid = (GridLayout) detail.findViewById(R.id.gl_pic);
        // The picked photo appears as the grid's single child.
        assertEquals(1, grid.getChildCount());

        // the photo uploads, then the record is refused: the photo stays on the screen
        detail.findViewById(R.id.right_btn).performClick();
        // The upload happens before the refusal, so the toast only comes after both requests.
        waitFor(() -> "账目不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A long press on the photo that stayed in the grid removes it, leaving zero children.
        grid.getChildAt(0).performLongClick();
        assertEquals(0, grid.getChildCount());
    }
}
