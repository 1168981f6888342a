/*
 * Builds the app's storage paths under an "ambgl" folder on external storage and creates each
 * folder on demand. The first getInstance call runs the constructor, which extends the static
 * userDir once with the logged-in user's ID or with "def". getImageDir nests under that user
 * folder, while screenshots and APKs sit directly under the shared base.
 */
package cn.obsaren.energon.helper;

import android.os.Environment;

import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.UserInfo;

import java.io.File;
import java.util.Calendar;

public class AppDirectories {
    private static AppDirectories instance;
    public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ambgl";

    public static String userDir = baseDir + File.separator + ApiConfig.DATA_DIR_NAME;

    public static String imageDirName = "amb_image";

    private AppDirectories() {
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            // userDir is static and is appended here, so the user known at the first getInstance
            // call fixes the folder for the rest of the process.
            userDir += "/" + userInfo.getUserID();
        } else {
            userDir += "/def";
        }
        File folder = new File(userDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static AppDirectories getInstance() {
        if (instance == null) {
            instance = new AppDirectories();
        }
        return instance;
    }

    /**
     * 获取项目图片文件夹
     */
    public String getImageDir() {
        String path = userDir + File.separator + imageDirName;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public String getScreenShotPath() {
        String path = baseDir + File.separator + "ScreenShot";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The file name is the current time from formatNow, so two calls within the same second
        // return the same path.
        File file = new File(path, formatNow() + ".jpg");
        if (!file.getParentFile().exists()) {
            file = file.getParentFile().mkdirs() ? file : null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Fields are joined with dashes and are not zero-padded. The month is Calendar's zero-based
     * value, so the first month of the year appears as 0.
     */
    public static String formatNow() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        sb.append(now.get(Calendar.YEAR)).append("-").
                append(now.get(Calendar.MONTH)).append("-").
                append(now.get(Calendar.DAY_OF_MONTH)).append("-").
                append(now.get(Calendar.HOUR_OF_DAY)).append("-").
                append(now.get(Calendar.MINUTE)).append("-").
                append(now.get(Calendar.SECOND));
        return sb.toString();
    }

    /**
     * Returns null when external storage is not mounted. Otherwise the path ends with a slash, so
     * callers can append a file name directly.
     */
    public static String getApkDir() {
        String apkdir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            apkdir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/ambgl/apk/";
            File file = new File(apkdir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return apkdir;
    }
}
