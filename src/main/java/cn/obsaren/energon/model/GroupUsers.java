/*
 * Holds a single list of GroupUser entries behind a getter and a setter.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of group users so that it can travel in a Bundle.
 */
public class GroupUsers implements Serializable {

    private List<GroupUser> users;

    /**
     * Keeps the given list itself, not a copy, so the caller and this wrapper share one list.
     */
    public GroupUsers(List<GroupUser> users) {
        this.users = users;
    }

    public List<GroupUser> getUsers() {
        return users;
    }

    public void setUsers(List<GroupUser> users) {
        this.users = users;
    }
}
