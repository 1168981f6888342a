/*
 * Adds the list and grid parts of pull-to-refresh. The adapter and click setters forward to the
 * wrapped AbsListView, an empty view is layered over it, and the two readiness checks let
 * PullToRefreshBase start a pull only when the list is scrolled fully to its top or bottom.
 */
package com.talvevo.lib.widget.pulltorefrsh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * A pull-to-refresh wrapper around a list or grid; the adapter calls go to the wrapped view.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * The empty view is moved into this view, over the list, and shown while the list has no rows.
     */
    public void setEmptyView(View emptyView) {
        // The view may still sit in an inflated layout, and a view that has a parent can't be
        // added again, so it is detached first.
        ViewParent parent = emptyView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(emptyView);
        }
        // The empty view is added after the list in the FrameLayout, so it draws on top;
        // AdapterView then switches between list and empty view according to the adapter's count.
        getRefreshableViewWrapper().addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        // An empty list is always ready. Otherwise the first visible row must be position 0, and
        // its top must be no higher than the top padding, so the list isn't scrolled by even a
        // pixel.
        return view.getChildCount() == 0
                || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        int count = view.getChildCount();
        // This mirrors the start test: the last adapter item must be visible, with its bottom
        // inside the bottom padding.
        return count == 0
                || (view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(count - 1).getBottom() <= view.getHeight() - view.getPaddingBottom());
    }
}
