/*
 * Ties bus registrations to one owner's lifetime. on registers a tag on the shared RxBus,
 * subscribes the action on the Android main thread, and records both the subscription and the
 * subject. clear then unsubscribes everything and unregisters each recorded subject.
 */
package cn.obsaren.core.rx;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import java.util.HashMap;
import java.util.Map;

/**
 * 辅助RxBus绑定生命周期
 */

public class RxManager {

    public RxBus mRxBus = RxBus.getInstance();
    private Map<String, Observable<?>> mObservables = new HashMap<>();
    /*管理订阅者者*/
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    //注册接收
    public <T> void on(String eventName, Action1<T> action) {
        Observable<T> mObservable = mRxBus.register(eventName);
        // Keyed by event name, so a second on call with the same name replaces the earlier entry,
        // and clear unregisters only the latest subject for that name.
        mObservables.put(eventName, mObservable);
        mCompositeSubscription.add(mObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Once clear has run, the composite is unsubscribed and unsubscribes anything added later at
     * once.
     */
    public void add(Subscription m) {
        /*订阅管理*/
        mCompositeSubscription.add(m);
    }

    //取消所有订阅和注册者
    public void clear() {
        /*取消所有订阅*/
        mCompositeSubscription.unsubscribe();

        /*取消观察者注册*/
        for (Map.Entry<String, Observable<?>> entry : mObservables.entrySet()) {
            mRxBus.unregister(entry.getKey(), entry.getValue());
        }
    }

    //发送
    public void post(Object tag, Object content) {
        mRxBus.post(tag, content);
    }

}
