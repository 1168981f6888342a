/*
 * Gives a ProgressBar the platform horizontal style by passing it as the default style attribute.
 */
package com.talvevo.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ProgressBar in the horizontal style; android:max in the layout sets its range.
 */
public class HorizontalProgressBar extends ProgressBar {

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        // Because it is only a default, a style set in the layout takes its place.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
