/*
 * setAdapter wraps a StickyHeaderAdapter in HeaderWrapperAdapter, whose rows are WrapperViews
 * holding the group header above the item. The header shows only on a group's first row. After the
 * rows are drawn, dispatchDraw paints the first visible row's header over the top of the list and
 * slides it up as the next group arrives. Any other adapter is passed through unchanged and gets
 * no pinned header.
 */
package com.talvevo.lib.widget.addressbook;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that shows a StickyHeaderAdapter's header above the first row of each header id, and
 * keeps the header of the topmost visible row pinned at the top of the list.
 */
public class StickyListHeadersListView extends ListView {

    private StickyHeaderAdapter mAdapter;
    private View mStickyHeader;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyHeaderAdapter) {
            mAdapter = (StickyHeaderAdapter) adapter;
            // Drops the pinned view from the old adapter so it is never handed to the new one as
            // convertView.
            mStickyHeader = null;
            super.setAdapter(new HeaderWrapperAdapter(mAdapter));
        } else {
            mAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned header lies on top of them.
        super.dispatchDraw(canvas);
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        // Views added with addHeaderView come before the adapter rows, so their count is
        // subtracted; while one of them is first visible, nothing is pinned.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        // Passing the last pinned view back as convertView lets the adapter rebind it instead of
        // making a new one each frame.
        mStickyHeader = mAdapter.getHeaderView(position, mStickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The pinned view is not a child of the list, so it is measured and laid out by hand on
        // each draw: full inner width, its own height.
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = mStickyHeader.getMeasuredHeight();
        mStickyHeader.layout(0, 0, width, headerHeight);

        // The next group's header pushes the pinned one up as it reaches the top.
        int offset = 0;
        int next = position + 1;
        if (getChildCount() > 1 && next < mAdapter.getCount()
                && mAdapter.getHeaderId(next) != mAdapter.getHeaderId(position)) {
            // Child 1 is the next group's first row, and its top is where its own header begins.
            // E.g. a 40 px header with that row 25 px below the top gives offset -15, so the
            // pinned header's bottom meets it.
            int nextTop = getChildAt(1).getTop() - getPaddingTop();
            if (nextTop < headerHeight) {
                offset = nextTop - headerHeight;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    private static boolean startsGroup(StickyHeaderAdapter adapter, int position) {
        // Only neighbours are compared, so an id that returns after another group starts a new
        // group.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    /**
     * One row: the group's header (shown for the group's first row only) above the adapter's row.
     */
    private static class WrapperView extends LinearLayout {
        View header;
        View item;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void update(View newItem, View newHeader) {
            // On a recycled wrapper, the views are swapped only when the adapter returned a
            // different object.
            if (newItem != item) {
                if (item != null) {
                    removeView(item);
                }
                item = newItem;
                ViewGroup.LayoutParams params = item.getLayoutParams();
                // The item fills the width but keeps its own layout height, e.g. a fixed 48 dp
                // row.
                addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
            }
            if (newHeader != null && newHeader != header) {
                if (header != null) {
                    removeView(header);
                }
                header = newHeader;
                addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (header != null) {
                // A recycled wrapper that showed a header keeps it, hidden, when this row does not
                // start a group.
                header.setVisibility(newHeader != null ? VISIBLE : GONE);
            }
        }
    }

    private static class HeaderWrapperAdapter extends BaseAdapter {
        private final StickyHeaderAdapter mAdapter;

        HeaderWrapperAdapter(StickyHeaderAdapter adapter) {
            mAdapter = adapter;
            // Forwards the inner adapter's change events so the list refreshes along with its
            // data.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WrapperView wrapper = convertView == null ? new WrapperView(parent.getContext()) : (WrapperView) convertView;
            // The wrapper's current item and header go back as convertView, so the inner adapter
            // recycles its own views.
            View item = mAdapter.getView(position, wrapper.item, wrapper);
            View header = null;
            if (startsGroup(mAdapter, position)) {
                header = mAdapter.getHeaderView(position, wrapper.header, wrapper);
            }
            wrapper.update(item, header);
            return wrapper;
        }
    }
}
