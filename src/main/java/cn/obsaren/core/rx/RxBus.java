/*
 * An in-process event bus. Each register call adds a fresh PublishSubject under a tag and returns
 * it, and post pushes a value to every subject under that tag. unregister removes one subject and
 * drops the tag once its list is empty. Posting without a tag uses the value's class name as the
 * tag, and one instance is shared through getInstance.
 */
package cn.obsaren.core.rx;

import cn.obsaren.core.util.Logger;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RxBus的简单实现
 */
public class RxBus {

    private static RxBus instance;
    private ConcurrentHashMap<Object, List<Subject>> subjectMapper = new ConcurrentHashMap<>();
    private static String TAG = RxBus.class.getName();

    public static synchronized RxBus getInstance() {
        if (null == instance) {
            instance = new RxBus();
        }
        return instance;
    }

    private RxBus() {
    }

    //注册事件
    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(Object tag) {
        List<Subject> subjectList = subjectMapper.get(tag);
        if (null == subjectList) {
            subjectList = new ArrayList<>();
            subjectMapper.put(tag, subjectList);
        }
        PublishSubject<T> subject;
        // A PublishSubject delivers only values posted after subscription, so earlier posts are
        // not replayed to this subscriber.
        subjectList.add(subject = PublishSubject.create());
        Logger.d(TAG, "register" + tag + "  size:" + subjectList.size());
        return subject;
    }

    //取消注册
    public RxBus unregister(Object tag,
                                  Observable<?> observable) {
        if (null == observable) {
            return getInstance();
        }

        List<Subject> subjects = subjectMapper.get(tag);
        if (null != subjects) {
            // Removal matches the exact Subject object, so callers must pass back the Observable
            // that register returned.
            subjects.remove((Subject) observable);
            if (isEmpty(subjects)) {
                subjectMapper.remove(tag);
                Logger.d(TAG, "unregister" + tag + "  size:" + subjects.size());
            }
        }

        return getInstance();
    }

    //发送,不带事件名称的
    public void post(Object value) {
        // Example: post(new Foo()) reaches only subscribers registered under the string returned
        // by Foo's getClass().getName().
        post(value.getClass().getName(), value);
    }

    //发送,带事件名称的
    public void post(Object tag, Object content) {
        Logger.d(TAG, "posteventName: " + tag);
        List<Subject> subjectList = subjectMapper.get(tag);
        if (!isEmpty(subjectList)) {
            for (Subject subject : subjectList) {
                subject.onNext(content);
                Logger.d(TAG, "onEventeventName: " + tag);
            }
        }
    }

    //是否为空
    public static boolean isEmpty(Collection<Subject> collection) {
        return null == collection || collection.isEmpty();
    }

}
