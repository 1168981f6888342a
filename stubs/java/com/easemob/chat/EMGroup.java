// Stands in for the EaseMob chat SDK (no registry serves it): a chat group, kept by EMGroupManager.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMGroup {

    private final String groupId;
    private String groupName;
    private final String owner;
    private final List<String> members = Collections.synchronizedList(new ArrayList<String>());

    EMGroup(String groupId, String groupName, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOwner() {
        return owner;
    }

    /** The members' ids, the owner first. */
    public List<String> getMembers() {
        return members;
    }
}
