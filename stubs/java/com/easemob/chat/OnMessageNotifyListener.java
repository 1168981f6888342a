// Stands in for the EaseMob chat SDK (no registry serves it): the app's say on the notification
// shown for a message received while it is in the background.
package com.easemob.chat;

public interface OnMessageNotifyListener {

    /** The ticker text. */
    String onNewMessageNotify(EMMessage message);

    /** The content text, given how many users sent how many unread messages. */
    String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

    /** The title, or null for the app's name. */
    String onSetNotificationTitle(EMMessage message);

    /** The small icon, or 0 for the app's icon. */
    int onSetSmallIcon(EMMessage message);
}
