/*
 * Holds one GroupsActivity, is built only through create since the constructor is private, and
 * calls refreshGroupsFromDb each time run is invoked.
 */
package cn.obsaren.energon.ui.chat;

/**
 * Deferred call to activity.refreshGroupsFromDb, made when run.
 */
final class GroupRefreshRunnable implements Runnable {
    private final GroupsActivity activity;

    private GroupRefreshRunnable(GroupsActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(GroupsActivity activity) {
        return new GroupRefreshRunnable(activity);
    }

    @Override
    public void run() {
        activity.refreshGroupsFromDb();
    }
}
