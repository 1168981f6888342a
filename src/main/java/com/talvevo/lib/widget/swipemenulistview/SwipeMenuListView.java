/*
 * Wraps any list adapter so that each row becomes a SwipeMenuLayout. That layout holds the
 * adapter's view plus a strip of buttons, built once per row view by the MenuCreator. Touches pass
 * through onInterceptTouchEvent and onTouchEvent: a down records the row under the finger and
 * closes any other open row. A mostly horizontal move past the touch slop becomes a swipe that
 * shifts the row by an offset, and lifting the finger snaps it fully open or shut. mTouchView,
 * mOpenView and mDownOffset carry this state between events, and getView resets it when a row view
 * is reused.
 */
package com.talvevo.lib.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows slide left under a horizontal swipe to show the buttons that the
 * MenuCreator put into the row's SwipeMenu. Clicking a button closes the row and reports
 * (adapter position, menu, button index).
 */
public class SwipeMenuListView extends ListView {

    /**
     * Receives the adapter position, the row's SwipeMenu and the clicked button's index.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * onSwipeStart fires when a move turns into a swipe, and onSwipeEnd when the finger lifts or
     * the gesture is cancelled; both receive the row's adapter position.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private MenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    /**
     * Distance in pixels a finger must move before the move can count as a swipe.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Offset of the touched row at the down, so a swipe on an already open row continues from its
     * open position instead of jumping back to 0.
     */
    private int mDownOffset;
    /**
     * True from the move that starts a swipe until the up or cancel that ends it; while true,
     * moves shift the row instead of scrolling the list.
     */
    private boolean mSwiping;
    /**
     * Row under the finger at the last down, or null when the down hit no row or a child that is
     * not a SwipeMenuLayout.
     */
    private SwipeMenuLayout mTouchView;
    /**
     * Row left fully open after the last swipe; at most one row is open, and a down anywhere else
     * closes it.
     */
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row view is built by MenuAdapter around the wrapped adapter's view; a null adapter
        // is passed through unwrapped to clear the list.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Runs for every down from both onInterceptTouchEvent and onTouchEvent. When the same down
     * reaches both, the second call finds mOpenView already cleared and recomputes the same
     * values, so it changes nothing.
     */
    private void handleDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        // pointToPosition gives an adapter position while getChildAt counts from the first visible
        // row, hence the subtraction: position 12 with first visible 10 is child 2.
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        // Touching another row or empty space closes the open row at once, without animation;
        // touching the open row itself keeps it open so its buttons can be clicked.
        if (mOpenView != null && mOpenView != mTouchView) {
            mOpenView.setOffset(0);
            mOpenView = null;
        }
        mDownOffset = mTouchView == null ? 0 : mTouchView.getOffset();
    }

    /**
     * Starts a swipe when the finger has moved more than the slop horizontally, and further across
     * than down, on a row whose buttons have some width. With a slop of 16 px, dx -20 and dy 5
     * start it, but dx 20 and dy 30 do not. Either direction counts, so a rightward swipe can
     * close an open row. Both callers only call this while not swiping, so onSwipeStart fires once
     * per gesture.
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mTouchView != null && mTouchView.getMenuWidth() > 0
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onSwipeStart(mTouchView.getPosition());
            }
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture away from the row's own views, so
                // further moves arrive in onTouchEvent.
                if (mSwiping || checkSwipeStart(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && checkSwipeStart(ev)) {
                    // The list stops tracking the touch as a scroll or a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // The copy came from obtain, so it goes back to the pool once super has seen
                    // it.
                    cancel.recycle();
                }
                if (mSwiping) {
                    // The row moves opposite to the finger, measured from the down. A closed row
                    // (offset 0) dragged 100 px left gets offset 100. The clamp keeps the offset
                    // between 0 and the menu width, so an open row of width 240 dragged 300 px
                    // right stops at 0.
                    int offset = mDownOffset - (int) (ev.getX() - mDownX);
                    mTouchView.setOffset(Math.max(0, Math.min(mTouchView.getMenuWidth(), offset)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // The row opens fully or closes, whichever is nearer.
                    if (mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
                        mTouchView.setOffset(mTouchView.getMenuWidth());
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.setOffset(0);
                        mOpenView = null;
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchView.getPosition());
                    }
                    // Consuming the up keeps ListView from treating the end of a swipe as a click
                    // on the row.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A row: the adapter's view at full width, with the menu buttons laid out to its right, shifted
     * left by the offset.
     */
    private class SwipeMenuLayout extends ViewGroup {
        /**
         * The wrapped adapter's view, kept as child 0; it is null until getView first sets it, and
         * onMeasure and onLayout need it set.
         */
        private View mContentView;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        /**
         * Adapter position this row view currently shows; getView rewrites it on every bind, so
         * clicks and swipe callbacks report the current item.
         */
        private int mPosition;
        /**
         * How far in pixels the content is shifted left, from 0 (closed) to the menu width (open).
         */
        private int mOffset;

        SwipeMenuLayout(Context context, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            // Each button gets its item's width and the row's full height, in the order the
            // MenuCreator added them; the loop index becomes the index reported on click.
            for (int i = 0; i < items.size(); i++) {
                mMenuView.addView(createItemView(context, items.get(i), i),
                        new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
            }
            // The menu is added only once, here; content views are inserted ahead of it at index
            // 0.
            addView(mMenuView);
        }

        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            // A null background leaves the button without one.
            itemView.setBackgroundDrawable(item.getBackground());
            if (item.getIcon() != null) {
                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(item.getIcon());
                itemView.addView(iconView);
            }
            if (item.getTitle() != null) {
                TextView titleView = new TextView(context);
                titleView.setText(item.getTitle());
                titleView.setTextColor(item.getTitleColor());
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                titleView.setGravity(Gravity.CENTER);
                itemView.addView(titleView);
            }
            // The listener captures the item index at creation but reads mPosition at click time,
            // so a reused row reports the item it shows now.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button click closes the row before the listener runs.
                    setOffset(0);
                    mOpenView = null;
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    }
                }
            });
            return itemView;
        }

        void setContentView(View contentView) {
            // The wrapped adapter may hand back the very view it was offered for reuse; in that
            // case nothing is removed or re-added.
            if (contentView != mContentView) {
                if (mContentView != null) {
                    removeView(mContentView);
                }
                mContentView = contentView;
                // Index 0 keeps the content ahead of the menu among the children.
                addView(mContentView, 0);
            }
        }

        int getPosition() {
            return mPosition;
        }

        /**
         * Recomputed from the items on each call; items whose width was never set count as 0, and
         * a total of 0 means the row can never start a swipe.
         */
        int getMenuWidth() {
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        int getOffset() {
            return mOffset;
        }

        void setOffset(int offset) {
            mOffset = offset;
            // The offset only takes effect in onLayout, so a new layout pass is requested.
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content takes the row's given width and either its fixed layout height or
            // whatever height it wants. The menu is then forced to its summed width and that same
            // height, so the buttons are always as tall as the row.
            LayoutParams params = mContentView.getLayoutParams();
            int childHeightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContentView.measure(widthMeasureSpec, childHeightSpec);
            int height = mContentView.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row is only as wide as it was given; the menu sits beyond that width and is
            // revealed only by the offset.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // The content starts at -offset and the menu follows right after it: with width 1080
            // and offset 240, the content spans -240..840 and the menu 840..1080.
            mContentView.layout(-mOffset, 0, width - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + getMenuWidth(), height);
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Changes in the wrapped adapter are forwarded, so the list refreshes whenever the
            // caller's adapter notifies.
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
            // View types come from the wrapped adapter, so the list only offers a row view for
            // reuse within the same type, and its content view suits that type.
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
            SwipeMenuLayout layout;
            // The MenuCreator runs only when a new row view is built. A reused row keeps its menu,
            // so every row gets the same buttons whatever item it shows, and without a creator the
            // menu is empty.
            if (convertView == null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), menu);
            } else {
                layout = (SwipeMenuLayout) convertView;
            }
            // The previous content view is offered to the wrapped adapter for reuse, with this row
            // as its parent.
            layout.setContentView(mAdapter.getView(position, layout.mContentView, layout));
            layout.mPosition = position;
            // A row comes back closed, whatever it showed before.
            layout.mOffset = 0;
            // A reused row that was the open one no longer shows that item, so it stops counting
            // as open.
            if (layout == mOpenView) {
                mOpenView = null;
            }
            return layout;
        }
    }
}
