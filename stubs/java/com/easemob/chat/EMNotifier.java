// Stands in for the EaseMob chat SDK (no registry serves it): its new-message alerts, a sound and
// a vibration as the chat options say, and the notification of a message received in the background.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.easemob.util.EMLog;

import java.util.Hashtable;

public class EMNotifier {

    private static final int NOTIFY_ID = 341;

    private static EMNotifier instance;

    private final Context appContext;

    private EMNotifier(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized EMNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new EMNotifier(context);
        }
        return instance;
    }

    /** Vibrates and rings as the chat options say. */
    public void notifyOnNewMsg() {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        if (!options.notifyBySoundAndVibrate) {
            return;
        }
        if (options.noticedByVibrate) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
        }
        if (options.noticeBySound) {
            Uri uri = options.notifyRingUri != null ? options.notifyRingUri
                    : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(appContext, uri);
            if (ringtone == null) {
                EMLog.e("notify", "no ringtone at " + uri);
            } else {
                ringtone.play();
            }
        }
    }

    /** Shows the notification of a message received while the app is in the background. */
    void notifyChatMsg(EMMessage message) {
        OnMessageNotifyListener listener = EMChatManager.getInstance().getChatOptions().notifyListener;
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        int fromUsers = 0;
        int messages = 0;
        for (EMConversation conversation : conversations.values()) {
            int unread = conversation.getUnreadMsgCount();
            if (unread > 0) {
                fromUsers++;
                messages += unread;
            }
        }
        String ticker = null;
        String content = null;
        String title = null;
        int icon = 0;
        if (listener != null) {
            ticker = listener.onNewMessageNotify(message);
            content = listener.onLatestMessageNotify(message, fromUsers, messages);
            title = listener.onSetNotificationTitle(message);
            icon = listener.onSetSmallIcon(message);
        }
        if (ticker == null) {
            ticker = message.getFrom() + ": new message";
        }
        if (content == null) {
            content = fromUsers + " contacts sent " + messages + " messages";
        }
        if (title == null) {
            title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
        }
        if (icon == 0) {
            icon = appContext.getApplicationInfo().icon;
        }
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(appContext)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFY_ID, notification);
        notifyOnNewMsg();
    }
}
