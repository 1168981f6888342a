// Stands in for the EaseMob chat SDK (no registry serves it): the messages exchanged with one user
// or in one group, oldest first, kept in this process by EMChatManager.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {

    private final String username;
    private boolean isGroup;
    private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

    EMConversation(String username, boolean isGroup) {
        this.username = username;
        this.isGroup = isGroup;
    }

    /** The other user's id, or the group's id. */
    public String getUserName() {
        return username;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    /**
     * The live list holds every message of the conversation, so there is no paging. The SDK keeps
     * only the messages loaded so far in memory.
     */
    public List<EMMessage> getAllMessages() {
        return messages;
    }

    /** null when there is none. */
    public EMMessage getLastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public EMMessage getMessage(String msgId) {
        synchronized (messages) {
            for (EMMessage message : messages) {
                if (message.getMsgId().equals(msgId)) {
                    return message;
                }
            }
        }
        return null;
    }

    /** Adds the message unless one with its id is here already. */
    public void addMessage(EMMessage message) {
        synchronized (messages) {
            if (getMessage(message.getMsgId()) != null) {
                return;
            }
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                isGroup = true;
            }
            messages.add(message);
        }
    }

    public void removeMessage(String msgId) {
        messages.remove(getMessage(msgId));
    }

    public int getUnreadMsgCount() {
        int count = 0;
        synchronized (messages) {
            for (EMMessage message : messages) {
                if (message.isUnread()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void markAllMessagesAsRead() {
        synchronized (messages) {
            for (EMMessage message : messages) {
                message.setUnread(false);
            }
        }
    }

    public void resetUnreadMsgCount() {
        markAllMessagesAsRead();
    }
}
