/*
 * Tests registration requests as the service account sees them: the list of pending requests, the
 * agree and refuse buttons on the detail screen, loading a further page by pulling the list, and
 * the invite screen's QR code for U1001. The list is read through the ListView inside the
 * PullToRefreshListView. rows, desc and openRow skip its header rows, so row 0 is the first
 * request. restoreRequests strips the audit fields, drops the added requests and deletes the
 * account an approval creates, so every test starts from the same two pending requests.
 */
package cn.obsaren.energon.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.user.RegisterActivity;
import cn.obsaren.energon.ui.user.RegisterDetailActivity;
import cn.obsaren.energon.ui.user.RegisterInviteActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4: registration requests listed by pages, approved or refused, and the invite QR code. */
public class RegisterJobTest extends UserJobTestBase {

    /**
     * Requests added by the paging test, removed again after each test.
     */
    private final List<JsonObject> added = new ArrayList<>();

    @After
    public void restoreRequests() {
        for (JsonElement e : backend.table("registerApplications")) {
            JsonObject a = e.getAsJsonObject();
            // The audit keys are removed from every request, seeded ones included, so an approval
            // or refusal does not carry over into the next test.
            for (String key : new String[]{"AuditResult", "AuditMessage", "Auditor", "AuditDate"}) {
                a.remove(key);
            }
        }
        added.forEach(backend.table("registerApplications")::remove);
        // An approval creates this account. Deleting it keeps the refusal test's assertNull true
        // whatever order the tests run in.
        JsonObject wang = backend.find("users", "UserEmail", "wang@demo.example");
        if (wang != null) {
            backend.table("users").remove(wang);
        }
    }

    @Test
    public void approvedApplicantLeavesTheListAndCanLogIn() throws Exception {
        TabMainActivity main = logIn("service@demo.example", "service");
        tapMe(main, R.id.me_register);
        RegisterActivity register = next(main, RegisterActivity.class);
        ListView list = listOf(register);
        waitFor(() -> rows(list) == 2);
        assertEquals("赵强加入阿米巴", desc(list, 0));
        assertEquals("张伟邀请王芳加入阿米巴", desc(list, 1));

        // Row 1 is request R1001, the one the later backend checks read.
        RegisterDetailActivity detail = openRow(register, list, 1);
        String shown = screenText(detail);
        assertTrue(shown, shown.contains("王芳") && shown.contains("13900000011") && shown.contains("女")
                && shown.contains("研发部") && shown.contains("测试工程师"));
        detail.findViewById(R.id.btn_agree).performClick();
        waitFor(detail::isFinishing);
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());
        // Passes the detail's result code and intent back to the list screen by hand. The test
        // then expects the list to reload down to one row.
        returnResult(register, detail);
        waitFor(() -> rows(list) == 1);
        assertEquals("赵强加入阿米巴", desc(list, 0));
        // Approval stores AuditResult "3" on R1001; the refusal test expects "2".
        assertEquals("3", backend.find("registerApplications", "ApplicationId", "R1001").get("AuditResult").getAsString());

        assertNotNull(logIn("wang@demo.example", "wang123"));
        // her own id, not a seeded user's
        assertEquals("王芳", user(MyApplication.getInstance().getUserInfo().getUserID()).get("UserName").getAsString());
    }

    @Test
    public void refusedApplicantGetsNoAccountAndAnAuditedOneIsNotAuditedAgain() throws Exception {
        TabMainActivity main = logIn("service@demo.example", "service");
        tapMe(main, R.id.me_register);
        RegisterActivity register = next(main, RegisterActivity.class);
        ListView list = listOf(register);
        waitFor(() -> rows(list) == 2);

        RegisterDetailActivity detail = openRow(register, list, 1);
        detail.findViewById(R.id.btn_disagree).performClick();
        waitFor(detail::isFinishing);
        assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals("2", backend.find("registerApplications", "ApplicationId", "R1001").get("AuditResult").getAsString());
        assertNull(backend.find("users", "UserEmail", "wang@demo.example"));

        RegisterDetailActivity other = openRow(register, list, 0);
        // R1002 is marked audited in the backend after its detail has opened, so the agree click
        // hits a request that is already done. The screen must show the server's message and stay
        // open.
        backend.find("registerApplications", "ApplicationId", "R1002").addProperty("AuditResult", "3");
        other.findViewById(R.id.btn_agree).performClick();
        waitFor(() -> "该申请已审核".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isFinishing());
    }

    @Test
    public void pullingUpLoadsTheNextPage() throws Exception {
        // Adds 15 copies of R1002 with ids RP0 to RP14, names by index, and creation times on day
        // i+1, zero-padded; for example i = 0 gives day "01".
        for (int i = 0; i < 15; i++) {
            JsonObject a = backend.find("registerApplications", "ApplicationId", "R1002").deepCopy();
            a.addProperty("ApplicationId", "RP" + i);
            a.addProperty("Name", "申请人" + i);
            a.addProperty("CreateTime", String.format("2026-11-%02d 10:00:00", i + 1));
            added.add(a);
            backend.table("registerApplications").add(a);
        }
        TabMainActivity main = logIn("service@demo.example", "service");
        tapMe(main, R.id.me_register);
        RegisterActivity register = next(main, RegisterActivity.class);
        ListView list = listOf(register);
        // With 2 seeded and 15 added requests there are 17 in all. The first page shows 15, and
        // the pull must load the last two, expected to be RP1 then RP0.
        waitFor(() -> rows(list) == 15);
        ((PullToRefreshListView) register.findViewById(R.id.listview)).setRefreshing();
        waitFor(() -> rows(list) == 17);
        assertEquals("申请人1加入阿米巴", desc(list, 15));
        assertEquals("申请人0加入阿米巴", desc(list, 16));
    }

    @Test
    public void inviteShowsAQrCodeOfTheCompanysRegistrationLink() throws Exception {
        TabMainActivity main = logIn("zhang@demo.example", "zhang123");
        tapMe(main, R.id.me_register_invite);
        RegisterInviteActivity invite = next(main, RegisterInviteActivity.class);
        // The QR image is taken from the ImageView's drawable, which must be a BitmapDrawable for
        // this cast to work.
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.QR_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The pixels are decoded with ZXing. PURE_BARCODE tells the reader the image holds only
        // the code, upright and unskewed.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The registration link must carry the inviting user's id and the company's code and name.
        assertEquals(backend.url() + "/ApplicationInterface/Product/UserRegister/reg.html?UserID=U1001"
                + "&CustomerCode=demo&CustomerName=示例科技有限公司", text);
    }

    private static ListView listOf(RegisterActivity register) {
        // The inner ListView holds the adapter and the header count that the helpers below use.
        return ((PullToRefreshListView) register.findViewById(R.id.listview)).getRefreshableView();
    }

    /** Rows below the list's pull header. */
    private static int rows(ListView list) {
        // With headers, getAdapter's count includes the header rows. For example, 1 header and 2
        // requests give a count of 3, and this returns 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static String desc(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        // The row view is built directly from the adapter with no recycled view, so it does not
        // depend on the list having been laid out.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.tv_desc)).getText().toString();
    }

    /** Taps a row as a user does, and launches the detail it opens. */
    private static RegisterDetailActivity openRow(RegisterActivity register, ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        // performItemClick runs the list's item-click listener as a tap would, using the row view
        // built from the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return next(register, RegisterDetailActivity.class);
    }

    private static void returnResult(Activity to, Activity from) {
        ShadowActivity shadow = Shadows.shadowOf(from);
        // Delivers the detail screen's recorded result code and result intent to the list screen.
        Shadows.shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
