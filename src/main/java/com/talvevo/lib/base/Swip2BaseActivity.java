/*
 * Abstract sliding-activity base. In onCreate it sets the layout and injects views, then runs the
 * subclass hooks initData, initView and afterViewInit in that order. After that it optionally
 * checks the network and registers with the app manager. startThread runs a NetTask on a pool
 * thread and posts its string result to mHandler on the main thread. There the handler routes
 * blank, status-code or login-expired results to toasts or loginExpired and the rest back to the
 * task, then dismisses the loading dialog if one was shown.
 */
package com.talvevo.lib.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cn.obsaren.core.util.AppUtil;

import com.talvevo.lib.R;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.slide.SlidingActivity;
import com.lidroid.xutils.ViewUtils;
import com.tencent.qcloud.suixinbo.utils.NetUtils;

public abstract class Swip2BaseActivity extends SlidingActivity {
    public static final String LOCAL_THREAD = "local_thread";
    private static final int NOT_SHOW_PB = 1;// 加载中不显示进度条
    protected static final int NOT_SHOW_REFRESH = 3;// 加载后不显示刷新图标
    private static final int SHOW_PB = 0;
    protected static final int SHOW_REFRESH = 2;// 加载后显示刷新图标
    /**
     * Each startThread call replaces this, and the handler hands every later result to whichever
     * task was stored last.
     */
    private NetTask netTask;
    protected Swip2BaseActivity mActivity;
    /**
     * Created without a Looper argument, so it runs on the thread that constructs the activity,
     * the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Drops results that arrive after onDestroy, including ones sent by a pool thread
            // after the queue was cleared.
            if (mDestroyed) {
                return;
            }
            String result = (String) message.obj;
            // In refresh mode a blank result becomes the marker "netWorkIsNotAvailable" and still
            // reaches the task; no toast or login check happens.
            if (message.arg2 == SHOW_REFRESH) {
                if (StringUtils.isBlank(result)) {
                    message.obj = "netWorkIsNotAvailable";
                }
                netTask.handleAction(message);
            } else {
                if (StringUtils.isBlank(result)) {
                    UiHelper.showToastRes(Swip2BaseActivity.this, R.string.retry_after_conneted);
                } else if (result.startsWith("statusCode_")) {
                    UiHelper.showToast(Swip2BaseActivity.this, result.substring(result.indexOf("_") + 1));
                } else if (result.contains("\"ResultCode\":501")) {
                    loginExpired(result);
                } else if (netTask != null) {
                    netTask.handleAction(message);
                }
            }

            // The dialog is dismissed only when this request showed one, as flagged in arg1.
            if (message.arg1 == SHOW_PB) {
                UiHelper.dismissDialog();
            }

        }
    };

    private boolean mDestroyed;

    protected abstract void afterViewInit();

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView();

    protected abstract boolean isNotCheckNetwork();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(this.getLayoutId());
        ViewUtils.inject(this);
        mActivity = this;

        initData();
        initView();
        afterViewInit();

        if (isNotCheckNetwork()) {
            // do nothing
        } else if (!NetUtils.isNetworkAvailable(this)) {
            UiHelper.showNetworkErrorDialog(this);
        }
        AppUtil.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppUtil.getAppManager().finishActivity(this);
        mDestroyed = true;
        // Clears queued result messages so none are handled once the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            overridePendingTransition(0, R.anim.out_from_right);
        }
        return false;
    }

    protected abstract void loginExpired(String result);

    public void terminate(View v) {
        if (v != null) {
            UiHelper.hideKeyboard(v);
        }
        finish();
        overridePendingTransition(0, R.anim.out_from_right);
    }

    /**
     * Defaults: show the loading dialog and use normal, non-refresh result handling.
     */
    protected void startThread(NetTask task, int what) {
        startThread(task, what, true, false);
    }

    protected void startThread(NetTask task, int what, boolean isShowPb) {
        startThread(task, what, isShowPb, false);
    }

    protected void startThread(final NetTask netTask, final int what, final boolean isShowPb, final boolean isShowRefresh) {
        this.netTask = netTask;
        if (isShowPb) {
            UiHelper.showDialog(this, "", getString(R.string.loading), false);
        }

        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                // netTask.run executes on the pool thread; its string, which may be blank, becomes
                // msg.obj, and arg1 and arg2 carry the two display flags.
                String message = netTask.run(what);
                Message msg = mHandler.obtainMessage();
                msg.what = what;
                msg.obj = message;
                msg.arg1 = isShowPb ? SHOW_PB : NOT_SHOW_PB;
                msg.arg2 = isShowRefresh ? SHOW_REFRESH : NOT_SHOW_REFRESH;
                mHandler.sendMessage(msg);
            };
        });
    }

}
