/*
 * A plain mutable holder for one live room member: user id, name and avatar, each filled through
 * its own setter with no checks, so unset fields stay null.
 */
package com.tencent.qcloud.suixinbo.model;

/**
 * A member that may appear in a live room: the app's user id, name and avatar.
 */
public class MemberInfo {

    private String userId;
    private String userName;
    private String avatar;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
