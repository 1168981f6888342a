package cn.obsaren.core.rx;

import e.a_2;
import e.h_2;
import e.i.b_2;

import java.util.HashMap;
import java.util.Map;

/**
 * 辅助RxBus绑定生命周期
 */

public class RxManager {

    public RxBus mRxBus = RxBus.getInstance();
    /**
     * Keyed by event name, so calling on twice with the same name keeps only the later observable
     * here. clear then unregisters only that one.
     */
    private Map<String, a_2<?>> mObservables = new HashMap<>();
    /*管理订阅者者*/
    private b_2 mCompositeSubscription = new b_2();

    //注册接收
    public <T> void on(String eventName, e.c.b_2<T> action) {
        a_2<T> mObservable = mRxBus.register(eventName);
        mObservables.put(eventName, mObservable);
        // The subscription is kept so clear can cancel it. Errors are printed rather than passed
        // on.
        mCompositeSubscription.a(mObservable
                .a(e.a.b.a_2.a())
                .a(action, new e.c.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    public void add(h_2 m) {
        /*订阅管理*/
        mCompositeSubscription.a(m);
    }

    //取消所有订阅和注册者
    public void clear() {
        /*取消所有订阅*/
        mCompositeSubscription.unsubscribe();

        /*取消观察者注册*/
        for (Map.Entry<String, a_2<?>> entry : mObservables.entrySet()) {
            // Subscriptions are cancelled first, then the bus entries are removed.
            mRxBus.unregister(entry.getKey(), entry.getValue());
        }
    }

    //发送
    public void post(Object tag, Object content) {
        mRxBus.post(tag, content);
    }

}
