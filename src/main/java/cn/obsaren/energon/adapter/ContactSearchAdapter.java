/*
 * Shows contact search results, one row per contact with an avatar and a name, and colours the
 * part of the name that matches keyword. The list and keyword are fixed at construction; getView
 * reads them directly and keeps no other state.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.Contact;

import com.talvevo.lib.util.ImageLoaderUtil;
import com.talvevo.lib.util.StringUtil;
import com.talvevo.lib.util.UrlUtil;

import java.util.List;

/**
 * @description 类描述: 通讯录搜索结果适配器
 */
public class ContactSearchAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Contact> contacts;
	private String keyword;

	public ContactSearchAdapter(Context context,List<Contact> contacts,String keyword){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		this.keyword = keyword;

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
	public View getView(final int position, View contentView, ViewGroup parent) {

		if (contentView == null)
			contentView = inflater.inflate(R.layout.search_contact_item,
					parent, false);

		ImageView icon = (ImageView) contentView.findViewById(R.id.search_contact_item_avatar);
		TextView name = (TextView) contentView.findViewById(R.id.search_contact_item_name);

		Contact contact = contacts.get(position);
		String n = contact.getUser_name();
		// Only the first occurrence is coloured. For name "LiSan" and keyword "San", i is 2 and
		// the span covers indices 2 to 5.
		int i = n.indexOf(keyword);
		if( i != -1 ){
			Spannable wordtoSpan = new SpannableString(n);
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#59995d")), i, i+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			name.setText(wordtoSpan);
		} else {
			name.setText(n);
		}
		String iconUrl = contact.getHighImageUrl();
		// The image is loaded only for a non-empty string that UrlUtil accepts as a URL; anything
		// else shows the default avatar.
		if (!StringUtil.isEmpty(iconUrl) && UrlUtil.isUrl(iconUrl))
			ImageLoaderUtil.displayImage(context, icon, iconUrl, 5);
		else
			icon.setImageResource(R.drawable.touxiang);

		return contentView;
	}
}
