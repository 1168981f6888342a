/*
 * Holds static defaults and values that change at run time: the final constants seed the public
 * fields, which code elsewhere may overwrite. The mutable fields are plain statics with no
 * synchronization.
 */
package com.talvevo.lib.config;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Settings shared by the library and the app (the app's ApiConfig extends this): the fields every
 * request envelope carries, request codes for picking pictures, and a few keys.
 */
public class AppConfig {

    /**
     * OS_INFO and LOCALE are fixed when the class loads, so LOCALE does not follow a locale change
     * made later.
     */
    public static final String OS_INFO = "Android " + Build.VERSION.RELEASE;
    public static final String CHANNEL = "official";
    public static final String VERSION = "1.0";
    public static final String LOCALE = Locale.getDefault().toString();

    /**
     * Blank until the first request, which fills it with the phone brand (see BaseHttpService).
     */
    public static String osInfo = "";
    /**
     * Start from the constants above and can be replaced at run time.
     */
    public static String channel = CHANNEL;
    public static String version = VERSION;
    public static String locale = LOCALE;

    /**
     * The app's version name, set when the application starts.
     */
    public static String appVersion = "";

    /**
     * The logged-in company's id, cached from preferences under companyIdKey (the key that login
     * stores the company's CustomerID under).
     */
    public static String companyId = "";
    public static String companyIdKey = "customer_id";

    /**
     * Name of the app's data folder on external storage.
     */
    public static String DATA_DIR_NAME = "data";

    /**
     * Distinct values, so one onActivityResult can tell a taken photo, a captured bitmap and a
     * picked picture apart.
     */
    public static final int REQUEST_TAKE_PHOTO = 1001;
    public static final int REQUEST_CAPTURE_BITMAP = 1002;
    public static final int REQUEST_PICK_PICTURE = 1003;

    /**
     * Where the camera writes a photo taken with REQUEST_TAKE_PHOTO.
     */
    public static File getCaptureFile() {
        // A fixed name at the root of external storage, so each new photo overwrites the one
        // before.
        return new File(Environment.getExternalStorageDirectory(), "capture_temp.jpg");
    }
}
