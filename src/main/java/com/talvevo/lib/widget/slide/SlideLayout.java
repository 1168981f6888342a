/*
 * attach() places this layout between the window's decor view and its content.
 * onInterceptTouchEvent sees every gesture but takes over only a rightward drag that began within
 * mEdgeSize of the left edge. onTouchEvent then shifts the content by the drag distance, and on
 * release, release() either animates the content off screen and finishes the activity or animates
 * it back to 0. The down point and the two flags are set anew on each down event.
 */
package com.talvevo.lib.widget.slide;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's window content so that a drag to the right, started at the left edge,
 * moves the screen along with the finger; released past a third of the width the activity
 * slides out and finishes, otherwise it slides back.
 */
public class SlideLayout extends FrameLayout {
    private final Activity mActivity;
    private final int mEdgeSize;
    private final int mTouchSlop;
    private View mContent;
    private float mDownX;
    private float mDownY;
    private boolean mFromEdge;
    private boolean mSliding;

    private SlideLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        // 20dp in pixels, for example 60 at density 3; a down at x at or below this value counts
        // as an edge touch.
        mEdgeSize = (int) (20 * activity.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Call once the activity's content view is set (onPostCreate).
     */
    public static void attach(Activity activity) {
        // The decor's first child holds the whole window content; it is moved into the new layout,
        // which then takes its place in the decor.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SlideLayout layout = new SlideLayout(activity);
        layout.mContent = content;
        layout.addView(content);
        decor.addView(layout);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mFromEdge = mDownX <= mEdgeSize;
                mSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A slide starts only from the edge, once the rightward move passes the slop and
                // is larger than the vertical move. With a slop of 16, dx=30 and dy=10 start a
                // slide, but dx=30 and dy=40 don't, so vertically scrolling children keep their
                // gestures.
                if (mFromEdge && dx > mTouchSlop && dx > Math.abs(dy)) {
                    mSliding = true;
                }
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent and sends the child a
        // cancel.
        return mSliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch; keep it if it starts at the edge.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mFromEdge = mDownX <= mEdgeSize;
                return mFromEdge;
            case MotionEvent.ACTION_MOVE:
                if (mFromEdge) {
                    mSliding = true;
                    // The offset is clamped at 0 so the content never moves left of its place; it
                    // includes the slop distance already covered before the takeover.
                    mContent.setTranslationX(Math.max(0, ev.getX() - mDownX));
                }
                return mSliding;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    release();
                    return true;
                }
                break;
        }
        return false;
    }

    private void release() {
        // The threshold is a third of the width, for example 360px on a 1080px-wide layout.
        if (mContent.getTranslationX() > getWidth() / 3f) {
            mContent.animate().translationX(getWidth()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // finish() runs only once the content is already off screen, and the zero
                    // transition stops the default exit animation from playing over it.
                    mActivity.finish();
                    mActivity.overridePendingTransition(0, 0);
                }
            });
        } else {
            mContent.animate().translationX(0);
        }
    }
}
