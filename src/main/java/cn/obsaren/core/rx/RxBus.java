package cn.obsaren.core.rx;

import cn.obsaren.core.util.Logger;

import e.a_2;
import e.h.b_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RxBus的简单实现
 */
public class RxBus {

    private static RxBus instance;
    /**
     * One tag can hold several registrations. A post reaches each of them in registration order.
     */
    private ConcurrentHashMap<Object, List<b_2>> subjectMapper = new ConcurrentHashMap<>();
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
    public <T> a_2<T> register(Object tag) {
        // Every call adds a new entry, even for a tag that is already registered. The returned
        // object must be passed back to unregister.
        List<b_2> subjectList = subjectMapper.get(tag);
        if (null == subjectList) {
            subjectList = new ArrayList<>();
            subjectMapper.put(tag, subjectList);
        }
        e.h.a_2<T> subject;
        subjectList.add(subject = e.h.a_2.d());
        Logger.d(TAG, "register" + tag + "  size:" + subjectList.size());
        return subject;
    }

    //取消注册
    public RxBus unregister(Object tag,
                                  a_2<?> observable) {
        // A null observable changes nothing. The bus is returned for chaining either way.
        if (null == observable) {
            return getInstance();
        }

        List<b_2> subjects = subjectMapper.get(tag);
        if (null != subjects) {
            subjects.remove((b_2) observable);
            // Removing the last entry also drops the tag, so later posts to that tag do nothing.
            if (isEmpty(subjects)) {
                subjectMapper.remove(tag);
                Logger.d(TAG, "unregister" + tag + "  size:" + subjects.size());
            }
        }

        return getInstance();
    }

    //发送,不带事件名称的
    public void post(Object value) {
        // With no tag, the posted value's class name becomes the tag. Listeners must register
        // under that exact name.
        post(value.getClass().getName(), value);
    }

    //发送,带事件名称的
    public void post(Object tag, Object content) {
        Logger.d(TAG, "posteventName: " + tag);
        List<b_2> subjectList = subjectMapper.get(tag);
        // A post to a tag with no registrations is dropped silently.
        if (!isEmpty(subjectList)) {
            for (b_2 subject : subjectList) {
                subject.onNext(content);
                Logger.d(TAG, "onEventeventName: " + tag);
            }
        }
    }

    //是否为空
    public static boolean isEmpty(Collection<b_2> collection) {
        return null == collection || collection.isEmpty();
    }

}
