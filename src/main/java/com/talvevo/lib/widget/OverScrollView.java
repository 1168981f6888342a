/*
 * Lets touch drags pull the content up to 60 dp past its vertical ends. Other over-scroll keeps
 * the limit ScrollView passes in.
 */
package com.talvevo.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose content can be dragged a little past its ends and springs back on release.
 */
public class OverScrollView extends ScrollView {

    private final int mMaxOverScroll;

    public OverScrollView(Context context) {
        this(context, null);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in px, e.g. 180 at density 3.
        mMaxOverScroll = (int) (60 * getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // ScrollView calls this with its own limits; only the vertical limit of a touch drag is
        // replaced.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, isTouchEvent ? mMaxOverScroll : maxOverScrollY, isTouchEvent);
    }
}
