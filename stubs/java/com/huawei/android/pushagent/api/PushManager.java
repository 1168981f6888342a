package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.PushReceiver;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Huawei push SDK's PushManager. There is no push server: requestToken hands the
 * app's receiver a token made up for this process, and deliverMessage hands it a message the way
 * the server would.
 */
public class PushManager {

    private static String token;
    private static final Map<String, String> tags = new HashMap<>();

    public static void requestToken(Context context) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
        intent.putExtra("device_token", token);
        intent.putExtra("belongId", "1");
        send(context, intent);
    }

    public static void setTags(Context context, Map<String, String> tags) throws PushException {
        if (tags == null || tags.isEmpty()) {
            throw new PushException("tags is empty");
        }
        PushManager.tags.putAll(tags);
    }

    /** A pass-through message: reaches the receiver's onPushMsg as UTF-8 bytes. */
    public static void deliverMessage(Context context, String message) {
        Intent intent = new Intent(PushReceiver.ACTION_RECEIVE);
        intent.putExtra("msg_data", message.getBytes(Charset.forName("UTF-8")));
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
