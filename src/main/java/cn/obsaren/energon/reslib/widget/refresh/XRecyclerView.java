/*
 * Touch handling feeds the pull distance into the private RefreshHeader, whose states decide on
 * release whether to start a refresh; scroll-state changes decide when to start loading more and
 * switch the LoadingFooter. WrapAdapter maps positions between the list and the inner adapter, and
 * DataObserver forwards the inner adapter's change events shifted by the header count. The two
 * enable flags, isLoadingData and isNoMore are shared by all of these, and only the completion
 * calls clear the loading flags.
 */
package cn.obsaren.energon.reslib.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with pull-to-refresh at the top and load-more at the bottom. The adapter set on it
 * is wrapped: the refresh header comes first, then the views given to addHeaderView, then the
 * adapter's items, then the load-more footer. A pull past the header's height and a release call
 * LoadingListener.onRefresh; coming to rest on the last item calls onLoadMore. Each runs until
 * refreshComplete / loadMoreComplete (or setNoMore, reset) ends it.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    /**
     * Pull distance is halved before it moves the header, so a finger moving 120px opens it 60px.
     */
    private static final float DRAG_RATE = 2;
    /**
     * Inner adapter view types equal to these values, or to HEADER_INIT_INDEX plus a header index,
     * would be taken for the refresh header, footer or an added header.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int HEADER_INIT_INDEX = 10002;

    /**
     * Decides whether position 0 is the refresh header, so changing it shifts every position
     * mapping.
     */
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from the start of a load-more until loadMoreComplete or setNoMore; while set, no
     * further onLoadMore is sent.
     */
    private boolean isLoadingData = false;
    /**
     * While set, onLoadMore is not sent; setNoMore(false), refreshComplete and reset clear it.
     */
    private boolean isNoMore = false;
    /**
     * -1 means no gesture start is known; the next event's raw y becomes the start point.
     */
    private float mLastY = -1;

    private LoadingListener mLoadingListener;
    private RefreshHeader mRefreshHeader;
    private LoadingFooter mFootView;
    private final List<View> mHeaderViews = new ArrayList<>();
    private WrapAdapter mWrapAdapter;
    private final AdapterDataObserver mDataObserver = new DataObserver();

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new RefreshHeader(context);
        mFootView = new LoadingFooter(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * The wrapper is told to rebuild because the refresh header occupies position 0 only while
     * enabled.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Disabling hides the footer content and removes the footer position from the item count.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            mFootView.setState(LoadingFooter.STATE_COMPLETE);
        }
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The original widget picks one of several animated indicators by style; here every style
     * shows the platform spinner.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * See setRefreshProgressStyle: every style shows the platform spinner.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        mRefreshHeader.setArrowImageView(resId);
    }

    /**
     * Added headers follow the refresh header in the order they are added.
     */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Views above the adapter's first item, the refresh header included: a layout position minus
     * this count is the adapter position.
     */
    public int getHeaderViewCount() {
        // Example: with refresh on and two added headers the count is 3, so list position 5 shows
        // inner item 2.
        return (pullRefreshEnabled ? 1 : 0) + mHeaderViews.size();
    }

    /**
     * Ends a load-more: the footer hides and the next idle scroll at the bottom may load again.
     */
    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setState(LoadingFooter.STATE_COMPLETE);
    }

    /**
     * Also ends any load-more in progress; with true the footer keeps showing its no-more text and
     * further load-more is blocked.
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        mFootView.setState(noMore ? LoadingFooter.STATE_NOMORE : LoadingFooter.STATE_COMPLETE);
    }

    public void refreshComplete() {
        mRefreshHeader.refreshComplete();
        // Clearing no-more here means load-more works again after each refresh.
        setNoMore(false);
    }

    /**
     * The first two calls overlap; together they leave both flags false and the footer hidden,
     * then the header shows its done state and closes.
     */
    public void reset() {
        setNoMore(false);
        loadMoreComplete();
        refreshComplete();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old inner adapter to the new one, so only the current
        // adapter's changes are forwarded.
        if (mWrapAdapter != null) {
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
        }
        if (adapter == null) {
            mWrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        adapter.registerAdapterDataObserver(mDataObserver);
        // Triggers one full refresh of the wrapper right after it is installed.
        mDataObserver.onChanged();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more starts only when scrolling comes to rest, with a listener set, no load running
        // and load-more enabled.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisibleItemPosition;
        // In a staggered grid each span reports its own last visible item, and the largest is
        // used.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = into[0];
            for (int position : into) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, position);
            }
        } else {
            // Any other layout manager is treated as a LinearLayoutManager, which
            // GridLayoutManager extends.
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // Needs the last wrapped position visible (the footer when enabled), more items than are
        // on screen so a short list never loads more, more data left, and a header neither
        // refreshing nor showing done. Example: 20 positions, 8 on screen, last visible 19 starts
        // a load.
        if (layoutManager.getChildCount() > 0
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()
                && !isNoMore
                && mRefreshHeader.getState() < RefreshHeader.STATE_REFRESHING) {
            isLoadingData = true;
            mFootView.setState(LoadingFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no start point yet, the current event's y becomes it, so a move arriving first
        // gives a delta of 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved down since the last event.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header only follows the finger while it is attached, which means the list is
                // at its top, and refresh is enabled.
                if (isOnTop() && pullRefreshEnabled) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    // while the header is being pulled the list itself does not scroll
                    if (mRefreshHeader.getVisibleHeight() > 0 && mRefreshHeader.getState() < RefreshHeader.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            // Up, cancel and any other action end the gesture: the start point is cleared, and a
            // release with the header open decides whether to refresh.
            default:
                mLastY = -1;
                if (isOnTop() && pullRefreshEnabled) {
                    // onRefresh is sent only when releaseAction moved the header into refreshing
                    // on this release, not on a release while already refreshing.
                    if (mRefreshHeader.releaseAction() && mLoadingListener != null) {
                        mLoadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The refresh header is attached only while the list shows its first position.
     */
    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null;
    }

    private int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Shifts inner positions by the current header count: with the refresh header and one added
     * header, an insert at 0 becomes an insert at 2.
     */
    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + getHeaderViewCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + getHeaderViewCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headers = getHeaderViewCount();
            mWrapAdapter.notifyItemMoved(fromPosition + headers, toPosition + headers);
        }
    }

    /**
     * Positions below the header count are the refresh header then the added headers, then the
     * inner items, then the footer last while load-more is on. With refresh on, two headers, five
     * items and load-more on, the count is 3 + 5 + 1 = 9, items are positions 3 to 7 and position
     * 8 is the footer.
     */
    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;
        /**
         * The lookup in place before wrapping, put back on detach.
         */
        private GridLayoutManager.SpanSizeLookup mPreviousLookup;
        private GridLayoutManager.SpanSizeLookup mFullSpanLookup;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        private boolean isRefreshHeader(int position) {
            return pullRefreshEnabled && position == 0;
        }

        private boolean isHeader(int position) {
            return position >= 0 && position < getHeaderViewCount();
        }

        /**
         * The footer is the last position only while load-more is on; otherwise the last position
         * is an inner item.
         */
        private boolean isFooter(int position) {
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(mRefreshHeader);
            } else if (viewType >= HEADER_INIT_INDEX && viewType < HEADER_INIT_INDEX + mHeaderViews.size()) {
                return new SimpleViewHolder(mHeaderViews.get(viewType - HEADER_INIT_INDEX));
            } else if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(mFootView);
            }
            // Anything else goes to the inner adapter, with the wrapped parent and the inner view
            // type.
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header holders need no binding; the footer is also skipped because its adjusted
            // position equals the inner count.
            if (isHeader(position)) {
                return;
            }
            int adjPosition = position - getHeaderViewCount();
            if (adjPosition < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, adjPosition);
            }
        }

        @Override
        public int getItemCount() {
            // The footer position is counted even while its content is hidden, so with load-more
            // on the list always ends with one extra position.
            return getHeaderViewCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (isRefreshHeader(position)) {
                return TYPE_REFRESH_HEADER;
            }
            if (isHeader(position)) {
                // Added headers get types from HEADER_INIT_INDEX up: with refresh on, position 1
                // gets HEADER_INIT_INDEX and onCreateViewHolder maps it back to the first added
                // header.
                return HEADER_INIT_INDEX + position - (pullRefreshEnabled ? 1 : 0);
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            // The inner adapter is asked with the header count taken off the position.
            return adapter.getItemViewType(position - getHeaderViewCount());
        }

        @Override
        public long getItemId(int position) {
            int adjPosition = position - getHeaderViewCount();
            if (position >= getHeaderViewCount() && adjPosition < adapter.getItemCount()) {
                return adapter.getItemId(adjPosition);
            }
            // Headers and footer report -1, RecyclerView's NO_ID.
            return -1;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            // In a grid, headers and footer take the whole row while other positions keep the
            // previous lookup's answer; that lookup receives the wrapped position, not the inner
            // one.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup previous = gridManager.getSpanSizeLookup();
                mPreviousLookup = previous;
                mFullSpanLookup = new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (isHeader(position) || isFooter(position)) ? gridManager.getSpanCount() : previous.getSpanSize(position);
                    }
                };
                gridManager.setSpanSizeLookup(mFullSpanLookup);
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            // Restores the old lookup only if this one is still installed, so a lookup set since
            // then is left alone.
            if (manager instanceof GridLayoutManager && ((GridLayoutManager) manager).getSpanSizeLookup() == mFullSpanLookup) {
                ((GridLayoutManager) manager).setSpanSizeLookup(mPreviousLookup);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            int position = holder.getLayoutPosition();
            // Staggered grids have no span lookup, so headers and footer are made full-span as
            // they attach.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams && (isHeader(position) || isFooter(position))) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Arrow, spinner and state text; its visible height follows the pull.
     */
    private class RefreshHeader extends LinearLayout {

        /**
         * States are ordered: code compares with less than STATE_REFRESHING to mean normal or
         * release-to-refresh.
         */
        static final int STATE_NORMAL = 0;
        static final int STATE_RELEASE_TO_REFRESH = 1;
        static final int STATE_REFRESHING = 2;
        static final int STATE_DONE = 3;

        private final LinearLayout mContainer;
        private final ImageView mArrowImageView;
        private final ProgressBar mProgressBar;
        private final TextView mStatusTextView;
        /**
         * The pull height past which a release refreshes, and the height held while refreshing.
         */
        private final int mMeasuredHeight;
        private int mState = STATE_NORMAL;

        RefreshHeader(Context context) {
            super(context);
            // RecyclerView layout params let this view serve directly as a list item.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mMeasuredHeight = dp(context, 60);

            mContainer = new LinearLayout(context);
            mContainer.setGravity(Gravity.CENTER);
            // The container starts zero high, so the header takes no room until pulled; its layout
            // height is what getVisibleHeight reports.
            addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

            mArrowImageView = new ImageView(context);
            mContainer.addView(mArrowImageView, new LayoutParams(dp(context, 24), dp(context, 24)));

            mProgressBar = new ProgressBar(context);
            mProgressBar.setVisibility(GONE);
            mContainer.addView(mProgressBar, new LayoutParams(dp(context, 24), dp(context, 24)));

            mStatusTextView = new TextView(context);
            mStatusTextView.setText("下拉刷新");
            LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = dp(context, 10);
            mContainer.addView(mStatusTextView, textParams);
        }

        void setArrowImageView(int resId) {
            mArrowImageView.setImageResource(resId);
        }

        int getState() {
            return mState;
        }

        void setState(int state) {
            // Repeated states are ignored, so the arrow animation does not restart on every move.
            if (state == mState) {
                return;
            }
            if (state == STATE_REFRESHING) {
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(INVISIBLE);
                mProgressBar.setVisibility(VISIBLE);
                // Entering refreshing settles the header at its full height.
                smoothScrollTo(mMeasuredHeight);
            } else if (state == STATE_DONE) {
                mArrowImageView.setVisibility(INVISIBLE);
                mProgressBar.setVisibility(INVISIBLE);
            } else {
                mArrowImageView.setVisibility(VISIBLE);
                mProgressBar.setVisibility(INVISIBLE);
            }
            switch (state) {
                case STATE_NORMAL:
                    // The arrow turns back under the threshold and turns 180 degrees past it,
                    // animating over 180ms.
                    mArrowImageView.animate().rotation(0).setDuration(180).start();
                    mStatusTextView.setText("下拉刷新");
                    break;
                case STATE_RELEASE_TO_REFRESH:
                    mArrowImageView.animate().rotation(180).setDuration(180).start();
                    mStatusTextView.setText("释放立即刷新");
                    break;
                case STATE_REFRESHING:
                    mStatusTextView.setText("正在刷新...");
                    break;
                case STATE_DONE:
                    mStatusTextView.setText("刷新完成");
                    break;
            }
            mState = state;
        }

        int getVisibleHeight() {
            return mContainer.getLayoutParams().height;
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
            // Negative heights are clamped to 0, so a fast upward move closes the header without
            // going below zero.
            lp.height = Math.max(height, 0);
            mContainer.setLayoutParams(lp);
        }

        void onMove(float delta) {
            // A closed header opens only on a downward move; once open, moves in either direction
            // change its height.
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight((int) delta + getVisibleHeight());
                // Only normal and release states follow the pull. With 60dp as 180px, a visible
                // height of 200px switches to release-to-refresh and 150px back to normal.
                if (mState <= STATE_RELEASE_TO_REFRESH) {
                    setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                }
            }
        }

        /**
         * Returns true when the release starts a refresh.
         */
        boolean releaseAction() {
            boolean isOnRefresh = false;
            int height = getVisibleHeight();
            if (height == 0) {
                return false;
            }
            // A release past the threshold starts refreshing; a release while already refreshing
            // or done does not start another.
            if (height > mMeasuredHeight && mState < STATE_REFRESHING) {
                setState(STATE_REFRESHING);
                isOnRefresh = true;
            }
            // a refreshing header pulled less than its height stays where it is
            if (mState == STATE_REFRESHING && height <= mMeasuredHeight) {
                return isOnRefresh;
            }
            // Otherwise the header settles at full height when refreshing, or closes when not.
            smoothScrollTo(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
            return isOnRefresh;
        }

        void refreshComplete() {
            setState(STATE_DONE);
            // The done text shows for 200ms before the header closes and goes back to normal.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0);
                    setState(STATE_NORMAL);
                }
            }, 200);
        }

        private void smoothScrollTo(int destHeight) {
            // Animates from the current height to the target over 300ms, setting the visible
            // height on each frame.
            ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVisibleHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    /**
     * Spinner and text under the last item; takes no space while hidden.
     */
    private class LoadingFooter extends LinearLayout {

        /**
         * STATE_LOADING shows spinner and text, STATE_NOMORE hides the spinner but keeps the text,
         * and STATE_COMPLETE hides all content.
         */
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;
        static final int STATE_NOMORE = 2;

        private final LinearLayout mContent;
        private final ProgressBar mProgressBar;
        private final TextView mText;

        LoadingFooter(Context context) {
            super(context);
            // RecyclerView layout params let this view serve directly as the footer item.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mContent = new LinearLayout(context);
            mContent.setGravity(Gravity.CENTER);
            int padding = dp(context, 10);
            mContent.setPadding(0, padding, 0, padding);
            addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mProgressBar = new ProgressBar(context);
            mContent.addView(mProgressBar, new LayoutParams(dp(context, 24), dp(context, 24)));

            mText = new TextView(context);
            LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = dp(context, 10);
            mContent.addView(mText, textParams);
            mContent.setVisibility(GONE);
        }

        void setState(int state) {
            switch (state) {
                case STATE_LOADING:
                    // The spinner must be made visible again here because STATE_NOMORE leaves it
                    // GONE.
                    mProgressBar.setVisibility(VISIBLE);
                    mText.setText("正在加载...");
                    mContent.setVisibility(VISIBLE);
                    break;
                case STATE_COMPLETE:
                    mContent.setVisibility(GONE);
                    break;
                case STATE_NOMORE:
                    mProgressBar.setVisibility(GONE);
                    mText.setText("没有更多了");
                    mContent.setVisibility(VISIBLE);
                    break;
            }
        }
    }
}
