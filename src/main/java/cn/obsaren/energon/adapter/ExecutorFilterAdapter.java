/*
 * Backs a single-choice filter list of contacts whose first row stands for "no filter". The
 * constructor inserts that placeholder row into the caller's own list, so position 0 is always the
 * 全部 entry and every real contact moves down by one. setSelectedPosition records the chosen row
 * and forces a redraw. getView then shows the check icon only on that row, reusing inflated rows
 * through a holder stored in the view's tag.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.Contact;

import java.util.List;

public class ExecutorFilterAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Contact> contacts;

    /**
     * Starts at 0, the inserted 全部 row, so the unfiltered choice appears selected until
     * setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public ExecutorFilterAdapter(Context context, List<Contact> contacts) {
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;

        // This changes the list that was passed in, so anyone else holding it also sees the extra
        // first element, and building a second adapter on the same list adds a second placeholder.
        // A null list skips the insertion, and getCount then reports 0.
        if(this.contacts != null){
            Contact contact = new Contact();
            contact.setUser_name("全部");
            this.contacts.add(0, contact);
        }
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
        // Makes the visible rows rebind, so the previous row's icon hides and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public Contact getContact(int position) {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExecutorFilterViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ExecutorFilterViewHolder();
            convertView = inflater.inflate(R.layout.item_executor_filter_pop, parent, false);

            viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ExecutorFilterViewHolder) convertView.getTag();
        }

        final Contact contact = this.getContact(position);

        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or not
        // a row is checked.
        viewHolder.selectedIcon.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        viewHolder.nameView.setText(contact.getUser_name());

        return convertView;
    }

    private static class ExecutorFilterViewHolder {
        ImageView selectedIcon;
        TextView nameView;
    }
}
