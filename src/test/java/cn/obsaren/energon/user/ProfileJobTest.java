/*
 * Tests U1001's profile screen, opened from the Me tab: the shown fields, editing the e-mail and
 * telephone through the modify screen, a refused duplicate e-mail, and picking, cropping and
 * uploading a new avatar. The live backend record is read in @Before and three keys are restored
 * in @After, so each test starts from the seeded profile. edit() opens the modify screen for a row
 * and saves a value. answer() replays the gallery and crop results in the order the profile screen
 * asks for them.
 */
package cn.obsaren.energon.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.tab.TabMeFragment;
import cn.obsaren.energon.ui.user.ModifyUserActivity;
import cn.obsaren.energon.ui.user.MySelfActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 39: the user's own profile, its e-mail and telephone edited, and a new avatar. */
public class ProfileJobTest extends UserJobTestBase {

    private JsonObject zhang;
    private JsonObject kept;

    @Before
    public void keepZhang() {
        zhang = user("U1001");
        // A deep copy keeps the old values while the live record is changed by the screens.
        kept = zhang.deepCopy();
    }

    @After
    public void restoreZhang() {
        for (String key : new String[]{"UserEmail", "UserTelephone", "HighImageUrl"}) {
            // If a key was absent before, kept.get returns null, and Gson's add then stores JSON
            // null under that key.
            zhang.add(key, kept.get(key));
        }
    }

    @Test
    public void profileShowsTheUserAndTheEditedEmailAndTelephone() throws Exception {
        MySelfActivity self = openProfile();
        String shown = screenText(self);
        assertTrue(shown, shown.contains("张伟") && shown.contains("研发部") && shown.contains("工程师")
                && shown.contains("zhang@demo.example") && shown.contains("010-80000001") && shown.contains("客服小王"));
        TextView lastLogin = self.findViewById(R.id.tv_lastLoginTime);
        // The last-login row is filled in later, so the test waits for it. Only the label and the
        // leading "20" of the year are fixed, because the time itself comes from the backend.
        waitFor(() -> lastLogin.getVisibility() == View.VISIBLE
                && lastLogin.getText().toString().startsWith("最后登录时间：20"));

        // The e-mail edit must finish before the phone edit starts, since both are opened from the
        // same profile screen.
        ModifyUserActivity email = edit(self, R.id.self_email_layout, "zhangwei@demo.example");
        waitFor(email::isFinishing);
        assertEquals(email.getString(R.string.modify_user_success), ShadowToast.getTextOfLatestToast());
        ModifyUserActivity phone = edit(self, R.id.self_tel_layout, "010-80000099");
        waitFor(phone::isFinishing);

        shown = screenText(self);
        assertTrue(shown, shown.contains("zhangwei@demo.example") && shown.contains("010-80000099"));
        assertEquals("zhangwei@demo.example", zhang.get("UserEmail").getAsString());
        assertEquals("010-80000099", zhang.get("UserTelephone").getAsString());
        // The cached user info in MyApplication must be updated too, not only the backend record.
        assertEquals("010-80000099", MyApplication.getInstance().getUserInfo().getUser_telephone());
    }

    @Test
    public void anEmailAnotherUserHasIsRefusedWithTheServersMessage() throws Exception {
        MySelfActivity self = openProfile();
        ModifyUserActivity email = edit(self, R.id.self_email_layout, "li@demo.example");
        // A duplicate e-mail is refused with the server's message, and the modify screen stays
        // open.
        waitFor(() -> "该邮箱已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(email.isFinishing());
        assertEquals("zhang@demo.example", zhang.get("UserEmail").getAsString());
        assertTrue(screenText(self).contains("zhang@demo.example"));
    }

    @Test
    public void aNewAvatarIsUploadedAndBecomesTheUsers() throws Exception {
        MySelfActivity self = openProfile();
        self.findViewById(R.id.self_avatar).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.head_by_gallery).performClick();
        // The first result answers the gallery pick with a content Uri. The second answers the
        // crop with a bitmap in the "data" extra. Each answer consumes the next request for a
        // result, so the two must come in this order.
        answer(self, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        answer(self, new Intent().putExtra("data", cropped));

        // The upload is finished once the backend record holds a non-empty HighImageUrl; the app's
        // cached info must then match that URL.
        waitFor(() -> !zhang.get("HighImageUrl").getAsString().isEmpty());
        String url = zhang.get("HighImageUrl").getAsString();
        waitFor(() -> url.equals(MyApplication.getInstance().getUserInfo().getHighImageUrl()));
        // The Me tab's flag must be set, recording that the user info has changed.
        assertTrue(TabMeFragment.getInstance().flag_modifyUserInfo);
        // The bytes served at the new URL must equal the avatar.png file in external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "avatar.png");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }

    private static MySelfActivity openProfile() throws Exception {
        TabMainActivity main = logIn("zhang@demo.example", "zhang123");
        tapMe(main, R.id.me_header);
        return next(main, MySelfActivity.class);
    }

    private static ModifyUserActivity edit(MySelfActivity self, int row, String value) {
        self.findViewById(row).performClick();
        ModifyUserActivity edit = next(self, ModifyUserActivity.class);
        ((EditText) edit.findViewById(R.id.new_user_info)).setText(value);
        edit.findViewById(R.id.modify_user_save).performClick();
        return edit;
    }

    /** Answers the screen the activity last started for a result, as that screen does. */
    private static void answer(Activity activity, Intent result) {
        // The request is consumed here; if nothing was started for a result it is null and the
        // next line throws.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // The original request intent is handed back, so the activity gets the result for the
        // request it made.
        Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }
}
