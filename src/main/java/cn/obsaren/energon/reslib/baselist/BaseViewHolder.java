/*
 * Caches the child views of one list item so each id costs one findViewById per holder. getView
 * fills and reads the cache, and setText builds on it and returns the holder so several calls can
 * be chained.
 */
package cn.obsaren.energon.reslib.baselist;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holder for RecycleViewAdapter items; looked-up child views are kept by id.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A miss stores the lookup result, even null; since a stored null reads as a miss, an id
        // with no view is searched again on every call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) view;
    }

    /**
     * Returns this holder, so calls can be chained.
     */
    public BaseViewHolder setText(int viewId, String value) {
        // Fails with ClassCastException if the id belongs to a view that is not a TextView, and
        // with NullPointerException if no child has that id.
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }
}
