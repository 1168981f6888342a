/*
 * An expand sets the adapter's animatingGroup, so getChildView fades in every child row it builds
 * for that group until a delayed reset. A collapse starts fade-outs on the attached child rows of
 * the group and closes the group only after the same delay, then clears the leftover animations.
 * The two classes share only animatingGroup. setAdapter must be given an
 * AnimatedExpandableListAdapter before either animated method is called, or the adapter field
 * stays null.
 */
package cn.obsaren.energon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can open and close with their children fading in and out.
 * Its adapter must be an AnimatedExpandableListAdapter, which supplies the children through
 * getRealChildView / getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * In milliseconds; it sets both the fade length and the delay before the follow-up step, so
     * each fade finishes just as that step runs.
     */
    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type makes this cast throw ClassCastException.
        this.adapter = (AnimatedExpandableListAdapter) adapter;
    }

    /**
     * Opens the group; its children fade in as they are shown.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        // This is set before expandGroup so that the child views built for the expansion see it.
        adapter.animatingGroup = groupPos;
        boolean expanded = expandGroup(groupPos);
        // the children are laid out in the next pass; after that new rows show without fading
        postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.animatingGroup = -1;
            }
        }, ANIMATION_DURATION);
        // This is expandGroup's own result, false when the group was already open; animatingGroup
        // is still set for the delay either way.
        return expanded;
    }

    /**
     * Fades the group's visible children out, then closes the group.
     */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        boolean animating = false;
        for (int childPos = 0; childPos < adapter.getRealChildrenCount(groupPos); childPos++) {
            int flatPos = getFlatListPosition(getPackedPositionForChild(groupPos, childPos));
            // Flat position minus first visible position gives the index among the attached rows:
            // flat 12 with first visible 10 gives child 2. Rows that are off screen give a null or
            // out-of-range index, and getChildAt returns null for these.
            View child = getChildAt(flatPos - getFirstVisiblePosition());
            if (child != null) {
                AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(ANIMATION_DURATION);
                // Fill-after holds the rows at alpha 0 until collapseGroup removes them, so they
                // do not flash back to full opacity at the end of the fade.
                fadeOut.setFillAfter(true);
                child.startAnimation(fadeOut);
                animating = true;
            }
        }
        // With no attached child to wait for, the group closes at once and the result is
        // collapseGroup's own.
        if (!animating) {
            return collapseGroup(groupPos);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPos);
                // recycled rows must not keep the faded state
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).clearAnimation();
                }
            }
        }, ANIMATION_DURATION);
        // Reports true before the delayed collapse has actually run.
        return true;
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * The group being opened with animation, -1 when none.
         */
        private int animatingGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Clears any fade that a recycled convertView carries from an earlier use before
            // deciding anew.
            view.clearAnimation();
            // With animatingGroup 2, every child row of group 2 built within the delay fades in,
            // and rows of other groups show at once.
            if (groupPosition == animatingGroup) {
                Animation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(ANIMATION_DURATION);
                view.startAnimation(fadeIn);
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
