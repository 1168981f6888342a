/*
 * Bundles two lists, chat groups and contacts, into one Serializable object so both travel
 * together; the setters store the given lists without copying.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

/**
 * The groups and contacts handed to the chat search screen.
 */
public class QueryChatModel implements Serializable {

    private List<ChatGroup> chatGroupList;
    private List<Contact> contactList;

    public List<ChatGroup> getChatGroupList() {
        return chatGroupList;
    }

    public void setChatGroupList(List<ChatGroup> chatGroupList) {
        this.chatGroupList = chatGroupList;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }
}
