package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for ShareSDK's WechatHandlerActivity, the activity WeChat calls back. A request comes
 * as intent extras: the command type (3: WeChat asks the app for a message, 4: WeChat shows the
 * app's message) and the WXMediaMessage. The activity hands it on and closes.
 */
public class WechatHandlerActivity extends Activity {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_MESSAGE = "_wxobject_message";
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = (WXMediaMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        int type = getIntent().getIntExtra(EXTRA_COMMAND_TYPE, 0);
        if (type == COMMAND_GETMESSAGE_FROM_WX) {
            onGetMessageFromWXReq(msg);
        } else if (type == COMMAND_SHOWMESSAGE_FROM_WX) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
