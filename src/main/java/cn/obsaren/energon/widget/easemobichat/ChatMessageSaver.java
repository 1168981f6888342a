/*
 * Builds EMMessage objects by hand and passes them to the SDK's EMChatManager. saveMessage only
 * stores a received text message locally. sendCmdMessage sends a group command message, and the
 * caller's callback reports the result. Neither method puts anything on screen.
 */
package cn.obsaren.energon.widget.easemobichat;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.Map;

/**
 * Puts messages into the chat history without a chat screen: system notices saved as received
 * text messages, and command messages (an action name, no text) sent to a group.
 */
public class ChatMessageSaver {

    /**
     * Saves text as a message received from source, into source's conversation. The notice's
     * type goes along as the ActionType attribute. The message is stamped with the time it is
     * saved, which for a notice handled on arrival is msgTime.
     */
    public static void saveMessage(String type, String source, long msgTime, String text, EMMessage.ChatType chatType, boolean unread) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setChatType(chatType);
        message.setFrom(source);
        // a group message belongs to the group's conversation
        if (chatType == EMMessage.ChatType.GroupChat) {
            message.setTo(source);
        }
        message.setUnread(unread);
        // The type is stored as a message attribute, so it stays with the message in the history.
        message.setAttribute("ActionType", type);
        message.addBody(new TextMessageBody(text));
        // The message is saved, not sent: it is only written to the local store.
        EMChatManager.getInstance().saveMessage(message);
    }

    /**
     * Sends the action to the members of group to; attributes, when given, go along with it.
     */
    public static void sendCmdMessage(String to, String action, Map<String, String> attributes, EMCallBack callBack) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new CmdMessageBody(action));
        // setReceipt names the receiving group; because GroupChat is set first, the message goes
        // to the group rather than to a single user.
        message.setReceipt(to);
        // Null attributes are allowed and add nothing.
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                message.setAttribute(entry.getKey(), entry.getValue());
            }
        }
        EMChatManager.getInstance().sendMessage(message, callBack);
    }
}
