/*
 * Application subclass that keeps a static reference to itself and caches login and push
 * identifiers, each backed by the app_global shared preferences. onCreate identifies the system
 * through SysUtil and stores a brand string, which getBrandMode later reads once and caches as a
 * BrandMode. Getters return the in-memory value when it is non-empty and otherwise fall back to
 * preferences. The push-id setters write both places and then broadcast the new values to this
 * app's own package.
 */
package cn.obsaren.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.obsaren.core.util.PrefsUtil;
import cn.obsaren.core.util.SysUtil;

public class CoreApp extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static CoreApp _coreApp;
    private static Context _context;
    private static String _loginUserId = null;
    private static String _loginCustomerId = null;
    private static String _Xiaomi_regId = null;
    private static String _Huawei_token = null;
    private static String _Baidu_userId = null;
    private static String _Baidu_channelId = null;
    private static String _Baidu_appid = null;
    /**
     * Cached by the first getBrandMode call and never reset, so later changes to the stored brand
     * are not seen in this process.
     */
    private static BrandMode _brand_mode = null;

    public enum BrandMode {Normal, Xiaomi, Huawei}

    public static CoreApp getInstance() {
        return _coreApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _coreApp = this;
        _context = this.getApplicationContext();
        String sys = SysUtil.getSystem();
        if (sys == null) {
            // A null result is replaced with an empty string, so the equals checks below fall
            // through to "normal".
            sys = "";
        }
        String brand = "normal";
        if (sys.equals("sys_miui")) {
            brand = "xiaomi";
        } else if (sys.equals("sys_emui")) {
            brand = "huawei";
        }
        // commit writes synchronously, so the brand is stored before onCreate returns.
        PrefsUtil.getInstance().init(this, "app_global").edit().putString(CoreConst.PREFS_BRAND, brand).commit();
    }

    public BrandMode getBrandMode() {
        if (_brand_mode == null) {
            // Maps the two recognised brand strings to their modes and any other string to Normal.
            switch (PrefsUtil.getInstance().init(this, "app_global").getString(CoreConst.PREFS_BRAND, null)) {
                case "xiaomi":
                    _brand_mode = BrandMode.Xiaomi;
                    break;
                case "huawei":
                    _brand_mode = BrandMode.Huawei;
                    break;
                default:
                    _brand_mode = BrandMode.Normal;
                    break;
            }
        }
        return _brand_mode;
    }

    public void initAndroidPush() {
    }

    public String getLoginUserID() {
        // Example: when _loginUserId is null or empty, the value stored under PREFS_LOGIN_ID is
        // returned, or null if nothing was stored.
        return _loginUserId != null && _loginUserId.length() > 0 ? _loginUserId : PrefsUtil.getInstance().init(this, "app_global").getString(CoreConst.PREFS_LOGIN_ID, null);
    }

    public String getLoginCustomerID() {
        return _loginCustomerId != null && _loginCustomerId.length() > 0 ? _loginCustomerId : PrefsUtil.getInstance().init(this, "app_global").getString(CoreConst.PREFS_CUSTOMER_ID, null);
    }

    public String getXMRegId() {
        return _Xiaomi_regId != null && _Xiaomi_regId.length() > 0 ? _Xiaomi_regId : PrefsUtil.getInstance().init(this, "app_global").getString(CoreConst.PREFS_REG_ID, null);
    }

    public void setXMRegId(String regId) {
        _Xiaomi_regId = regId;
        PrefsUtil.getInstance().init(this, "app_global").edit().putString(CoreConst.PREFS_REG_ID, regId).commit();
        // Only the changed id is sent; the other id extras in the broadcast are null.
        this.sendPushInfo(regId, null, null, null, null);
    }

    public String getHWToken() {
        return _Huawei_token != null && _Huawei_token.length() > 0 ? _Huawei_token : PrefsUtil.getInstance().init(this, "app_global").getString(CoreConst.PREFS_TOKEN, null);
    }

    public void setHWToken(String token) {
        _Huawei_token = token;
        PrefsUtil.getInstance().init(this, "app_global").edit().putString(CoreConst.PREFS_TOKEN, token).commit();
        this.sendPushInfo(null, token, null, null, null);
    }

    public void setBaiduUserChannel(String appid, String userId, String channelId) {
        _Baidu_appid = appid;
        _Baidu_userId = userId;
        _Baidu_channelId = channelId;
        PrefsUtil.getInstance().init(this, "app_global").edit()
                .putString(CoreConst.PREFS_BD_USER_ID, userId)
                .putString(CoreConst.PREFS_BD_CHANNEL_ID, channelId)
                .putString(CoreConst.PREFS_BD_APP_ID, appid)
                .commit();
        this.sendPushInfo(null, null, userId, channelId, appid);
    }

    /**
     * Reads any key from app_global, such as the PREFS_BD_* keys written by setBaiduUserChannel.
     */
    public String getBaiduPush(String key) {
        return PrefsUtil.getInstance().init(this, "app_global").getString(key, null);
    }

    private void sendPushInfo(String regId, String token, String userId, String channelId, String appId) {
        // setPackage limits delivery to receivers in this app; the brand extra is the BrandMode
        // enum, which goes into the intent as a Serializable.
        Intent intent = new Intent("action.initPush.settings");
        intent.setPackage(getPackageName());
        intent.putExtra("appId", appId);
        intent.putExtra("userId", userId);
        intent.putExtra("channelId", channelId);
        intent.putExtra("regId", regId);
        intent.putExtra("token", token);
        intent.putExtra("brand", this.getBrandMode());
        sendBroadcast(intent);
    }
}
