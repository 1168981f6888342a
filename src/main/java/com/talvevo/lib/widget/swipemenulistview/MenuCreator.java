/*
 * Called with an empty SwipeMenu each time a new row view is built, to add that row's buttons.
 */
package com.talvevo.lib.widget.swipemenulistview;

/**
 * Fills the menu that a SwipeMenuListView row shows when swiped.
 */
public interface MenuCreator {

    void create(SwipeMenu menu);
}
