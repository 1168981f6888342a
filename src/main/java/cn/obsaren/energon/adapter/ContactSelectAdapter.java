/*
 * Backs a sticky-header list of contacts in which several rows can be ticked. The constructor
 * builds one first-letter string per contact. It also pre-ticks each contact whose user id matches
 * a given group member, storing it in a SparseArray keyed by list index. getView binds each row
 * and toggles that map on tap, while getHeaderView and getHeaderId group consecutive rows by the
 * first character of their letter. Callers read the final choice through getSelectedContacts.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UrlUtil;
import com.talvevo.lib.widget.addressbook.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录多选适配器
 */

public class ContactSelectAdapter extends BaseAdapter implements StickyHeaderAdapter {

    private Context context;

    private List<Contact> contacts;

    /**
     * One entry per contact, in the same order and of the same size as contacts, so a row position
     * indexes both lists.
     */
    private List<String> firstLetters;

    // 联系人索引
    private SparseArray<Contact> selectedContacts;

    private SparseBooleanArray checkedFlags;
    /**
     * Shared fallback avatar, loaded once here rather than on every row bind.
     */
    private Drawable defaultAvatar;

    public ContactSelectAdapter(Context context, List<Contact> contacts, List<GroupUser> groupUsers) {
        this.context = context;
        this.contacts = contacts;

        // Must run before any row or header is bound, since both getView and the header methods
        // read firstLetters.
        buildFirstLetters();

        this.selectedContacts = new SparseArray<>();
        this.checkedFlags = new SparseBooleanArray();
        this.defaultAvatar = context.getResources().getDrawable(R.drawable.touxiang);

        // 已选择的进行匹配
        if (!CollectionUtil.isEmpty(groupUsers) && !CollectionUtil.isEmpty(contacts)) {
            // For each contact, the first group member with the same non-blank user id marks it as
            // selected; a blank id on either side never matches. The key comes from indexOf, so it
            // is the same list position that getView later looks up.
            for (Contact d : contacts) {
                for (GroupUser dt : groupUsers) {
                    if (!StringUtils.isBlank(dt.getUserID()) && !StringUtils.isBlank(d.getUser_id()) && dt.getUserID().equals(d.getUser_id())) {
                        selectedContacts.put(contacts.indexOf(d), d);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the live map rather than a copy: keys are list positions and values are contacts,
     * and later taps keep changing it.
     */
    public SparseArray<Contact> getSelectedContacts() {
        return selectedContacts;
    }

    /**
     * Fills firstLetters from contacts as they are at construction; it is only called from the
     * constructor.
     */
    private void buildFirstLetters() {
        firstLetters = new ArrayList<>();
        for (Contact c : contacts) {
            String letter = c.getFirstLetter();
            firstLetters.add(letter);
        }
    }

    public List<String> getFirstLetters() {
        return firstLetters;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    /**
     * Returns the position itself rather than the Contact at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Contact item = contacts.get(position);
        View view = convertView;
        if (view == null) {
            // Inflated against the parent but not attached to it, so the list supplies the row's
            // layout params.
            view = LayoutInflater.from(context).inflate(R.layout.create_group_item, parent, false);
        }

        ImageView avatar = (ImageView)view.findViewById(R.id.create_group_item_avatar);
        TextView name = (TextView)view.findViewById(R.id.create_group_item_name);
        TextView division = (TextView)view.findViewById(R.id.create_group_item_division);
        TextView position2 = (TextView)view.findViewById(R.id.create_group_item_email);
        final ImageView checkbox = (ImageView) view.findViewById(R.id.create_group_item_checkbox);
        View line = view.findViewById(R.id.create_group_item_line);

        // Only a non-blank string that UrlUtil accepts is loaded remotely. Otherwise the shared
        // default avatar is set, which also replaces any image left in a recycled row.
        String imageUrl = item.getHighImageUrl();
        if (!StringUtils.isBlank(imageUrl) && UrlUtil.isUrl(imageUrl)) {
            GlideImageLoader2.loadWithOptions(context, avatar, imageUrl, 5, R.drawable.touxiang, R.drawable.touxiang, null);
        } else {
            avatar.setImageDrawable(defaultAvatar);
        }


        position2.setText(item.getJob());

        // A fresh listener is set on each bind so that position and item match the row now shown,
        // since views are recycled. A tap flips the checkbox, adds or removes this position in
        // selectedContacts, then broadcasts the action string so any receiver registered for it
        // can react.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox.isSelected()) {
                    selectedContacts.remove(position);
                    checkbox.setSelected(false);
                } else {
                    if (selectedContacts.get(position) == null) {
                        selectedContacts.put(position, item);
                    }
                    checkbox.setSelected(true);
                }

                context.sendBroadcast(new Intent("com.talvevo.qixin.multi_select_owner"));
            }
        });

        name.setText(item.getUser_name());
        String d = item.getDivision();
        division.setText("--- " + (StringUtils.isBlank(d) ? context.getString(R.string.no_division) : d));

        // Restores the tick from the map rather than from the recycled view, so rows scrolled back
        // into view show their own state.
        if (selectedContacts.get(position) != null) {
            checkbox.setSelected(true);
        } else {
            checkbox.setSelected(false);
        }

        // 与下一项首字母不同时隐藏分割线
        line.setVisibility(View.VISIBLE);
        // On the last row, get(position + 1) throws; the catch logs it and the line stays visible.
        // On other rows, a change of letter, e.g. "A" followed by "B", hides the line.
        try {
            String current = firstLetters.get(position);
            String next = firstLetters.get(position + 1);
            if (!current.equals(next)) {
                line.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return view;
    }

    /**
     * The header is a plain TextView built only when no view is recycled. It has 5dp vertical
     * padding, doubled to 10dp on the sides by the shift.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            TextView tv = new TextView(context);
            view = tv;
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            tv.setBackgroundColor(Color.parseColor("#f5f5f5"));
            int padding = DensityUtil2.dip2px(context, 5.0F);
            tv.setPadding(padding << 1, padding, padding << 1, padding);
            tv.setTextColor(Color.parseColor("#b6b6b6"));
        }

        TextView tv = (TextView)view;
        if (position < firstLetters.size()) {
            tv.setText(firstLetters.get(position));
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions past firstLetters get -1. Otherwise the id is the code of the first char, so
        // "A" gives 65 and all rows starting with the same char share one header.
        if (position >= firstLetters.size()) {
            return -1;
        }
        return firstLetters.get(position).charAt(0);
    }
}
