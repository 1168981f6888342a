package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Baidu push SDK's PushManager. There is no push server: startWork binds at
 * once, handing the app's receiver a user id and channel id made up for this process, and
 * deliverMessage / deliverNotification hand it a message the way the server would. As the SDK
 * does, a notification is also shown by the SDK itself; tapping it tells the receiver
 * (onNotificationClicked) and opens the app's launcher screen.
 */
public class PushManager {

    private static final Random random = new Random();
    private static final AtomicInteger notificationIds = new AtomicInteger(0x4000);
    private static String userId;
    private static String channelId;

    /** loginValue is the api key when loginType is 0 (api key login). */
    public static void startWork(Context context, int loginType, String loginValue) {
        // loginType and loginValue are ignored, so every call binds with error code 0, whereas the
        // Baidu SDK checks the api key with its server and reports a failure through the error
        // code.
        if (userId == null) {
            userId = String.valueOf(1000000000L + (random.nextLong() & 0xFFFFFFFL));
            channelId = String.valueOf(3000000000000000000L + (random.nextLong() & 0xFFFFFFFFFFFFL));
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra("error_code", 0);
        // The app id here is made from the package name's hash, not the one Baidu's server
        // assigns.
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

    /** A notification: shown, and reaches the receiver's onNotificationArrived. */
    public static void deliverNotification(Context context, String title, String description, String customContent) {
        Intent click = new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK);
        click.setPackage(context.getPackageName());
        click.putExtra("title", title);
        click.putExtra("description", description);
        click.putExtra("custom_content", customContent);
        int id = notificationIds.incrementAndGet();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("baidu_push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, "baidu_push")
                : new Notification.Builder(context);
        manager.notify(id, builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_IMMUTABLE))
                .build());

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
