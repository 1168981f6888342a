/*
 * Test application that swaps process-ending termination for finishing all activities, so
 * Robolectric teardown keeps the JVM alive.
 */
package cn.obsaren.energon.global;

import cn.obsaren.core.util.AppUtil;

/**
 * Robolectric tears the application down after every test, and MyApplication.onTerminate ends the
 * process there, which would end the test JVM: this one only finishes the activities.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onTerminate() {
        AppUtil.getAppManager().finishAllActivity();
    }
}
