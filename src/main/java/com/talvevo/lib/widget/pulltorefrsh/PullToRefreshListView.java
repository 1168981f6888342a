/*
 * Supplies a ListView as the pullable view, built from the wrapper's XML attributes, with
 * android.R.id.list as its id and an empty, unselectable header row placed before the adapter's
 * rows.
 */
package com.talvevo.lib.widget.pulltorefrsh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // Takes the framework's list id instead of the id read from the shared attributes, which
        // would duplicate the wrapper's id.
        listView.setId(android.R.id.list);
        // The list's first row is the pull header, so positions count it, as in the library.
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}
