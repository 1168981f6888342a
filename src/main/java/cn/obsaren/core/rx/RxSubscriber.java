/*
 * Base subscriber for request streams. It can show a loading dialog in onStart and dismiss it on a
 * value, completion or error, and it forwards each value to _onNext with a caller-chosen what
 * code. Errors are mapped to string-resource messages, and a ServerException passes its own
 * message through to _onError.
 */
package cn.obsaren.core.rx;

import android.app.Activity;
import android.content.Context;

import cn.obsaren.core.R;
import cn.obsaren.core.util.NetUtil;
import cn.obsaren.core.widget.dialog.LoadingDialog;

import com.google.gson.JsonSyntaxException;

import rx.Subscriber;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * RxJava数据订阅者
 */

public abstract class RxSubscriber<T> extends Subscriber<T> {

    protected abstract void _onNext(T t, int what);

    protected abstract void _onError(String message);

    private Context mContext;
    private String msg;
    private boolean showDialog = true;
    /**
     * Passed unchanged to every _onNext call; the shorter constructors without a what argument set
     * it to 0.
     */
    private int mWhat = 0;

    public RxSubscriber(Context context, boolean showDialog) {
        this(context, context.getString(R.string.loading), showDialog, 0);
    }

    public RxSubscriber(Context context, boolean showDialog, int what) {
        this(context, context.getString(R.string.loading), showDialog, what);
    }

    public RxSubscriber(Context context, String msg, boolean showDialog, int what) {
        this.mContext = context;
        this.mWhat = what;
        this.msg = msg;
        this.showDialog = showDialog;
    }

    public RxSubscriber(Context context) {
        this(context, context.getString(R.string.loading), false, 0);
    }

    /**
     * 显示加载框
     */
    public void showDialog() {
        // Only affects later callbacks: calling it after onStart shows no dialog but still makes
        // the cancel calls run.
        this.showDialog = true;
    }

    /**
     * 隐藏加载框
     */
    public void hideDialog() {
        this.showDialog = false;
    }

    @Override
    public void onCompleted() {
        if (showDialog) {
            LoadingDialog.cancelDialogForLoading();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (showDialog) {
            try {
                // The cast requires an Activity context. Any failure, including a
                // ClassCastException, is printed and the request continues without a dialog.
                LoadingDialog.showDialogForLoading((Activity) mContext, msg, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNext(T t) {
        if (showDialog) {
            // Cancelled on every value, so for a stream with several values the dialog closes on
            // the first one.
            LoadingDialog.cancelDialogForLoading();
        }
        _onNext(t, mWhat);
    }

    @Override
    public void onError(Throwable e) {
        if (showDialog) {
            LoadingDialog.cancelDialogForLoading();
        }
        e.printStackTrace();
        //网络
        if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException) {
            _onError(mContext.getString(R.string.timeout));

        } else if (e instanceof JsonSyntaxException) {
            _onError(mContext.getString(R.string.json_format));

        } else {
            // Reached only for errors that are not timeouts, connect failures or JSON errors. With
            // no network, even a ServerException is reported as no_network.
            if (!NetUtil.isNetworkAvailable(mContext)) {
                _onError(mContext.getString(R.string.no_network));
                return;
            }
            //服务器错误
            if (e instanceof ServerException) {
                _onError(e.getMessage());
            } else {
                _onError(mContext.getString(R.string.no_network_error));
            }
        }

    }
}
