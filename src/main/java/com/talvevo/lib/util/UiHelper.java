/*
 * Static UI shortcuts: one loading dialog, one reused Toast and one network-error dialog live in
 * static fields, so repeated calls update or skip rather than stack up. Activity starts go through
 * SlideStarter, optionally with a Bundle of extras, and other helpers show or hide the keyboard
 * and open the dialer, a mail chooser, network settings and document viewers.
 */
package com.talvevo.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talvevo.lib.R;
import com.talvevo.lib.widget.DialogFactory;
import com.talvevo.lib.widget.slide.SlideStarter;

import java.io.File;

public class UiHelper {
    /**
     * Holds the latest loading dialog; it is replaced only when none is showing, so a show call
     * while one is visible is ignored even if the title differs.
     */
    private static Dialog loadingDialog;
    /**
     * One Toast reused for every message, so each call updates the same toast instead of creating
     * another.
     */
    private static Toast toast;
    private static Dialog networkDialog;

    /**
     * The dialog is built with the context of the call that creates it; cancelable is passed to
     * DialogFactory as is.
     */
    public static void showDialog(Context context, String title, String message, Boolean cancelable) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogFactory.createLoadingDialog(context, title, message, cancelable);
            loadingDialog.show();
        }
    }

    public static void showCancelableDialog(Context context, String title, String message) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogFactory.createLoadingDialog(context, title, message, true);
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already closed, and keeps the reference for
     * isDialogShowing.
     */
    public static void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public static void showLoadingDialog(Context context, String title, String message) {
        showDialog(context, title, message, false);
    }

    public static void dismissLoadingDialog() {
        dismissDialog();
    }

    public static void hideLoading() {
        dismissDialog();
    }

    public static boolean isDialogShowing() {
        if (loadingDialog != null) {
            return loadingDialog.isShowing();
        }
        return false;
    }

    public static void showToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, int msgId) {
        showToast(context, context.getString(msgId));
    }

    public static void showLongToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showShortToastRes(Context context, int msgId) {
        showShortToast(context, context.getString(msgId));
    }


    /**
     * The first call's context creates the toast; later calls ignore their context and only change
     * text and duration.
     */
    public static void showToastWithDuration(Context context, String msg, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void showToastResWithDuration(Context context, int msgId, int duration) {
        showToastWithDuration(context, context.getString(msgId), duration);
    }

    public static void startActivity(Context context, Class<?> clazz) {
        startActivityWithBundle(context, clazz, null);
    }

    public static void startActivityWithBundle(Context context, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // All plain starts funnel here and go through SlideStarter rather than
        // context.startActivity.
        SlideStarter.start(context, intent);
    }

    public static void startActivity(Context context, Class<?> clazz, Bundle bundle) {
        startActivityWithBundle(context, clazz, bundle);
    }

    /**
     * Both overloads delegate to startActivityForResultWithBundle; a null bundle adds no extras.
     */
    public static void startActivityForResult(Context context, Class<?> clazz, Bundle bundle, int resultCode) {
        startActivityForResultWithBundle(context, clazz, bundle, resultCode);
    }

    public static void startActivityForResult(Context context, Class<?> clazz, int resultCode) {
        startActivityForResultWithBundle(context, clazz, null, resultCode);
    }

    public static void startActivityForResultWithBundle(Context context, Class<?> clazz, Bundle bundle, int resultCode) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        SlideStarter.startForResult(context, intent, resultCode);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager inputMngr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        inputMngr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager inputMngr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMngr.showSoftInput(view, 0);
    }

    public static void dialPhone(Activity ctx, String phnum) {
        ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phnum)));
        // Slides the dialer in from the right with no exit animation for the current screen.
        ctx.overridePendingTransition(R.anim.in_from_right, 0);
    }

    public static void sendEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The chooser lets the user pick a mail client; the address goes in EXTRA_EMAIL as a
        // one-item array.
        intent.setType("plain/text");
        context.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    /**
     * Shows at most one network-error dialog: it is built only while the field is null and shown
     * only when not already visible.
     */
    public static void showNetworkErrorDialog(final Activity activity) {
        if (networkDialog == null) {
            networkDialog = new AlertDialog.Builder(activity).setTitle(R.string.lib_noteTitle).setMessage(R.string.lib_conn_msg)
                    .setPositiveButton(R.string.lib_set_net, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            activity.startActivity(intent);
                            // Both buttons clear the field so the next call builds a fresh dialog
                            // tied to that call's activity.
                            networkDialog.dismiss();
                            networkDialog = null;
                        }
                    }).setNegativeButton(R.string.lib_cancelTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            networkDialog.dismiss();
                            networkDialog = null;
                        }
                    }).create();
            networkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Compared before clearing so a late dismiss of an old dialog does not drop a
                    // newer one.
                    if (networkDialog == dialog) {
                        networkDialog = null;
                    }
                }
            });
        }
        if (networkDialog != null && !networkDialog.isShowing()) {
            networkDialog.show();
        }
    }

    public static void openExcel(Context context, String filePath) {
        openFileWithType(context, filePath, "application/vnd.ms-excel");
    }

    public static void openPowerPoint(Context context, String filePath) {
        openFileWithType(context, filePath, "application/vnd.ms-powerpoint");
    }

    public static void openWord(Context context, String filePath) {
        openFileWithType(context, filePath, "application/msword");
    }

    private static void openFileWithType(Context context, String filePath, String type) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(uri, type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String ext = FileUtils.getFileExtension(filePath);
            showToast(context, "请下载支持" + ext + "文件格式的应用");
        }
    }
}
