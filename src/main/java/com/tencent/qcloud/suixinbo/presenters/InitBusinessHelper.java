/*
 * Startup step that loads the last cached self info into the shared MySelfInfo, so code run after
 * it reads the saved id, sig, nick name, avatar and room number.
 */
package com.tencent.qcloud.suixinbo.presenters;

import android.content.Context;

import com.tencent.qcloud.suixinbo.model.MySelfInfo;

/**
 * Prepares the live module: loads the self info cached by the last sign-in.
 */
public class InitBusinessHelper {

    public static void initApp(Context context) {
        MySelfInfo.getInstance().getCache(context);
    }
}
