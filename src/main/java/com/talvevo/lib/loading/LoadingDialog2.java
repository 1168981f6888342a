/*
 * A loading dialog whose icon animates from show until dismiss. Cancelling it, which is allowed,
 * also cancels the attached AsyncTask when one is set.
 */
package com.talvevo.lib.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talvevo.lib.R;

/**
 * 自定义加载进度对话框
 */

public class LoadingDialog2 extends Dialog {

    private View loadingIcon;
    private TextView textView;

    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (task != null) {
                task.cancel(true);
            }
        }

    };
    /**
     * Package-visible so code in this package can attach the task; while it is null, cancelling
     * only closes the dialog.
     */
    AsyncTask task = null;

    public LoadingDialog2(Context context) {
        super(context, R.style.Theme_Light_CustomDialog_Blue);

        setCancelable(true);
        setContentView(R.layout.common_loading_dialog);
        textView = (TextView) findViewById(R.id.textview);
        textView.setText(R.string.loading_press);

        loadingIcon = findViewById(R.id.imageview);
        setOnCancelListener(cancelListener);
    }

    public LoadingDialog2(Context context, CharSequence msg) {
        this(context);
        // The given message replaces the default loading text set by the other constructor.
        textView.setText(msg);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // The animation is cleared after dismissing, so the icon does not keep running off screen.
        loadingIcon.clearAnimation();
    }

    @Override
    public final void show() {
        super.show();
        // A fresh animation is loaded on every show, so each display starts from the beginning.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        loadingIcon.startAnimation(anim);
    }

}
