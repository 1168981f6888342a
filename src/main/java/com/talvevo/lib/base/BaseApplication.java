/*
 * Keeps a static reference to the running application object, so library code without a Context
 * can reach it.
 */
package com.talvevo.lib.base;

import com.tencent.qcloud.suixinbo.QavsdkApplication;

/**
 * The library's application: the app's own application extends it, and library code reaches it
 * through getInstance() (getCustomerID and getUserID for the request envelope).
 */
public class BaseApplication extends QavsdkApplication {
    /**
     * Null until onCreate runs; getInstance returns it as it is.
     */
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before the chain above runs, so code reached from it already finds this instance.
        instance = this;
        super.onCreate();
    }
}
