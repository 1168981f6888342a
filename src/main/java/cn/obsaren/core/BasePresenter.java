/*
 * Holds the view and context for one screen and runs Rx requests for it, turning each result into
 * an onSuccess or onFail callback keyed by an integer request code. The screen calls inject first,
 * which stores the view and context and then fires onStart. requestData hands that context to its
 * subscriber. Every subscription goes into one RxManager, and onDestroy clears it.
 */
package cn.obsaren.core;

import android.content.Context;

import cn.obsaren.core.rx.RxManager;
import cn.obsaren.core.rx.RxSchedulers;
import cn.obsaren.core.rx.RxSubscriber;

import rx.Observable;

/**
 * 基类Presenter,其他的Presenter继承此类
 */

public abstract class BasePresenter<T> {
    private T mView;
    private Context mContext;
    private RxManager mRxManage = new RxManager();
    /**
     * Holds the mode of the most recent requestData call, so onSuccess can tell a first load from
     * a refresh or a load-more.
     */
    protected RequestMode mMode = RequestMode.HOME_PAGE;

    /**
     * 注册View
     */
    public void inject(Context context, T t) {
        this.mContext = context;
        this.mView = t;
        onStart();
    }

    public Context getContext() {
        return mContext;
    }

    public T getView() {
        return mView;
    }

    public RxManager getRxManage() {
        return mRxManage;
    }

    /**
     * 注册View后回调
     */
    public void onStart() {

    }

    protected void requestData(Observable observable, int requestCode, boolean showDialog) {
        requestData(observable, requestCode, showDialog, RequestMode.HOME_PAGE);
    }

    /**
     * A null observable throws at once. Otherwise mMode is overwritten before subscribing, so when
     * requests overlap it shows the latest call, not the one whose result is arriving.
     */
    protected void requestData(Observable observable, final int requestCode, boolean showDialog, RequestMode requestMode) {
        if (observable == null) {
            throw new IllegalArgumentException("no Observable");
        }
        this.mMode = requestMode;
        // normalSchedulers is applied before subscribe, and the subscription is kept so that
        // onDestroy can cancel it.
        mRxManage.add(observable.compose(RxSchedulers.normalSchedulers())
                .subscribe(new RxSubscriber<Object>(mContext, showDialog, requestCode) {
                    @Override
                    protected void _onNext(Object o, int requestCode) {
                        onSuccess(requestCode, o);
                    }

                    @Override
                    protected void _onError(String message) {
                        onFail(message);
                    }
                }));
    }

    protected abstract void onSuccess(int requestCode, Object o);

    protected void onFail(String msg) {
    }

    /**
     * ondestroy后解除订阅
     */
    public void onDestroy() {
        mRxManage.clear();
    }
}
