/*
 * Shows contacts in item_contact rows, with each row's name, division and avatar. It also keeps a
 * list of selected row positions, toggled by callers, which controls whether each row's tip icon
 * is visible. Selection is held by position rather than by contact, so it stays tied to indices if
 * the contact list changes.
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

import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter2 extends BaseAdapter {
    private List<Contact> contacts;
    private Context context;
    /**
     * Positions are kept in the order they were selected, and toggleSelection keeps each position
     * in the list at most once.
     */
    private List<Integer> selectedPositions = new ArrayList<Integer>();

    public ContactAdapter2(Context context, List<Contact> contacts){
        this.context = context;
        this.contacts = contacts;
    }

    public void toggleSelection(int position){
        if (selectedPositions.contains(position)) {
            // The cast makes this remove(Object), which removes the value; without the cast the
            // int overload would remove the element at that index instead.
            selectedPositions.remove((Integer) position);
        } else {
            selectedPositions.add(position);
        }
        // Redraws every row so the toggled row's tip icon updates.
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedPositions(){
        // Returns the live list, so any change the caller makes also changes the adapter's
        // selection.
        return selectedPositions;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0:contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public Contact getContact(int position){
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_contact, parent, false);
        }
        // No holder is cached, so these four lookups run on every bind.
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView dept = (TextView) convertView.findViewById(R.id.tv_dept);
        ImageView tip = (ImageView) convertView.findViewById(R.id.iv_tip);

        Contact contact = getContact(position);
        if(contact != null){
            name.setText(contact.getUser_name());
            dept.setText(contact.getDivision());
            if(!StringUtils.isBlank(contact.getHighImageUrl())) {
                // The same default drawable used in the blank-URL case below is also passed twice
                // to the loader here.
                GlideImageLoader2.loadWithOptions(context, avatar, contact.getHighImageUrl(), 5, R.drawable.touxiang, R.drawable.touxiang, null);
            } else{
                avatar.setImageResource(R.drawable.touxiang);
            }
        }
        // Set outside the null check, so a recycled row never keeps the tip state from its earlier
        // position.
        if (selectedPositions.contains(position)) {
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
        }
        return convertView;
    }
}
