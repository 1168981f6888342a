/*
 * Application class that adds push setup and an image loader to CoreApp. onCreate installs a Glide
 * loader for NineGridView. initAndroidPush picks a push service by device brand: Xiaomi, Huawei,
 * or Baidu for every other brand. The Xiaomi path registers only in the main process, routes the
 * SDK's logs to Logger, and creates the static ToastHandler that getHandler exposes.
 */
package cn.obsaren.energon.reslib.global;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.obsaren.core.CoreApp;
import cn.obsaren.core.util.Logger;
import cn.obsaren.energon.baidupush.PushMetaUtil;
import cn.obsaren.energon.reslib.util.GlideImageLoader;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;

import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 通用Application
 */
public class CommApp extends CoreApp {

    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * Used as the log tag for every line the MiPush SDK writes through the custom logger.
     */
    public static final String TAG = "cn.obsaren.energon.xiaomi.mipush";

    /**
     * Stays null until initXiaomiPush runs in this process, and after that it is created only
     * once.
     */
    private static ToastHandler sHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // The check keeps any image loader that was set earlier from being replaced.
        if (NineGridView.getImageLoader() == null) {
            NineGridView.setImageLoader(new GlideImageLoader());
        }
    }

    @Override
    public void initAndroidPush() {
        CoreApp.BrandMode brand = getBrandMode();

        if (brand == CoreApp.BrandMode.Xiaomi) {
            initXiaomiPush();
        } else if (brand == BrandMode.Huawei) {
            initHuaweiPush();
        } else { // 其余品牌都使用百度推送
            initBaiduPush();
        }
    }

    /**
     * Returns true only when a running process has this process's pid and is named exactly after
     * the package, which is the main process. Any other process of the app returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void initXiaomiPush() {
        // Registration happens only in the main process, but the logger and the handler below are
        // set up in every process that reaches this method.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Logger.d(TAG, content);
            }

            @Override
            public void log(String content) {
                Logger.d(TAG, content);
            }
        };
        //设置自定义日志输出
        com.xiaomi.mipush.sdk.Logger.setLogger(this, newLogger);

        // The no-argument Handler constructor binds to the Looper of the calling thread, so toasts
        // are shown on whichever thread first ran this.
        if (sHandler == null) {
            sHandler = new ToastHandler(getApplicationContext());
        }
    }

    /**
     * Returns null unless the Xiaomi path has run in this process, so callers must check for null
     * before sending messages.
     */
    public static ToastHandler getHandler() {
        return sHandler;
    }

    public static class ToastHandler extends Handler {

        private Context context;

        public ToastHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {

            // msg.obj must be a String, or the cast throws. A null or empty text shows nothing.
            String toast = (String) (msg.obj);
            if (!TextUtils.isEmpty(toast)) {
                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Any exception from the token request is caught and dropped, so startup continues without
     * Huawei push.
     */
    private void initHuaweiPush() {
        try {
            PushManager.requestToken(CommApp.getInstance());
        } catch (Exception e) {

        }
    }

    private void initBaiduPush() {
        try {
            // The API key is read through PushMetaUtil under the name "api_key". Any failure is
            // swallowed, just as in the Huawei path.
            com.baidu.android.pushservice.PushManager.startWork(getApplicationContext(),
                    0, PushMetaUtil.getMetaValue(this, "api_key"));
        } catch (Exception e) {

        }
    }

}
