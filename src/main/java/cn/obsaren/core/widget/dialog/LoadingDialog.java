/*
 * Holds at most one loading dialog and its message view in static fields shared by all callers.
 * The three-argument show builds and shows a dialog only when none is held; while one exists, it
 * just replaces the message text, ignoring the given Activity and cancelable flag. The
 * one-argument show always builds a fresh dialog with a default message, cancelling any held one
 * first. cancelDialogForLoading cancels and clears both fields, so the next three-argument call
 * inflates a new dialog.
 */
package cn.obsaren.core.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.core.R;

public class LoadingDialog {

    private static TextView mTextView;
    private static Dialog mLoadingDialog;

    public static Dialog showDialogForLoading(Activity context, String msg,
                                              boolean cancelable) {
        if (mLoadingDialog == null) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.progress_bar_dialog, null);
            mTextView = (TextView) view
                    .findViewById(R.id.tv_loading_dialog_text);
            mTextView.setText(msg);

            mLoadingDialog = new Dialog(context, R.style.LoadingProgressDialog);
            mLoadingDialog.setCancelable(cancelable);
            // Touches outside never close the dialog, and the back key closes it only when
            // cancelable is true.
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mLoadingDialog.show();
        } else {
            // mTextView can be null here if the held dialog came from the one-argument overload,
            // which never assigns it.
            if (mTextView != null) {
                mTextView.setText(msg);
            }
        }

        return mLoadingDialog;
    }

    public static Dialog showDialogForLoading(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(
                R.layout.progress_bar_dialog, null);
        TextView textView = (TextView) v.findViewById(R.id.tv_loading_dialog_text);
        textView.setText("加载中...");

        // Cancelling the held dialog before replacing the reference keeps a second dialog from
        // staying on screen.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
        mLoadingDialog = new Dialog(context, R.style.LoadingProgressDialog);
        mLoadingDialog.setCancelable(true);// 用户可以点击后退键关闭对话框
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();

        return mLoadingDialog;
    }

    /**
     * Does nothing when no dialog is held, so repeated calls are harmless.
     */
    public static void cancelDialogForLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
            // Clearing both fields makes the next three-argument call inflate a new view instead
            // of updating a detached one.
            mTextView = null;
        }
    }
}
