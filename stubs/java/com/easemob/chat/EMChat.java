// Stands in for the EaseMob chat SDK (no registry serves it): its entry point. There is no chat
// server: EMChatManager keeps conversations and messages in this process.
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.PathUtil;

public class EMChat {

    private static EMChat instance = new EMChat();

    private Context appContext;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        PathUtil.getInstance().initDirs(null, appContext);
    }

    /** EMLog logs either way. */
    public void setDebugMode(boolean debugMode) {
    }

    /** The app has registered its receivers; broadcasts go out as messages come, so nothing waits for this. */
    public void setAppInited() {
    }

    public Context getAppContext() {
        return appContext;
    }
}
