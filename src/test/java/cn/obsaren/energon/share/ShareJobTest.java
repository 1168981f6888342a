/*
 * Follows the share path from a news detail. ShareLauncher.shareEntity opens the MobUIShell share
 * page, and its WeChat button sends a plain-text ACTION_SEND intent to the WeChat package, with
 * the entity's title as the subject and its content plus URL as the text. A second test plays
 * WeChat calling back into WXEntryActivity with the two WechatHandlerActivity command types. The
 * show-message command toasts the message's extInfo, and the get-message command starts
 * LoadingActivity.
 */
package cn.obsaren.energon.share;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.ShareLauncher;
import cn.obsaren.energon.model.News;
import cn.obsaren.energon.model.ShareEntity;
import cn.obsaren.energon.ui.info.DetailInfoActivity;
import cn.obsaren.energon.ui.loading.LoadingActivity;
import cn.obsaren.energon.wxapi.WXEntryActivity;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.mob.tools.MobUIShell;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 38: a detail is shared to WeChat through the share page, and WeChat's calls come back to the app. */
public class ShareJobTest extends AppTestBase {

    @Test
    public void detailIsSharedToWechatFromTheSharePage() {
        // The detail page is launched with a News extra whose content URL lives on the test
        // backend.
        News news = new News();
        news.setNewsTitle("年会通知");
        news.setContentUrl(backend.url() + "/info/annual.html");
        DetailInfoActivity detail = launch(DetailInfoActivity.class, new Intent().putExtra("news", news));
        ShareEntity entity = new ShareEntity();
        entity.setTitle("年会通知");
        entity.setContent("本周五晚六点");
        entity.setShareUrl(backend.url() + "/info/annual.html");
        // as on a device, a started activity must be declared
        Shadows.shadowOf(detail.getApplication()).checkActivities(true);
        ShareLauncher.shareEntity(detail, entity);

        MobUIShell page = next(detail, MobUIShell.class);
        assertNotNull(page);
        // WeChat is installed
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        // The registered intent matches the action, type and package of the one asserted below.
        // With checkActivities on, starting an activity that nothing resolves would be refused.
        Shadows.shadowOf(detail.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm"), wechat);

        page.findViewById(R.id.btn_wechat).performClick();
        // The share page starts the intent itself, so it is read from the page's shadow, not the
        // detail's.
        Intent sent = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("Wechat", sent.getStringExtra("platform"));
        assertEquals("年会通知", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the content, one space, then the share URL, e.g. "本周五晚六点 " followed by the
        // backend's /info/annual.html address.
        assertEquals("本周五晚六点 " + backend.url() + "/info/annual.html", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wechatCallsBackIntoTheApp() {
        // The same WXMediaMessage, with an app-extend object holding the text, goes into both
        // launches.
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "来自微信的消息";
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = extend;
        launch(WXEntryActivity.class, new Intent()
                .putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, WechatHandlerActivity.COMMAND_SHOWMESSAGE_FROM_WX)
                .putExtra(WechatHandlerActivity.EXTRA_MESSAGE, message));
        assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());

        // With the get-message command nothing is toasted; the entry activity returns to the app
        // by starting LoadingActivity.
        WXEntryActivity open = launch(WXEntryActivity.class, new Intent()
                .putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, WechatHandlerActivity.COMMAND_GETMESSAGE_FROM_WX)
                .putExtra(WechatHandlerActivity.EXTRA_MESSAGE, message));
        Intent started = Shadows.shadowOf(open).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().equals(LoadingActivity.class.getName()));
    }
}
