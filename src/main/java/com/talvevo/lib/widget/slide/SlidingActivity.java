/*
 * Activity base class that passes itself to SlideLayout.attach in onPostCreate, which runs after
 * onCreate has set the content view.
 */
package com.talvevo.lib.widget.slide;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * An activity that the user can close by sliding it to the right from its left edge.
 */
public class SlidingActivity extends FragmentActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SlideLayout.attach(this);
    }
}
