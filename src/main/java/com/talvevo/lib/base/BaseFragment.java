/*
 * Gives fragments the same screen setup and background-result handling as BaseActivity, with the
 * host activity as the Context for dialogs, toasts and the network check. mActivity is set in
 * onAttach, which runs before onCreateView, so the hooks and the network check can rely on it.
 * Unlike the activity, nothing here registers with AppUtil's app manager.
 */
package com.talvevo.lib.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obsaren.core.util.NetUtil;

import com.lidroid.xutils.ViewUtils;
import com.talvevo.lib.R;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

/**
 * Fragment counterpart of BaseActivity: onCreateView inflates getLayoutId(), injects its fields
 * marked @ViewInject, then calls initData, initView(view) and afterViewInit. startThread works as
 * in BaseActivity.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Put in msg.arg1 so that handleResult knows whether to dismiss the loading dialog.
     */
    private static final int SHOW_PB = 0;
    private static final int NOT_SHOW_PB = 1;
    /**
     * The host activity, set when the fragment is attached.
     */
    protected FragmentActivity mActivity;

    /**
     * Created with the fragment on the main thread, so posted results run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Set only in onDestroy; destroying and rebuilding the view earlier leaves it false.
     */
    private boolean mDestroyed;

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView(View view);

    protected abstract void afterViewInit();

    protected abstract boolean isNotCheckNetwork();

    protected abstract void loginExpired(String result);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken after super.onAttach, when getActivity() already returns the host.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Injected into the inflated view, since the fragment has no view of its own until this
        // method returns.
        ViewUtils.inject(this, view);

        initData();
        initView(view);
        afterViewInit();

        // Uses mActivity as the Context, because a fragment is not one.
        if (!isNotCheckNetwork() && !NetUtil.isNetworkAvailable(mActivity)) {
            UiHelper.showNetworkErrorDialog(mActivity);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops results still queued so they are not handled after destruction.
        mDestroyed = true;
        // Workers that finish after this point still post, and the mDestroyed check stops those
        // results.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void startThread(NetTask task, int what) {
        startThread(task, what, true);
    }

    protected void startThread(final NetTask task, final int what, final boolean isShowPb) {
        if (isShowPb) {
            // Called on the main thread while the fragment is attached, since getString and the
            // dialog need the host activity.
            UiHelper.showDialog(mActivity, "", getString(R.string.loading), false);
        }
        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                final Message msg = Message.obtain();
                msg.what = what;
                msg.obj = task.run(what);
                msg.arg1 = isShowPb ? SHOW_PB : NOT_SHOW_PB;
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mDestroyed) {
                            return;
                        }
                        handleResult(task, msg);
                    }
                });
            }
        });
    }

    private void handleResult(NetTask task, Message msg) {
        // Same order as in BaseActivity: blank, then the statusCode_ prefix, then ResultCode 501,
        // then the task.
        String result = (String) msg.obj;
        if (StringUtils.isBlank(result)) {
            UiHelper.showToastRes(mActivity, R.string.retry_after_conneted);
        } else if (result.startsWith("statusCode_")) {
            UiHelper.showToast(mActivity, result.substring(result.indexOf("_") + 1));
        } else if (result.contains("\"ResultCode\":501")) {
            loginExpired(result);
        } else {
            task.handleAction(msg);
        }

        // Dismissed after every branch, including the ones the task never sees.
        if (msg.arg1 == SHOW_PB) {
            UiHelper.dismissDialog();
        }
    }
}
