/*
 * Hands out the app's private SharedPreferences file for a given name through a lazily made
 * singleton that holds no state, so the same name always opens the same file.
 */
package cn.obsaren.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a named private preferences file: PrefsUtil.getInstance().init(context, "app_global").
 */
public class PrefsUtil {
    private static PrefsUtil instance;

    private PrefsUtil() {
    }

    public static synchronized PrefsUtil getInstance() {
        if (instance == null) {
            instance = new PrefsUtil();
        }
        return instance;
    }

    public SharedPreferences init(Context context, String name) {
        // MODE_PRIVATE limits the file to this app, and the platform creates it on first use.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
