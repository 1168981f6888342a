package com.huawei.android.pushagent.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.huawei.android.pushagent.PushReceiver;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Huawei push SDK's PushManager. There is no push server: requestToken hands the
 * app's receiver a token made up for this process, and deliverMessage hands it a message the way
 * the server would. A notification message (deliverNotification) is shown by the SDK itself, as
 * the SDK does; tapping it tells the receiver (onEvent NOTIFICATION_OPENED, with pushNotifyId and
 * pushMsg) and opens the app's launcher screen.
 */
public class PushManager {

    private static String token;
    private static final Map<String, String> tags = new HashMap<>();
    private static final AtomicInteger notificationIds = new AtomicInteger(0x6000);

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

    /** A notification message: shown; a tap reaches the receiver's onEvent. */
    public static void deliverNotification(Context context, String title, String message) {
        int id = notificationIds.incrementAndGet();
        Intent click = new Intent(PushReceiver.ACTION_CLICK);
        click.setPackage(context.getPackageName());
        click.putExtra("pushNotifyId", id);
        click.putExtra("pushMsg", message);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("hwpush", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, "hwpush")
                : new Notification.Builder(context);
        manager.notify(id, builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
