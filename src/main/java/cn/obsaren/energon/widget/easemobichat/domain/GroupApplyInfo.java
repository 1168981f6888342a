/*
 * Holds one join request as plain mutable data, with no logic or validation. Each field is null or
 * 0 until its setter runs, so status stays null until one of the three ApplyState values is
 * assigned. Code that reads it must allow for that.
 */
package cn.obsaren.energon.widget.easemobichat.domain;

/**
 * A request to join a group: who asked, for which group, why and when, and where it stands.
 */
public class GroupApplyInfo {

    public enum ApplyState {
        /** received, waiting for the owner */
        BEAPPLYED,
        AGREED,
        REFUSED
    }

    private String from;
    private String groupId;
    private String groupName;
    private String reason;
    private long time;
    private ApplyState status;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ApplyState getStatus() {
        return status;
    }

    public void setStatus(ApplyState status) {
        this.status = status;
    }
}
