/*
 * Supplies empty bodies for all three Animation.AnimationListener callbacks, so a subclass
 * overrides only the callback it reacts to and the others do nothing.
 */
package com.talvevo.lib.widget.mylistener;

import android.view.animation.Animation;

/**
 * An AnimationListener for those that only need the end.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
