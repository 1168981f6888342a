/*
 * Shows short toasts through one static Toast that is built once and then given new text and
 * duration, so a new message replaces the one showing instead of queuing behind it. The instance
 * and static methods all go through show and share that toast.
 */
package cn.obsaren.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast reused for every message, so a new message replaces the one showing.
 */
public class ToastUtil {
    private static ToastUtil instance;
    private static Toast toast;

    private ToastUtil() {
    }

    public static synchronized ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }

    public void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public void showToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String msg, int duration) {
        if (toast == null) {
            // It is built on the application context, so the cached toast does not keep the first
            // calling activity alive. Later contexts are used only to resolve strings.
            toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.show();
    }
}
