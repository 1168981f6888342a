// Stands in for the EaseMob chat SDK (no registry serves it): its groups, kept in this process.
// The current user is the one acting, and no one else is here, so the group listeners are kept but
// nothing calls them.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    private static EMGroupManager instance = new EMGroupManager();

    // every group created here, by id
    private static final Map<String, EMGroup> groups = new Hashtable<String, EMGroup>();
    private static long nextGroupId = System.currentTimeMillis();

    private final List<GroupChangeListener> groupChangeListeners = new ArrayList<GroupChangeListener>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The groups are in memory already. */
    public void loadAllGroups() {
    }

    /** The groups the current user is a member of. */
    public List<EMGroup> getAllGroups() {
        String user = EMChatManager.getInstance().getCurrentUser();
        List<EMGroup> result = new ArrayList<EMGroup>();
        synchronized (groups) {
            for (EMGroup group : groups.values()) {
                if (group.getMembers().contains(user)) {
                    result.add(group);
                }
            }
        }
        return result;
    }

    /** null when there is no such group. */
    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** A group owned by the current user, with the given members. */
    public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite)
            throws EaseMobException {
        String owner = EMChatManager.getInstance().getCurrentUser();
        EMGroup group;
        synchronized (groups) {
            group = new EMGroup(String.valueOf(nextGroupId++), groupName, owner);
            groups.put(group.getGroupId(), group);
        }
        group.getMembers().add(owner);
        addUsersToGroup(group.getGroupId(), members);
        return group;
    }

    public void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
        List<String> members = groupOf(groupId).getMembers();
        synchronized (members) {
            for (String member : Arrays.asList(newMembers)) {
                if (!members.contains(member)) {
                    members.add(member);
                }
            }
        }
    }

    public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
        groupOf(groupId).getMembers().remove(username);
    }

    /** The current user leaves the group. */
    public void exitFromGroup(String groupId) throws EaseMobException {
        groupOf(groupId).getMembers().remove(EMChatManager.getInstance().getCurrentUser());
    }

    /** The group is dissolved. */
    public void exitAndDeleteGroup(String groupId) throws EaseMobException {
        // Nothing checks that the current user owns the group, so any caller dissolves it, unlike
        // the chat server behind the SDK.
        groupOf(groupId);
        groups.remove(groupId);
    }

    public void changeGroupName(String groupId, String changedGroupName) throws EaseMobException {
        groupOf(groupId).setGroupName(changedGroupName);
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        groupChangeListeners.add(listener);
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
        groupChangeListeners.remove(listener);
    }

    /**
     * This unknown-id check is the only source of EaseMobException in this stub. The SDK also
     * throws when its server call fails.
     */
    private EMGroup groupOf(String groupId) throws EaseMobException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new EaseMobException("group " + groupId + " not found");
        }
        return group;
    }
}
