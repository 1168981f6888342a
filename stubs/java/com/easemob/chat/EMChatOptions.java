// Stands in for the EaseMob chat SDK (no registry serves it): the chat options. EMNotifier reads
// the notification ones.
package com.easemob.chat;

import android.net.Uri;

public class EMChatOptions {

    /**
     * Only the notification fields, read by EMNotifier and EMChatManager, and useSpeaker, which
     * has a getter, ever come back out of this stub. acceptInvitationAlways, useRoster,
     * requireAck, requireDeliveryAck and numberOfMessagesLoaded are stored and change nothing,
     * whereas the SDK acts on them.
     */
    private boolean acceptInvitationAlways = true;
    private boolean useRoster;
    boolean notifyBySoundAndVibrate = true;
    boolean noticeBySound = true;
    boolean noticedByVibrate = true;
    private boolean useSpeaker = true;
    private boolean requireAck;
    private boolean requireDeliveryAck;
    OnMessageNotifyListener notifyListener;
    private int numberOfMessagesLoaded = 20;
    Uri notifyRingUri;
    boolean showNotificationInBackground = true;

    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }

    public void setUseRoster(boolean useRoster) {
        this.useRoster = useRoster;
    }

    public void setNotifyBySoundAndVibrate(boolean notifyBySoundAndVibrate) {
        this.notifyBySoundAndVibrate = notifyBySoundAndVibrate;
    }

    public void setNoticeBySound(boolean noticeBySound) {
        this.noticeBySound = noticeBySound;
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
        this.noticedByVibrate = noticedByVibrate;
    }

    public void setUseSpeaker(boolean useSpeaker) {
        this.useSpeaker = useSpeaker;
    }

    public boolean getUseSpeaker() {
        return useSpeaker;
    }

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    public void setNotifyText(OnMessageNotifyListener listener) {
        this.notifyListener = listener;
    }

    public void setNumberOfMessagesLoaded(int numberOfMessagesLoaded) {
        this.numberOfMessagesLoaded = numberOfMessagesLoaded;
    }

    public void setNotifyRingUri(Uri uri) {
        this.notifyRingUri = uri;
    }

    public void setShowNotificationInBackgroud(boolean show) {
        this.showNotificationInBackground = show;
    }
}
