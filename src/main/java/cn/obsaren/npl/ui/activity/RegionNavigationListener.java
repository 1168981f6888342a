/*
 * Forwards toolbar navigation clicks to RegionActivity.onNavigationClick, keeping the activity
 * reference for the listener's lifetime; instances come only from create.
 */
package cn.obsaren.npl.ui.activity;

import android.view.View;

final class RegionNavigationListener implements View.OnClickListener {
    private final RegionActivity activity;

    private RegionNavigationListener(final RegionActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(RegionActivity activity) {
        return new RegionNavigationListener(activity);
    }

    @Override
    public void onClick(final View view) {
        activity.onNavigationClick(view);
    }
}
