/*
 * Handles push SDK callbacks for pass-through messages, notification arrival and clicks, and
 * command and registration results. Each callback logs the message and may update per-instance
 * fields holding the latest registration id, alias, topic, account and accept-time window. It then
 * posts one Message to the handler from CommApp.getHandler(). A register result in onCommandResult
 * also writes the registration id to CommApp, the id on success and null on failure. The other
 * fields stay on this receiver instance.
 */
package cn.obsaren.energon.mipush;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import cn.obsaren.core.util.Logger;
import cn.obsaren.energon.reslib.global.CommApp;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送消息接收器，处理透传消息、通知消息和命令结果。
 */
public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Latest values seen by this instance. Apart from regId, which is passed to CommApp on
     * registration, these fields are only written in this class.
     */
    private String regId;
    private String alias;
    private String topic;
    private String account;
    private String acceptTimeStart;
    private String acceptTimeEnd;

    /**
     * 接收服务器发送的透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context,
    		MiPushMessage message) {
        
    	Logger.v("cn.obsaren.energon.xiaomi.mipush", "onReceivePassThroughMessage is called. " + message.toString());
        
        // Topic wins when both are set; alias is recorded only when the topic is null or empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        
        String content =  "";
        
        // obtain takes a Message from the global pool. Only obj is set, so what stays 0 for every
        // message this class sends.
        Message msg = Message.obtain();
        msg.obj = content;
        CommApp.getHandler().sendMessage(msg);
    }

    /**
     * 用户点击通知消息时调用
     */
    @Override
    public void onNotificationMessageClicked(Context context,
    		MiPushMessage message) {
        
    	Logger.v("cn.obsaren.energon.xiaomi.mipush", "onNotificationMessageClicked is called. " + message.toString());
        
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        
        Message msg = Message.obtain();
        // obj stays null unless the message was shown as a notification.
        if (message.isNotified()) {
            msg.obj = "";
        }
        CommApp.getHandler().sendMessage(msg);
    }

    /**
     * 通知消息送达客户端时调用
     */
    @Override
    public void onNotificationMessageArrived(Context context,
    		MiPushMessage message) {
        
    	Logger.v("cn.obsaren.energon.xiaomi.mipush", "onNotificationMessageArrived is called. " + message.toString());
        
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        
        String content = "";

        Message msg = Message.obtain();
        msg.obj = content;
        CommApp.getHandler().sendMessage(msg);
    }

    /**
     * 接收客户端向服务器发送命令后的响应结果
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        
    	Logger.e("cn.obsaren.energon.xiaomi.mipush", "onCommandResult is called. " + message.toString());
        
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null instead of throwing; a one-item list gives
        // cmdArg1 and a null cmdArg2.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
                .get(1) : null);
        
        // Stays null for every recognised command, success or not. Only an unrecognised command
        // sends its reason in obj.
        String content = null;
        if ("register".equals(command)) {
            // Result code 0 marks success. The id is the first argument and goes to CommApp as
            // well as the field.
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
                CommApp.getInstance().setXMRegId(regId);
            } else {
                // 注册失败时清空保存的regId
                CommApp.getInstance().setXMRegId(null);
            }
        }
        else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        }
        else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        }
        
        else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                account = cmdArg1;
            }
        }
        
        else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                account = cmdArg1;
            }
        } 
        
        else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        }
        else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        }
        else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // The first two arguments become the start and end of the window; with one
                // argument the end becomes null.
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        }
        else {
            content = message.getReason();
        }

        Message msg = Message.obtain();
        msg.obj = content;
        CommApp.getHandler().sendMessage(msg);
    }

    /**
     * Works like the register branch of onCommandResult but updates only the field, not CommApp. A
     * failed register leaves regId unchanged, and any other command sends its reason in obj.
     */
    @Override
    public void onReceiveRegisterResult(Context context,
    		MiPushCommandMessage message) {
        
    	Logger.v("cn.obsaren.energon.xiaomi.mipush", "onReceiveRegisterResult is called. " + message.toString());
        
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        
        String content = null;
        
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
            }
        } else {
            content = message.getReason();
        }

        Message msg = Message.obtain();
        msg.obj = content;
        CommApp.getHandler().sendMessage(msg);
    }
}
