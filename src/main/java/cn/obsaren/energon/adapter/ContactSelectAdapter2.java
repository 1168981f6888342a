/*
 * Lists contacts for choosing a single person, with a sticky letter header over each run of equal
 * first letters. The constructor copies each contact's first letter into sectionLetters, a list
 * parallel to contacts. getHeaderId and getHeaderView read that list, and getView uses it to hide
 * the divider at the end of a group. Tapping a row stores its position in selectedPosition and
 * redraws, which moves the check marker to that row; -1 means no row is chosen.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.Contact;

import com.talvevo.lib.util.DensityUtil;
import com.talvevo.lib.util.ImageLoaderUtil;
import com.talvevo.lib.util.StringUtil;
import com.talvevo.lib.util.UrlUtil;
import com.talvevo.lib.widget.addressbook.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 类描述:创建群组/移交负责人的选人适配器
 */
public class ContactSelectAdapter2 extends BaseAdapter implements StickyHeaderAdapter {
    private Context context;
    private List<Contact> contacts;
    private List<String> sectionLetters;
    private int selectedPosition = -1;// 默认值为-1，即都不选中
    private Drawable defaultAvatar;

    public ContactSelectAdapter2(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
        // Letters are built only here, so they are not rebuilt if the contacts list changes later.
        buildLetters();
        // Loaded once and reused for every row that has no usable image URL.
        defaultAvatar = context.getResources().getDrawable(R.drawable.touxiang);
    }

    private void buildLetters() {

        sectionLetters = new ArrayList<String>();
        for (Contact c : contacts) {
            sectionLetters.add(c.getFirstLetter());
        }
    }

    public List<String> getLetters() {
        return sectionLetters;
    }

    public int getCount() {
        return contacts.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View contentView, ViewGroup parent) {
        Contact item = contacts.get(position);
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.item_select_owner, parent, false);
        }
        ImageView avatar = (ImageView) contentView
                .findViewById(R.id.create_group_item_avatar);
        TextView name = (TextView) contentView
                .findViewById(R.id.create_group_item_name);
        TextView divisionText = (TextView) contentView
                .findViewById(R.id.create_group_item_division);
        TextView job = (TextView) contentView
                .findViewById(R.id.create_group_item_email);
        ImageView checkbox = (ImageView) contentView
                .findViewById(R.id.create_group_item_checkbox);
        View line = contentView
                .findViewById(R.id.create_group_item_line);
        String smallImg = item.getHighImageUrl();
        if (!StringUtil.isEmpty(smallImg) && UrlUtil.isUrl(smallImg))
            ImageLoaderUtil.displayImage(context, avatar, smallImg, 2,
                    R.drawable.touxiang, R.drawable.touxiang, null);
        else
            avatar.setImageDrawable(defaultAvatar);

        job.setText(item.getJob());

        // Checkbox state is set for every row because a reused view keeps the previous row's
        // state.
        if (position == selectedPosition){
            checkbox.setSelected(true);
        }else{
            checkbox.setSelected(false);
        }

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the row that is already chosen does nothing, so a tap can move the
                // choice but never clear it.
                if (position != selectedPosition) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });

        name.setText(item.getUser_name());
        String division = item.getDivision();
        // A missing division falls back to the no_division string, and either value is prefixed
        // with "--- ".
        divisionText.setText("--- " + (StringUtil.isEmpty(division) ? context.getString(R.string.no_division) : division));

        // The divider shows by default and hides when the next row starts a new letter. For the
        // last row, get(position + 1) throws; the catch swallows it and the divider stays visible.
        line.setVisibility(View.VISIBLE);
        try {
            if (!sectionLetters.get(position).equals(sectionLetters.get(position + 1))) {
                line.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentView;
    }

    @Override
    public View getHeaderView(int position, View contentView, ViewGroup parent) {
        View contentView_ = contentView;
        // A header view is built only when none is recycled; later calls only reset its text.
        if (contentView_ == null) {
            contentView_ = new TextView(context);
            TextView txtView = (TextView) contentView_;
            txtView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            txtView.setBackgroundColor(Color.parseColor("#f5f5f5"));
            int pad = DensityUtil.dip2px(context, 5);
            txtView.setPadding(pad * 2, pad, pad * 2, pad);
            txtView.setTextColor(Color.parseColor("#b6b6b6"));
        }
        TextView txtView = (TextView) contentView_;
        // Positions past the end of the letter list keep the text from the header's previous use.
        if (position < sectionLetters.size())
            txtView.setText(sectionLetters.get(position));
        return contentView_;
    }

    @Override
    public long getHeaderId(int position) {
        if (position >= sectionLetters.size())
            return -1;
        // The id is the char code of the first letter, so "A" gives 65 and consecutive rows
        // sharing a first character share one header. Positions without a letter get -1.
        return sectionLetters.get(position).charAt(0);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not call notifyDataSetChanged, so the new choice appears only when the list next
     * redraws.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

}
