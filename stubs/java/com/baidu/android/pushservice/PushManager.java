package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Baidu push SDK's PushManager. There is no push server: startWork binds at
 * once, handing the app's receiver a user id and channel id made up for this process, and
 * deliverMessage / deliverNotification hand it a message the way the server would.
 */
public class PushManager {

    private static final Random random = new Random();
    private static String userId;
    private static String channelId;

    /** loginValue is the api key when loginType is 0 (api key login). */
    public static void startWork(Context context, int loginType, String loginValue) {
        if (userId == null) {
            userId = String.valueOf(1000000000L + (random.nextLong() & 0xFFFFFFFL));
            channelId = String.valueOf(3000000000000000000L + (random.nextLong() & 0xFFFFFFFFFFFFL));
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra("error_code", 0);
        intent.putExtra("app_id", String.valueOf(context.getPackageName().hashCode() & 0x7FFFFFFF));
        intent.putExtra("user_id", userId);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("request_id", UUID.randomUUID().toString());
        send(context, intent);
    }

    /** A pass-through message: reaches the receiver's onMessage. */
    public static void deliverMessage(Context context, String message, String customContent) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE);
        intent.putExtra("message", message);
        intent.putExtra("custom_content", customContent);
        send(context, intent);
    }

    /** A notification: reaches the receiver's onNotificationArrived. */
    public static void deliverNotification(Context context, String title, String description, String customContent) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_NOTIFICATION_ARRIVED);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("custom_content", customContent);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
