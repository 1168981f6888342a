package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient. There is no push server: registerPush answers
 * the app's receiver with a reg id made up for this process, and deliverMessage hands it a
 * message the way the server would. As the SDK does, a notification message is also shown by the
 * SDK itself; tapping it tells the receiver (onNotificationMessageClicked) and opens the app's
 * launcher screen.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static String regId;
    private static final AtomicInteger notificationIds = new AtomicInteger(0x5000);

    public static void registerPush(Context context, String appID, String appToken) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "") + appID.hashCode();
        }
        Logger.log("register " + appID + " -> " + regId);
        MiPushCommandMessage command = new MiPushCommandMessage();
        command.command = COMMAND_REGISTER;
        command.commandArguments = Collections.singletonList(regId);
        command.resultCode = 0;
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
        send(context, intent);
    }

    /**
     * A message on topic (or to alias; either may be null): a pass-through message reaches the
     * receiver's onReceivePassThroughMessage, a notification is shown and reaches its
     * onNotificationMessageArrived.
     */
    public static void deliverMessage(Context context, String content, String topic, String alias, boolean passThrough) {
        MiPushMessage message = new MiPushMessage();
        message.content = content;
        message.topic = topic;
        message.alias = alias;
        message.notified = !passThrough;
        if (!passThrough) {
            Intent click = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
            click.setPackage(context.getPackageName());
            click.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
            click.putExtra(PushMessageReceiver.EXTRA_CLICKED, true);
            int id = notificationIds.incrementAndGet();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel("mipush", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            }
            Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, "mipush")
                    : new Notification.Builder(context);
            manager.notify(id, builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_IMMUTABLE))
                    .build());
        }
        Intent intent = new Intent(passThrough ? PushMessageReceiver.ACTION_RECEIVE_MESSAGE
                : PushMessageReceiver.ACTION_MESSAGE_ARRIVED);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
