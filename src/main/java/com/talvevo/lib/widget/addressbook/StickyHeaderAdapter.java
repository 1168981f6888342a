/*
 * Defines what StickyListHeadersListView asks of an adapter: a header view for a row and an id
 * that groups neighbouring rows.
 */
package com.talvevo.lib.widget.addressbook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose rows are grouped under headers: rows with the same header id share one header.
 */
public interface StickyHeaderAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
