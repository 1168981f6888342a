/*
 * Runnable that holds a GroupsActivity and a string captured at creation, and when run passes that
 * string to parseCustomerGroups; instances come only from create.
 */
package cn.obsaren.energon.ui.chat;

final class GroupNameRunnable implements Runnable {
    private final GroupsActivity activity;
    private final String value;

    private GroupNameRunnable(GroupsActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    public static Runnable create(GroupsActivity activity, String value) {
        return new GroupNameRunnable(activity, value);
    }

    @Override
    public void run() {
        activity.parseCustomerGroups(value);
    }
}
