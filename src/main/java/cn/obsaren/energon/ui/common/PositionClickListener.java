/*
 * Forwards every click to the given PositionActivity's clearSearchText with the clicked view;
 * instances are built only through the static create factory.
 */
package cn.obsaren.energon.ui.common;

import android.view.View;

final class PositionClickListener implements View.OnClickListener {

    private final PositionActivity positionActivity;


    private PositionClickListener(PositionActivity positionActivity) {
        this.positionActivity = positionActivity;
    }

    public static View.OnClickListener create(PositionActivity positionActivity){
        return new PositionClickListener(positionActivity);
    }


    @Override
    public void onClick(View view) {
        positionActivity.clearSearchText(view);
    }
}
