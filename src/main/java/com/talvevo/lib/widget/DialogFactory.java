/*
 * Builds a LoadingDialog2 from a title, message and cancel flag without showing it.
 */
package com.talvevo.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.talvevo.lib.loading.LoadingDialog2;

/**
 * Builds the library's dialogs; the caller shows them.
 */
public class DialogFactory {

    /**
     * A loading dialog with the message (the default loading text when null).
     */
    public static Dialog createLoadingDialog(Context context, String title, String message, boolean cancelable) {
        // Only null picks the default text; an empty message is passed on as is.
        LoadingDialog2 dialog = message == null ? new LoadingDialog2(context) : new LoadingDialog2(context, message);
        // A null or empty title leaves the dialog's title unset.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
