/*
 * Plain data holder for one row of the conversation list, filled through setters and read through
 * getters, with no logic and no checks on any value. Members, type and userCount are kept as
 * separate fields, so nothing keeps them consistent with each other.
 */
package cn.obsaren.energon.ui.chat.model;

import cn.obsaren.energon.model.Contact;
import java.util.List;

/**
 * One row of the conversation list: a single chat (type 0) or a group chat (type 1).
 */
public class IMConversation {

    private String contact;
    private String name;
    private String avatar;
    /**
     * Holds 0 or 1 as the class comment describes, but any int is accepted; groupType is a
     * separate value that is set and read independently of it.
     */
    private int type;
    private int groupType;
    private String chatGroupId;
    /**
     * Stored apart from users, so it can differ from users.size(), for example while users is
     * still null.
     */
    private int userCount;
    private List<Contact> users;
    private String dateCreated;
    /**
     * The unread count is kept as text, so any numeric use needs parsing first; this class only
     * writes it, through setUnReadNum.
     */
    private String unReadNum;
    /**
     * Pin state of the row; it defaults to false and this class only reads it, through isStick.
     */
    private boolean stick;

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public List<Contact> getUsers() {
        return users;
    }

    public void setUsers(List<Contact> users) {
        this.users = users;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }

    public boolean isStick() {
        return stick;
    }
}
