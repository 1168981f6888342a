/*
 * Sends push messages through the Baidu, Huawei and Xiaomi entry points and follows them into the
 * app's receivers and the shadow NotificationManager. Each push test asserts exactly one
 * notification with the given text, sends its content intent through tap(), and expects
 * LoadingActivity to start. The brand tests set CoreApp's private static _brand_mode by reflection
 * before login, then wait for the registration id to appear in the backend's pushSettings row for
 * U1001. The last test flips the multi-account push switch and checks the user's MultiAccountPush
 * value on the server.
 */
package cn.obsaren.energon.system;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.baidupush.PushMetaUtil;
import cn.obsaren.energon.huaweipush.PushActivity;
import cn.obsaren.energon.ui.loading.LoadingActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.user.SettingActivity;
import cn.obsaren.energon.user.UserJobTestBase;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 43: push messages handed to the Baidu, Huawei and Xiaomi stand-ins reach the app's
 * receivers and become notifications that open the app; the registration ids reach the server.
 */
public class PushJobTest extends UserJobTestBase {

    /**
     * Runs even after a failed test, so a brand set in the static field never carries over into
     * the next test.
     */
    @After
    public void forgetBrand() throws Exception {
        brand(null);
    }

    @Test
    public void baiduNotificationShowsAndOpensTheApp() throws Exception {
        logIn("zhang@demo.example", "zhang123");
        Application app = RuntimeEnvironment.getApplication();
        // Clears the static log so the assertion sees only this test's entries. Both a
        // pass-through message and a notification go in, but only the notification may reach the
        // notification manager.
        PushMetaUtil.logText = "";
        PushManager.deliverMessage(app, "刷新", "{\"mykey\":\"A9002\"}");
        PushManager.deliverNotification(app, "审批提醒", "李娜提交了请假申请", "{\"mykey\":\"A9002\"}");
        idle();
        assertTrue(PushMetaUtil.logText, PushMetaUtil.logText.contains("透传消息 onMessage=\"刷新\"")
                && PushMetaUtil.logText.contains("通知到达"));

        Notification shown = onlyNotification("李娜提交了请假申请");
        assertEquals("审批提醒", shown.extras.getString(Notification.EXTRA_TITLE));
        tap(shown);
        assertOpensTheApp();
        // The notification must be gone once it has been tapped.
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void xiaomiPhoneSendsItsRegIdAndShowsNotifications() throws Exception {
        brand(CoreApp.BrandMode.Xiaomi);
        logIn("zhang@demo.example", "zhang123");
        // The id CoreApp holds after login must match XmRegId on the backend; the wait allows for
        // the upload finishing later.
        String regId = CoreApp.getInstance().getXMRegId();
        assertNotNull(regId);
        waitFor(() -> regId.equals(pushSetting("XmRegId")));

        MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), "本周例会改到周五", "all", null, false);
        idle();
        tap(onlyNotification("本周例会改到周五"));
        assertOpensTheApp();
    }

    @Test
    public void huaweiPhoneSendsItsTokenAndOpensNotifications() throws Exception {
        brand(CoreApp.BrandMode.Huawei);
        logIn("zhang@demo.example", "zhang123");
        String token = CoreApp.getInstance().getHWToken();
        assertNotNull(token);
        waitFor(() -> token.equals(pushSetting("HwToken")));

        // Opening PushActivity with no intent and pressing left_btn must leave the token CoreApp
        // holds unchanged.
        PushActivity push = launch(PushActivity.class, null);
        push.findViewById(R.id.left_btn).performClick();
        idle();
        assertEquals(token, CoreApp.getInstance().getHWToken());

        // Huawei's PushManager is named in full because the Baidu PushManager is the imported one.
        com.huawei.android.pushagent.api.PushManager.deliverNotification(push, "日程提醒", "季度评审九点开始");
        idle();
        tap(onlyNotification("季度评审九点开始"));
        assertOpensTheApp();
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void multiAccountPushSwitchReachesTheServer() throws Exception {
        TabMainActivity main = logIn("zhang@demo.example", "zhang123");
        tapMe(main, R.id.me_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        // Each click flips the switch. The toast shows the outcome, and the backend's user row
        // must go to 1, then back to 0.
        setting.findViewById(R.id.switch_multi_push).performClick();
        waitFor(() -> "已开启".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, user("U1001").get("MultiAccountPush").getAsInt());
        setting.findViewById(R.id.switch_multi_push).performClick();
        waitFor(() -> "已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user("U1001").get("MultiAccountPush").getAsInt());
    }

    /** Taps the notification, as the user would in the notification shade. */
    private static void tap(Notification notification) throws Exception {
        // Clearing earlier starts, such as those from login, means assertOpensTheApp reads only
        // the start this tap causes.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        notification.contentIntent.send();
        idle();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's brand, as CoreApp keeps it once read. */
    private static void brand(CoreApp.BrandMode brand) throws Exception {
        // The field is static and private, so the brand is set on the class with a null receiver,
        // and null clears it.
        Field field = CoreApp.class.getDeclaredField("_brand_mode");
        field.setAccessible(true);
        field.set(null, brand);
    }

    private static String pushSetting(String key) {
        // Answers null when U1001 has no pushSettings row, the key is missing, or it holds JSON
        // null, so the callers' waits keep polling until a value arrives.
        JsonObject row = backend.find("pushSettings", "UserID", "U1001");
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static ShadowNotificationManager notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Fails unless exactly one notification exists, e.g. one left over from an earlier push would
     * make the size 2.
     */
    private static Notification onlyNotification(String text) {
        List<Notification> all = notifications().getAllNotifications();
        assertEquals(1, all.size());
        assertEquals(text, all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return all.get(0);
    }

    /**
     * Reads the next started activity from the application's shadow, where the notification's
     * content intent records its start.
     */
    private static void assertOpensTheApp() {
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoadingActivity.class.getName(), started.getComponent().getClassName());
    }
}
