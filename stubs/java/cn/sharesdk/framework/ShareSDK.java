package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry point. Sharing goes through the platforms' own apps (see
 * cn.sharesdk.onekeyshare.MyOnekeyShare), so there is no platform configuration to load.
 */
public class ShareSDK {

    /**
     * Does nothing here, unlike ShareSDK, whose initSDK initialises the SDK.
     */
    public static void initSDK(Context context) {
    }
}
