// Stands in for the EaseMob chat SDK (no registry serves it): its logger, over android.util.Log.
package com.easemob.util;

import android.util.Log;

public class EMLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
