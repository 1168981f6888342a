/*
 * Binds a list of Contact records into address-book rows and into section headers for a list
 * grouped by first letter. The constructor copies each contact's first letter into firstLetters in
 * the same order, so index i in firstLetters matches contacts.get(i). getView reads that list to
 * hide the divider at the end of a letter group, and getHeaderView and getHeaderId read it to
 * label and group the headers. The letters are built only once, in the constructor, so later
 * changes to the contacts list are not reflected in them.
 */
package cn.obsaren.energon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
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

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.addressbook.HeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter implements HeaderAdapter {

    private Context context;
    private List<Contact> contacts;
    private Drawable defaultAvatar;
    /**
     * One first letter per contact, at the same index as in contacts, filled by buildFirstLetters.
     */
    private List<String> firstLetters;

    public ContactAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
        this.defaultAvatar = context.getResources().getDrawable(R.drawable.touxiang);
        buildFirstLetters();
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    private void buildFirstLetters() {
        firstLetters = new ArrayList<>();
        for (Contact c : contacts) {
            firstLetters.add(c.getFirstLetter());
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final Contact contact = contacts.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.address_book_item, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.address_book_item_avatar);
        ImageView call = (ImageView) convertView.findViewById(R.id.address_book_item_call);
        ImageView email = (ImageView) convertView.findViewById(R.id.address_book_item_email);
        TextView name = (TextView) convertView.findViewById(R.id.address_book_item_name);
        TextView job = (TextView) convertView.findViewById(R.id.address_book_item_job);
        TextView division = (TextView) convertView.findViewById(R.id.address_book_item_division);
        View line = convertView.findViewById(R.id.address_book_item_line);
        name.setText(contact.getUser_name());
        // The first time this row view is bound, its original text colours are saved in its tag. A
        // recycled row that was greyed for an earlier contact can then get its normal colours back
        // in the else branch below, instead of staying grey.
        if (!(name.getTag() instanceof ColorStateList)) {
            name.setTag(name.getTextColors());
        }
        // Only status "0" greys the name. Any other status, including null, uses the saved
        // original colours.
        if(contact.getUser_status()!=null && contact.getUser_status().equals("0")) {
            name.setTextColor(context.getResources().getColor(R.color.gray_99));
        } else {
            name.setTextColor((ColorStateList) name.getTag());
        }
        //通讯录中如果该好友没有配置部门信息，则显示默认提示
        String _div = contact.getDivision();
        division.setText(StringUtils.isBlank(_div) ? context.getString(R.string.no_division) : _div);
        final String number = contact.getUser_telephone();
        // With no phone number the call button is made INVISIBLE, which keeps its space in the
        // row. Its click listener is still attached.
        if (!StringUtils.isBlank(number))
            call.setVisibility(View.VISIBLE);
        else
            call.setVisibility(View.INVISIBLE);
        // The click handler casts context to Activity, so this adapter must be created with an
        // Activity context.
        call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //直接拨号
                UiHelper.dialPhone((Activity) context, number);
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送邮件
                UiHelper.sendEmail(context, contact.getUser_email());
            }
        });

        String url = contact.getHighImageUrl();
        GlideImageLoader2.loadWithOptions(context, avatar, url, 5,
                R.drawable.touxiang, R.drawable.touxiang,null);
        String _job = contact.getJob();
        job.setText(_job);
        // The divider is visible by default and hidden only when the next contact has a different
        // letter, meaning this row closes its group. With letters [A, A, B], row 0 shows it and
        // row 1 hides it. For row 2, position + 1 is out of range, so get throws; the exception is
        // caught and printed, and the divider stays visible.
        line.setVisibility(View.VISIBLE);
        try {
            if (!firstLetters.get(position).equals(firstLetters.get(position + 1)))
                line.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            tv = new TextView(context);
            tv.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setBackgroundColor(Color.parseColor("#f5f5f5"));
            int length = DensityUtil2.dipToPx(context, 5.0F);
            tv.setPadding(length * 2, length, length * 2, length);
            tv.setTextColor(Color.parseColor("#b6b6b6"));
        } else {
            tv = (TextView) convertView;
        }
        // If the letter list is empty or the position is past its end, no text is set, and a
        // recycled header keeps whatever text it had.
        if (!CollectionUtil.isEmpty(firstLetters) && position < firstLetters.size())
            tv.setText(firstLetters.get(position));
        return tv;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the character code of the letter, so all contacts with the same leading
        // character share an id: "A" gives 65 and "B" gives 66. An empty list, an out-of-range
        // position or a blank letter gives -1.
        if (CollectionUtil.isEmpty(firstLetters) || position > firstLetters.size() - 1
                || StringUtils.isBlank(firstLetters.get(position)))
            return -1;
        else
            return firstLetters.get(position).charAt(0);
    }

}
