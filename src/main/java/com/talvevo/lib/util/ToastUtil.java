/*
 * Shows a message through the shared cn.obsaren.core.util.ToastUtil instance.
 */
package com.talvevo.lib.util;

import android.content.Context;

public class ToastUtil {

    public static void showShortToast(Context context, String msg) {
        cn.obsaren.core.util.ToastUtil.getInstance().showToast(context, msg);
    }
}
