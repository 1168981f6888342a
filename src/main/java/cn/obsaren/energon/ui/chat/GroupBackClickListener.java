/*
 * Wraps a GroupsActivity so that each click on the view it is set on calls onBackClicked with that
 * view; create is the only way to build one.
 */
package cn.obsaren.energon.ui.chat;

import android.view.View;

/**
 * Click listener that forwards every click to activity.onBackClicked.
 */
final class GroupBackClickListener implements View.OnClickListener {
    private final GroupsActivity activity;

    private GroupBackClickListener(GroupsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(GroupsActivity activity) {
        return new GroupBackClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onBackClicked(v);
    }
}
