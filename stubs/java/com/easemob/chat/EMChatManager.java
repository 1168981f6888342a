// Stands in for the EaseMob chat SDK (no registry serves it): its chat manager. There is no chat
// server and no remote peer: login accepts any user, a message sent is stored (read) in its
// conversation and reported sent, and receiveMessage hands in a message as if the server had
// delivered it. Conversations are kept in this process, for each user who logged in here, by the
// other user's (lower-cased) id or the group's id.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.util.EasyUtils;
import com.easemob.util.PathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static EMChatManager instance = new EMChatManager();

    // by logged-in user: that user's conversations
    private static final Map<String, Hashtable<String, EMConversation>> conversationsByUser =
            new HashMap<String, Hashtable<String, EMConversation>>();
    // by logged-in user: conversations deleted with their messages kept, back on getConversation
    private static final Map<String, Hashtable<String, EMConversation>> keptByUser =
            new HashMap<String, Hashtable<String, EMConversation>>();

    private final EMChatOptions chatOptions = new EMChatOptions();
    // kept; with no server connection to gain or lose, nothing calls them
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    /** Any user name and password are accepted; onSuccess is called on this thread. */
    public void login(String userName, String password, EMCallBack callback) {
        currentUser = userName.toLowerCase();
        PathUtil.getInstance().initDirs(currentUser, EMChat.getInstance().getAppContext());
        callback.onSuccess();
    }

    public void logout() {
        currentUser = null;
    }

    /** callback may be null. */
    public void logout(EMCallBack callback) {
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The logged-in user's id (lower case), or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public boolean updateCurrentUserNick(String nick) {
        // The nick is dropped and true is always returned. The SDK sends the nick to the chat
        // server, and its result tells whether that worked.
        return true;
    }

    /** The conversations are in memory already. */
    public void loadAllConversations() {
    }

    /** There are no voice calls, so there is none to end. */
    public void endCall() {
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Ordered broadcast of a message received, with extras "msgid", "from" and "type" (Type ordinal). */
    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg." + packageName();
    }

    /** Broadcast of a read ack from the peer, with extras "msgid" and "from"; there is no peer to send one. */
    public String getAckMessageBroadcastAction() {
        return "easemob.ackmsg." + packageName();
    }

    /** Broadcast of a command message received, with extras "msgid" and "message" (the EMMessage). */
    public String getCmdMessageBroadcastAction() {
        return "easemob.cmdmsg." + packageName();
    }

    /** Broadcast of an incoming voice call; there are no calls here. */
    public String getIncomingCallBroadcastAction() {
        return "easemob.incomingcall." + packageName();
    }

    /** The current user's conversations, by id. */
    public Hashtable<String, EMConversation> getAllConversations() {
        return store(conversationsByUser);
    }

    /** The conversation with the user or group; made (empty) when there is none. */
    public EMConversation getConversation(String username) {
        String key = username.toLowerCase();
        Hashtable<String, EMConversation> conversations = getAllConversations();
        synchronized (conversations) {
            EMConversation conversation = conversations.get(key);
            if (conversation == null) {
                conversation = store(keptByUser).remove(key);
                if (conversation == null) {
                    conversation = new EMConversation(key, EMGroupManager.getInstance().getGroup(key) != null);
                }
                conversations.put(key, conversation);
            }
            return conversation;
        }
    }

    /** Deletes the conversation and its messages. */
    public boolean deleteConversation(String username) {
        String key = username.toLowerCase();
        store(keptByUser).remove(key);
        return getAllConversations().remove(key) != null;
    }

    /** deleteMessages false: the conversation leaves the list, and comes back with its messages on getConversation. */
    public boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        if (deleteMessages) {
            return deleteConversation(username);
        }
        String key = username.toLowerCase();
        EMConversation conversation = getAllConversations().remove(key);
        if (conversation == null) {
            return false;
        }
        store(keptByUser).put(key, conversation);
        return true;
    }

    /** The message with this id in the current user's conversations, or null. */
    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : getAllConversations().values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** Adds the message to its conversation: the group's, or the other user's. */
    public void saveMessage(EMMessage message) {
        String id = message.getChatType() == EMMessage.ChatType.GroupChat || message.direct == EMMessage.Direct.SEND
                ? message.getTo() : message.getFrom();
        getConversation(id).addMessage(message);
    }

    /** Unread messages in all the current user's conversations. */
    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Sends: with no server, the message is stored in its conversation (a command message is not)
     * and counts as delivered; the callback's onSuccess is called on this thread.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        message.status = EMMessage.Status.INPROGRESS;
        if (!(message.getBody() instanceof CmdMessageBody)) {
            saveMessage(message);
        }
        // Here a send always ends as SUCCESS and onError and onProgress are never called, unlike
        // the SDK, where a send can fail or report its progress.
        message.status = EMMessage.Status.SUCCESS;
        callback.onSuccess();
    }

    /**
     * Hands in a message as received from the chat server (tests and the start call this). A
     * command message (CmdMessageBody) goes out on the cmd broadcast. Any other is stored unread in
     * its conversation (the sender's, or the group's for ChatType.GroupChat, whose id is getTo())
     * and goes out on the ordered new-message broadcast; when the app is in the background a
     * notification is shown too, worded by the OnMessageNotifyListener of the chat options.
     */
    public void receiveMessage(EMMessage message) {
        Context context = EMChat.getInstance().getAppContext();
        message.direct = EMMessage.Direct.RECEIVE;
        message.status = EMMessage.Status.SUCCESS;
        if (message.getBody() instanceof CmdMessageBody) {
            Intent intent = new Intent(getCmdMessageBroadcastAction());
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("message", message);
            context.sendBroadcast(intent);
            return;
        }
        message.setUnread(true);
        saveMessage(message);
        Intent intent = new Intent(getNewMessageBroadcastAction());
        intent.putExtra("msgid", message.getMsgId());
        intent.putExtra("from", message.getFrom());
        intent.putExtra("type", message.getType().ordinal());
        context.sendOrderedBroadcast(intent, null);
        if (chatOptions.showNotificationInBackground && !EasyUtils.isAppRunningForeground(context)) {
            EMNotifier.getInstance(context).notifyChatMsg(message);
        }
    }

    private synchronized Hashtable<String, EMConversation> store(Map<String, Hashtable<String, EMConversation>> byUser) {
        Hashtable<String, EMConversation> conversations = byUser.get(currentUser);
        if (conversations == null) {
            conversations = new Hashtable<String, EMConversation>();
            byUser.put(currentUser, conversations);
        }
        return conversations;
    }

    private String packageName() {
        return EMChat.getInstance().getAppContext().getPackageName();
    }
}
