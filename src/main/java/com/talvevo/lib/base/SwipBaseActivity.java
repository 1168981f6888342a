/*
 * Attaches SlideLayout once the base onCreate has built the screen.
 */
package com.talvevo.lib.base;

import android.os.Bundle;

import com.talvevo.lib.widget.slide.SlideLayout;

/**
 * A BaseActivity that the user can close by sliding it to the right from its left edge.
 */
public abstract class SwipBaseActivity extends BaseActivity {

    /**
     * onPostCreate runs after onCreate, so the content view set there already exists when
     * SlideLayout.attach runs.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SlideLayout.attach(this);
    }
}
