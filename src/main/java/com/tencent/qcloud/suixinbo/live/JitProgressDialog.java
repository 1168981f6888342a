/*
 * Shows one shared loading dialog, held in a static field, with a text label and a looping image
 * animation. showDialog creates or reuses that instance, sets its text and shows it only if it is
 * hidden. Dismissing stops the animation and clears the shared reference, so the next call builds
 * a new dialog. A user cancel also cancels mAsyncTask when it is set.
 */
package com.tencent.qcloud.suixinbo.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.R;

public class JitProgressDialog extends Dialog {

	private TextView mTextView;
	private View mImageView;

	private static JitProgressDialog dialog = null;

	private final OnCancelListener mCancelListener = new OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			if (mAsyncTask != null) {
				mAsyncTask.cancel(true);
			}
		}
	};

	/**
	 * When non-null, a cancel calls cancel(true), which may interrupt the task's running thread.
	 */
	AsyncTask mAsyncTask = null;

	private JitProgressDialog(Context context) {
		super(context, R.style.progressDialog);

		setCancelable(true);
		setContentView(R.layout.loading_dialog);
		mTextView = (TextView) findViewById(R.id.textview);
		mTextView.setText(R.string.loading_tip);
		mImageView = findViewById(R.id.imageview);

		setOnCancelListener(mCancelListener);
	}

	/**
	 * A reused instance keeps the context it was first built with; later contexts are ignored
	 * until it is dismissed.
	 */
	public static JitProgressDialog getInstance(Context context) {
		if (dialog == null) {
			dialog = new JitProgressDialog(context);
		}
		return dialog;
	}

	final void setPressText(CharSequence content) {
		mTextView.setText(content);
	}

	public final void dismiss() {
		super.dismiss();
		mImageView.clearAnimation();
		// Clears the static only if it still points here, so dismissing an older dialog leaves a
		// newer one in place.
		if (dialog == this) {
			dialog = null;
		}
	}

	public final void show() {
		super.show();
		// The animation is loaded on every show because dismiss clears it from the image.
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_loading);
		mImageView.startAnimation(animation);
	}

	public static final void showDialog(Context context, CharSequence content) {
		dialog = getInstance(context);
		dialog.setPressText(content);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public static final void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
