package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient. There is no push server: registerPush answers
 * the app's receiver with a reg id made up for this process, and deliverMessage hands it a
 * message the way the server would.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static String regId;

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
     * receiver's onReceivePassThroughMessage, a notification its onNotificationMessageArrived.
     */
    public static void deliverMessage(Context context, String content, String topic, String alias, boolean passThrough) {
        MiPushMessage message = new MiPushMessage();
        message.content = content;
        message.topic = topic;
        message.alias = alias;
        message.notified = !passThrough;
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
