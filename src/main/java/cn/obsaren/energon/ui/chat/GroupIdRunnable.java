package cn.obsaren.energon.ui.chat;

/**
 * Deferred call that passes the stored value to activity.filterGroups when run.
 */
final class GroupIdRunnable implements Runnable {
    private final GroupsActivity activity;
    private final String value;

    private GroupIdRunnable(GroupsActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    public static Runnable create(GroupsActivity activity, String value) {
        return new GroupIdRunnable(activity, value);
    }

    @Override
    public void run() {
        activity.filterGroups(value);
    }
}
