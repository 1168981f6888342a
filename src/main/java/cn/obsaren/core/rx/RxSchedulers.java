/*
 * Supplies a transformer for compose that subscribes on the IO scheduler and delivers results on
 * the Android main thread.
 */
package cn.obsaren.core.rx;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * RxJava切换线程
 */

public class RxSchedulers {

    public static <T> Observable.Transformer<T, T> normalSchedulers() {
        //切换订阅线程与观察线程
        return observable -> observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
