/*
 * Passes the command-message broadcast to SysNotificationService as a started service. The message
 * parcel is copied under the same "message" key, and the intent is tagged with the service's
 * action. Any other broadcast action falls through and is ignored.
 */
package cn.obsaren.energon.widget.easemobichat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import cn.obsaren.energon.serv.SysNotificationService;

import com.easemob.chat.EMChatManager;

/**
 * Registered by MyApplication for the chat SDK's incoming-call and command-message broadcasts.
 * A command message is handed to SysNotificationService, which acts on its action. The app has
 * no call screen, so incoming calls are left to the SDK.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The expected action is taken from the SDK at runtime; an intent with a null action
        // simply fails this test.
        if (EMChatManager.getInstance().getCmdMessageBroadcastAction().equals(intent.getAction())) {
            Parcelable message = intent.getParcelableExtra("message");
            Intent service = new Intent(context, SysNotificationService.class);
            service.setAction("cn.obsaren.energon.sys_notification");
            service.putExtra("message", message);
            context.startService(service);
        }
    }
}
