/*
 * Lets an adapter give its sticky headers as sections: getHeaderView and getHeaderId forward to
 * getSectionView and getSectionId. With both left at their defaults every row has id -1, so all
 * rows form one group.
 */
package com.talvevo.lib.widget.addressbook;

import android.view.View;
import android.view.ViewGroup;

/**
 * A StickyHeaderAdapter whose headers may be given as sections instead.
 */
public interface SectionHeaderAdapter extends StickyHeaderAdapter {

    @Override
    default View getHeaderView(int position, View convertView, ViewGroup parent) {
        return getSectionView(position, convertView, parent);
    }

    @Override
    default long getHeaderId(int position) {
        return getSectionId(position);
    }

    default View getSectionView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    default long getSectionId(int position) {
        return -1;
    }
}
