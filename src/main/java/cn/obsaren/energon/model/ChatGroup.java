/*
 * Serializable bean for a chat group, filled from server JSON by field name and stored through the
 * xUtils database layer, which takes ChatGroupID as the key because of @Id. Every field has a
 * plain getter and setter with no checks, so values pass through exactly as received.
 */
package cn.obsaren.energon.model;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;
import java.util.List;

/**
 * A chat group. Field names are the server's JSON keys and the table's columns; Users and
 * Members are not stored in the table (members go to GroupMember).
 */
public class ChatGroup implements Serializable {

    @Id
    private String ChatGroupID;
    private String BindGroupID;
    private String GroupName;
    private String Description;
    /**
     * GroupType is the only primitive field, so a value missing from the JSON leaves it 0 rather
     * than null.
     */
    private int GroupType;
    private String GroupOwner;
    private String CreateBy;
    private String CustomerID;
    private String LogoUrl;
    /**
     * UserCount, ProjectEnabled and LastUpdateTime are kept as strings, so callers parse them
     * wherever they need a number, a flag or a time.
     */
    private String UserCount;
    private String ProjectEnabled;
    private String LastUpdateTime;
    /**
     * Users holds Contact entries and Members holds GroupMember entries. Each stays null, not
     * empty, until it is set or filled from JSON.
     */
    private List<Contact> Users;
    private List<GroupMember> Members;

    public String getChatGroupID() {
        return ChatGroupID;
    }

    public void setChatGroupID(String chatGroupID) {
        ChatGroupID = chatGroupID;
    }

    public String getBindGroupID() {
        return BindGroupID;
    }

    public void setBindGroupID(String bindGroupID) {
        BindGroupID = bindGroupID;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getGroupType() {
        return GroupType;
    }

    public void setGroupType(int groupType) {
        GroupType = groupType;
    }

    public String getGroupOwner() {
        return GroupOwner;
    }

    public void setGroupOwner(String groupOwner) {
        GroupOwner = groupOwner;
    }

    public String getCreateBy() {
        return CreateBy;
    }

    public void setCreateBy(String createBy) {
        CreateBy = createBy;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getLogoUrl() {
        return LogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        LogoUrl = logoUrl;
    }

    public String getUserCount() {
        return UserCount;
    }

    public void setUserCount(String userCount) {
        UserCount = userCount;
    }

    public String getProjectEnabled() {
        return ProjectEnabled;
    }

    public void setProjectEnabled(String projectEnabled) {
        ProjectEnabled = projectEnabled;
    }

    public String getLastUpdateTime() {
        return LastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        LastUpdateTime = lastUpdateTime;
    }

    public List<Contact> getUsers() {
        return Users;
    }

    /**
     * Stores the given list itself, so later changes to that list show through the group.
     */
    public void setUsers(List<Contact> users) {
        Users = users;
    }

    public List<GroupMember> getMembers() {
        return Members;
    }

    public void setMembers(List<GroupMember> members) {
        Members = members;
    }
}
