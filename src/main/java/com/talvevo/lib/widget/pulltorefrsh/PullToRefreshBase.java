/*
 * Lays out a vertical stack of a header status line, a FrameLayout holding the scrolling view
 * built by a subclass, and a footer status line. onInterceptTouchEvent watches touches and takes
 * over once a vertical drag passes the touch slop in an allowed direction while the subclass
 * reports its view at that end. onTouchEvent then updates the hint text. Releasing at least
 * mPullDistance from the down point, or calling setRefreshing(), sets mRefreshing and calls the
 * listener. While mRefreshing is true, all touches pass through until onRefreshComplete().
 */
package com.talvevo.lib.widget.pulltorefrsh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view (getRefreshableView()). Pulling it down at its top or up at its bottom,
 * as the Mode allows, or calling setRefreshing(), shows a status line and calls the refresh
 * listener; onRefreshComplete() hides the line again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Sets which pull directions start a refresh. DISABLED makes both touch handlers ignore every
     * event, and BOTH is the default.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Screens override either onRefresh, called for both directions, or the two directional
     * methods.
     */
    public interface OnRefreshListener<V extends View> {
        /**
         * Both directional defaults forward here, so a listener that overrides only this method is
         * called for pulls in either direction.
         */
        default void onRefresh(PullToRefreshBase<V> refreshView) {
        }

        default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
            onRefresh(refreshView);
        }

        default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
            onRefresh(refreshView);
        }
    }

    /**
     * Redeclares the two directional methods without bodies, so an implementation must supply
     * both, and onRefresh keeps its empty default.
     */
    public interface OnRefreshListener2<V extends View> extends OnRefreshListener<V> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private TextView mHeaderView;
    private TextView mFooterView;

    private Mode mMode = Mode.BOTH;
    private OnRefreshListener<T> mOnRefreshListener;
    /**
     * True from startRefresh until onRefreshComplete; while it is set, no new drag can start and
     * setRefreshing does nothing.
     */
    private boolean mRefreshing;
    /**
     * Set once checkDragStart accepts a drag. While it is true, onInterceptTouchEvent claims the
     * gesture and later moves skip the start check.
     */
    private boolean mBeingDragged;
    /**
     * Direction of the current drag or refresh: true means the header line at the top, false means
     * the footer line.
     */
    private boolean mPullFromStart;
    /**
     * Y of the last down event; both the slop test and the release distance are measured from it.
     */
    private float mInitialY;
    private final int mTouchSlop;
    private final int mPullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels, for example 120 at density 2. A release at least this far from the down
        // point refreshes; a shorter one is dropped.
        mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);

        // The refreshable view is built from the same attributes (divider, selector, padding...),
        // so it takes the padding and the wrapper keeps none.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setVisibility(VISIBLE);
        setPadding(0, 0, 0, 0);

        mHeaderView = createStatusView(context);
        mFooterView = createStatusView(context);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // super.addView is used because this class's addView override sends children to the
        // refreshable view. The wrapper gets height 0 and weight 1, so it fills whatever space the
        // visible status lines leave.
        super.addView(mHeaderView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(mFooterView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Status lines start as GONE and take no space until showStatus makes one visible; each has
     * 12dp of padding above and below its text.
     */
    private TextView createStatusView(Context context) {
        TextView textView = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        textView.setVisibility(GONE);
        return textView;
    }

    /**
     * Children declared inside this view in a layout go to the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Refreshes as if pulled from the start (from the end when the mode only allows that).
     */
    public void setRefreshing() {
        // When a refresh is already running, the listener is not called a second time. The
        // direction is the start unless the mode is PULL_FROM_END, so DISABLED and BOTH still
        // refresh from the top.
        if (!mRefreshing) {
            startRefresh(mMode != Mode.PULL_FROM_END);
        }
    }

    /**
     * Clears both the refresh and drag flags and hides both lines, whichever was shown;
     * onTouchEvent also calls it to drop a pull that was released too early.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mBeingDragged = false;
        mHeaderView.setVisibility(GONE);
        mFooterView.setVisibility(GONE);
    }

    /**
     * The refresh is flagged before the listener is called, so a listener that calls
     * onRefreshComplete at once leaves the view idle afterwards.
     */
    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        mPullFromStart = fromStart;
        showStatus(fromStart, fromStart ? "正在刷新..." : "正在加载...");
        // With no listener set, the status line stays visible and touches keep passing through
        // until onRefreshComplete is called.
        if (mOnRefreshListener != null) {
            if (fromStart) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void showStatus(boolean fromStart, String text) {
        // Only one line is visible at a time, and the other is hidden.
        TextView statusView = fromStart ? mHeaderView : mFooterView;
        statusView.setText(text);
        statusView.setVisibility(VISIBLE);
        (fromStart ? mFooterView : mHeaderView).setVisibility(GONE);
    }

    /**
     * dy is positive when the finger has moved down. Example with a slop of 16px: a down at y=100
     * and a move to y=120 give dy=20, so with a mode that permits the start and the view at its
     * top, the drag counts as a pull from the start. A dy between -16 and 16 changes nothing.
     */
    private boolean checkDragStart(float y) {
        float dy = y - mInitialY;
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mBeingDragged = true;
            mPullFromStart = true;
        } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mBeingDragged = true;
            mPullFromStart = false;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or disabled, no touches are claimed, so the scrolling view works
        // normally.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event always reaches this method first, so each gesture starts with a
                // fresh origin and no drag.
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag is accepted, returning true takes the rest of the gesture from the
                // scrolling view, which is sent a cancel; later events go to onTouchEvent.
                if (!mBeingDragged) {
                    checkDragStart(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            // Reached when no child took the down, for example over empty space; returning true
            // keeps the gesture here so a pull can still start.
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The hint switches from the pull text to the release text once the distance
                // reaches mPullDistance. The content itself doesn't move; only the header or
                // footer line appears.
                if (mBeingDragged || checkDragStart(ev.getY())) {
                    boolean farEnough = Math.abs(ev.getY() - mInitialY) >= mPullDistance;
                    if (mPullFromStart) {
                        showStatus(true, farEnough ? "松开刷新" : "下拉刷新");
                    } else {
                        showStatus(false, farEnough ? "松开加载更多" : "上拉加载更多");
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an up far enough from the down point refreshes; a cancel or a short release
                // calls onRefreshComplete, which hides the hint line.
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(ev.getY() - mInitialY) >= mPullDistance) {
                        startRefresh(mPullFromStart);
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
        }
        return false;
    }
}
