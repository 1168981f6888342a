/*
 * Lifecycle shared by the screens. onCreate builds the screen through the subclass hooks, checks
 * the network, then passes the activity to AppUtil's app manager, and onDestroy hands it back to
 * that manager. In startThread the loading dialog, when requested, is shown on the calling thread,
 * the task runs on ThreadPool, and its result is posted through mHandler to handleResult, which
 * sends it to a toast, to loginExpired or to the task and then dismisses the dialog. mDestroyed
 * and removeCallbacksAndMessages keep results that arrive after onDestroy away from the finished
 * screen.
 */
package com.talvevo.lib.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.obsaren.core.util.AppUtil;
import cn.obsaren.core.util.NetUtil;

import com.lidroid.xutils.ViewUtils;
import com.talvevo.lib.R;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

/**
 * Base of the app's screens. onCreate sets the layout from getLayoutId(), injects its fields
 * marked @ViewInject and methods marked @OnClick, then calls initData, initView and
 * afterViewInit in that order. startThread(task, what) runs task.run(what) on a worker thread and hands the
 * returned text to task.handleAction on the main thread, as msg.obj with msg.what = what.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Stored in msg.arg1 so that handleResult knows whether a dialog is showing and must be
     * dismissed.
     */
    private static final int SHOW_PB = 0;// 加载中显示进度条
    private static final int NOT_SHOW_PB = 1;// 加载中不显示进度条
    /**
     * Set to this before initData runs, so the hooks and inner classes can use it.
     */
    protected BaseActivity mActivity;

    /**
     * Created with the activity on the main thread, so task results are handled there.
     */
    private Handler mHandler = new Handler();

    /**
     * Written in onDestroy and read by posted runnables, both on the main thread.
     */
    private boolean mDestroyed;

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void afterViewInit();

    /**
     * True to skip the no-network dialog when the screen opens.
     */
    protected abstract boolean isNotCheckNetwork();

    /**
     * Called instead of handleAction when the server answers ResultCode 501 (the login is no
     * longer valid).
     */
    protected abstract void loginExpired(String result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, which looks up the annotated views in
        // it.
        setContentView(getLayoutId());
        ViewUtils.inject(this);
        mActivity = this;

        initData();
        initView();
        afterViewInit();

        // Checked after the hooks, so the dialog opens over a screen that is already built.
        if (!isNotCheckNetwork() && !NetUtil.isNetworkAvailable(this)) {
            UiHelper.showNetworkErrorDialog(this);
        }
        AppUtil.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppUtil.getAppManager().finishActivity(this);
        // Drops results still queued so they are not handled after destruction.
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 0 leaves the screen underneath without an animation while the closing one slides out to
        // the right.
        overridePendingTransition(0, R.anim.out_from_right);
    }

    /**
     * Hides the keyboard only when v is non-null, then closes with the same exit animation as
     * onBackPressed.
     */
    public void terminate(View v) {
        if (v != null) {
            UiHelper.hideKeyboard(v);
        }
        finish();
        overridePendingTransition(0, R.anim.out_from_right);
    }

    /**
     * Runs the task with the loading dialog shown until its result is handled.
     */
    protected void startThread(NetTask task, int what) {
        startThread(task, what, true);
    }

    protected void startThread(final NetTask task, final int what, final boolean isShowPb) {
        if (isShowPb) {
            UiHelper.showDialog(this, "", getString(R.string.loading), false);
        }
        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                // Filled on the worker thread; task.run may block for the whole request.
                final Message msg = Message.obtain();
                msg.what = what;
                msg.obj = task.run(what);
                msg.arg1 = isShowPb ? SHOW_PB : NOT_SHOW_PB;
                // Posting moves msg to the main thread, where the dialog and views may be touched.
                mHandler.post(new Runnable() {
                    public void run() {
                        // removeCallbacksAndMessages in onDestroy clears only what is already
                        // queued; a worker that finishes later still posts, and this flag drops
                        // that result.
                        if (mDestroyed) {
                            return;
                        }
                        handleResult(task, msg);
                    }
                });
            }
        });
    }

    /**
     * A blank result (no answer) shows a retry toast, "statusCode_&lt;text&gt;" shows the text, and
     * ResultCode 501 goes to loginExpired; any other result reaches the task that produced it.
     */
    private void handleResult(NetTask task, Message msg) {
        String result = (String) msg.obj;
        if (StringUtils.isBlank(result)) {
            UiHelper.showToastRes(this, R.string.retry_after_conneted);
        } else if (result.startsWith("statusCode_")) {
            UiHelper.showToast(this, result.substring(result.indexOf("_") + 1));
        } else if (result.contains("\"ResultCode\":501")) {
            loginExpired(result);
        } else {
            task.handleAction(msg);
        }

        // Runs after every branch, so the dialog closes whether or not the task received the
        // result.
        if (msg.arg1 == SHOW_PB) {
            UiHelper.dismissDialog();
        }
    }
}
