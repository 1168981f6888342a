/*
 * Backs a sectioned contact-picking list in which contacts who already belong to a group are shown
 * but cannot be picked. The constructor stores each contact's first letter and flags member
 * positions by matching user IDs against the given group users. getView then renders each row from
 * those flags and from the shared selectedContacts map, which row clicks fill and empty.
 * getHeaderId and getHeaderView group rows by the first character of the stored letters. Every
 * piece of state is keyed by list position, so the contacts list must keep its order and size for
 * as long as the adapter is in use.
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
import com.talvevo.lib.util.UrlValidator;
import com.talvevo.lib.widget.addressbook.SectionHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter3 extends BaseAdapter implements SectionHeaderAdapter {

    private Context context;
    private List<Contact> contacts;
    private Drawable defaultAvatar;
    private List<String> firstLetters;
    /**
     * Picked contacts keyed by list position; row clicks add and remove entries, and getView reads
     * the map back to set each checkbox.
     */
    private SparseArray<Contact> selectedContacts;
    /**
     * True at the position of each contact found among the group users; absent positions read as
     * false.
     */
    private SparseBooleanArray memberFlags;

    public ContactAdapter3(Context context, List<Contact> contacts, List<GroupUser> users) {
        this.context = context;
        this.contacts = contacts;

        // Must run after contacts is assigned, since it walks that list; getHeaderId,
        // getHeaderView and the divider logic in getView all read its result.
        initFirstLetters();

        selectedContacts = new SparseArray<>();
        memberFlags = new SparseBooleanArray();

        defaultAvatar = context.getResources().getDrawable(R.drawable.touxiang);

        // contacts that are already group members are flagged by position
        if (!CollectionUtil.isEmpty(users) && !CollectionUtil.isEmpty(contacts)) {
            for (Contact cont : contacts) {
                boolean isAdded = false;
                for (GroupUser u : users) {
                    // A blank ID on either side never counts as a match, so a contact without a
                    // user ID is never flagged; the inner loop stops at the first matching user.
                    if (!StringUtils.isBlank(u.getUserID()) && !StringUtils.isBlank(cont.getUser_id())
                            && u.getUserID().equals(cont.getUser_id())) {
                        isAdded = true;
                        break;
                    }
                }
                if (isAdded) {
                    // indexOf turns the contact back into its position, which is the key getView
                    // later passes to memberFlags.get.
                    memberFlags.put(contacts.indexOf(cont), true);
                }
            }
        }

    }

    /**
     * Returns the live map rather than a copy, so callers see every later click.
     */
    public SparseArray<Contact> getSelectedContacts() {
        return selectedContacts;
    }

    private void initFirstLetters() {
        firstLetters = new ArrayList<>();
        for (Contact contact : contacts) {
            firstLetters.add(contact.getFirstLetter());
        }
    }

    public List<String> getFirstLetters() {
        return firstLetters;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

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

        final Contact contact = contacts.get(position);
        final ImageView checkBox;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.create_group_item, parent, false);
        }

        ImageView iv_contact_avatar = (ImageView) convertView.findViewById(R.id.create_group_item_avatar);
        TextView tv_contact_name = (TextView) convertView.findViewById(R.id.create_group_item_name);
        TextView tv_contact_division = (TextView) convertView.findViewById(R.id.create_group_item_division);
        TextView tv_contact_email = (TextView) convertView.findViewById(R.id.create_group_item_email);
        checkBox = (ImageView) convertView.findViewById(R.id.create_group_item_checkbox);
        View line = (View) convertView.findViewById(R.id.create_group_item_line);

        String avatarUrl = contact.getHighImageUrl();

        // 设置头像
        if (!StringUtils.isBlank(avatarUrl) && UrlValidator.isImageUrl(avatarUrl)) {
            GlideImageLoader2.loadWithOptions(context, iv_contact_avatar, avatarUrl, 2, R.drawable.touxiang, R.drawable.touxiang, null);
        } else {
            iv_contact_avatar.setImageDrawable(defaultAvatar);
        }

        tv_contact_email.setText(contact.getJob());

        // Read once per bind; both the disabled state and the checkbox tag carry it forward to the
        // click listener.
        final boolean isMember = memberFlags.get(position);

        if (isMember) {
            checkBox.setEnabled(false);
        } else {
            checkBox.setEnabled(true);
        }
        // The tag travels with the recycled checkbox view and is rewritten on every bind, so the
        // listener reads the membership of the row currently shown.
        checkBox.setTag(isMember);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the checkbox's current selected state: if unselected, the contact is
                // stored under its position; if selected, it is removed. Member rows ignore the
                // click and send no broadcast.
                boolean isSelected = checkBox.isSelected();
                boolean mem = (boolean) checkBox.getTag();
                if (!mem) {
                    if (!isSelected) {
                        if (null == selectedContacts.get(position)) {
                            selectedContacts.put(position, contact);
                        }
                        checkBox.setSelected(true);
                    } else {
                        selectedContacts.remove(position);
                        checkBox.setSelected(false);
                    }
                    // Sent once per add or remove with no extras; the selection itself stays in
                    // the adapter's map.
                    context.sendBroadcast(new Intent("com.talvevo.qixin.create_group"));
                }
            }
        });
        tv_contact_name.setText(contact.getUser_name());

        String str = contact.getDivision();
        // A blank division falls back to the no_division string; for example, "Sales" is shown as
        // "--- Sales".
        tv_contact_division.setText("--- " + (StringUtils.isBlank(str) ? context.getString(R.string.no_division) : str));

        // Selection is restored from selectedContacts because recycled rows carry old state.
        // Members are never in the selection, so they always show unselected.
        if (null != selectedContacts.get(position)) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }
        // Reset to visible first because a recycled row may still be INVISIBLE from an earlier
        // bind.
        line.setVisibility(View.VISIBLE);
        try {
            // Hidden when the next row starts a new letter, for example "B" followed by "C". For
            // the last row, position + 1 is out of range, the exception is caught, and the line
            // stays visible.
            if (!firstLetters.get(position).equals(firstLetters.get(position + 1))) {
                line.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // Headers are plain TextViews built in code; a recycled header is reused and only its text
        // changes.
        if (convertView == null) {
            tv = new TextView(context);
            tv.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            tv.setBackgroundColor(Color.parseColor("#f5f5f5"));
            int padding = DensityUtil2.dip2px(context, 5.0F);
            // Horizontal padding is twice the vertical: 5 dp on top and bottom, 10 dp on each
            // side.
            tv.setPadding(padding << 1, padding, padding << 1, padding);
            tv.setTextColor(Color.parseColor("#b6b6b6"));
        } else {
            tv = (TextView) convertView;
        }
        // An out-of-range position leaves the recycled header text unchanged.
        if (position < firstLetters.size()) {
            tv.setText(firstLetters.get(position));
        }

        return tv;
    }

    @Override
    public long getHeaderId(int position) {
        if (position >= firstLetters.size()) {
            return -1;
        }
        // The char widens to its character code, so rows whose letters start with the same
        // character share one header; "A" gives 65. A position past the end returns -1.
        return firstLetters.get(position).charAt(0);
    }
}
