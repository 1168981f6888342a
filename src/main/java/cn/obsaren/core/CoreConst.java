/*
 * Holds constants shared by network requests, preference keys and upload paths.
 */
package cn.obsaren.core;

import android.os.Build;

public class CoreConst {

    // 网络请求公用参数
    public static final String PLATFORM = "android";
    public static final String OS_INFO = Build.VERSION.RELEASE;
    /**
     * Not final, so VERSION, CHANNEL and LOCALE can be reassigned at runtime.
     */
    public static String VERSION = "1.0.0";
    public static String CHANNEL = "1";
    public static String LOCALE = "zh";

    /**
     * Preference keys that CoreApp reads and writes in the app_global file.
     */
    public static String PREFS_LOGIN_ID = "loginUserId";
    public static String PREFS_CUSTOMER_ID = "loginCustomerId";
    public static String PREFS_BRAND = "PHONE_BRAND";
    public static String PREFS_REG_ID = "Xiaomi_regId";
    public static String PREFS_TOKEN = "Huawei_token";
    public static String PREFS_BD_USER_ID = "Baidu_userId";
    public static String PREFS_BD_CHANNEL_ID = "Baidu_channelId";
    public static String PREFS_BD_APP_ID = "Baidu_appid";

    public static final String UPLOAD_SERVICE = "https://files.example/";
    public static final String UPLOAD_VER = "v1";

    /**
     * Paths relative to UPLOAD_SERVICE; for example, UPLOAD_FILE is "v1/file".
     */
    public static final String UPLOAD_FILE = UPLOAD_VER + "/file";
    public static final String UPLOAD_AUDIO = UPLOAD_VER + "/audio";
    public static final String UPLOAD_IMAGE = UPLOAD_VER + "/image";

}
