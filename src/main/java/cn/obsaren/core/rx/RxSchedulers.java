package cn.obsaren.core.rx;

import e.a_2;
import e.g.d_2;

/**
 * RxJava切换线程
 */

public class RxSchedulers {

    /**
     * Returns a transformer that sets both the subscribe-side and the observe-side scheduler, so
     * every caller gets the same threading.
     */
    public static <T> a_2.d_2<T, T> normalSchedulers() {
        //切换订阅线程与观察线程
        return observable -> observable.b(d_2.b()).a(e.a.b.a_2.a());
    }
}
