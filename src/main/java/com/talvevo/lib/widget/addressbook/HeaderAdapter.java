/*
 * Another name for StickyHeaderAdapter, adding no methods.
 */
package com.talvevo.lib.widget.addressbook;

public interface HeaderAdapter extends StickyHeaderAdapter {
}
