/*
 * Collects the SwipeMenuItems a MenuCreator adds for one row, along with the context they are
 * built with.
 */
package com.talvevo.lib.widget.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one row, in the order they were added (that order gives each its index).
 */
public class SwipeMenu {

    private Context mContext;
    private List<SwipeMenuItem> mItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
