/*
 * Keeps one GroupsActivity reference for its whole life; create is the only way in because the
 * constructor is private, and each click hands the clicked view to that activity.
 */
package cn.obsaren.energon.ui.chat;

import android.view.View;

/**
 * Click listener that forwards every click to activity.onClearClicked.
 */
final class GroupSubmitClickListener implements View.OnClickListener {
    private final GroupsActivity activity;

    private GroupSubmitClickListener(GroupsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(GroupsActivity activity) {
        return new GroupSubmitClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onClearClicked(v);
    }
}
