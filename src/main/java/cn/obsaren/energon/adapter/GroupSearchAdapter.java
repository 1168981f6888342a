/*
 * Shows group search results, each with a title, a line naming the members whose names contain
 * keyword, and a logo. Each occurrence of keyword in the member line is coloured. Groups named
 * "新建群组" get a title built from member names instead of the group name. getView reads the groups
 * list and keyword set at construction and keeps no other state.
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
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.ImageLoaderUtil;
import com.talvevo.lib.util.StringUtil;

import java.util.List;

/**
 * @description 类描述: 群组搜索结果适配器
 */
public class GroupSearchAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ChatGroup> groups;
	private String keyword;

	public GroupSearchAdapter(Context context, List<ChatGroup> groups, String keyword) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return groups.size();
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
			contentView = inflater.inflate(R.layout.search_group_item, parent, false);

		ImageView icon = (ImageView) contentView.findViewById(R.id.search_group_item_avatar);
		TextView name = (TextView) contentView.findViewById(R.id.search_group_item_name);
		TextView users = (TextView) contentView.findViewById(R.id.search_group_item_users);
		ChatGroup gro = groups.get(position);
		String groupName = gro.getGroupName();
		name.setText(groupName);
		// The title joins member names with "、", drops the trailing separator with deleteCharAt
		// and appends the member count. Members A and B give "A、B（2）". With no members, the plain
		// group name set above stays.
		if(groupName.equals("新建群组")){
			StringBuffer sb = new StringBuffer();
			List<Contact> cons= gro.getUsers();
			if(!CollectionUtil.isEmpty(cons)){
				for(Contact c:cons){
					sb.append(c.getUser_name()+"、");
				}
				name.setText(sb.deleteCharAt(sb.length() - 1).toString()+"（"+cons.size()+"）");
			}
		}else {
			name.setText(gro.getGroupName() + "（" + gro.getUserCount() + "）");
		}
		//拼串成员
		users.setText("");
		// The member line was cleared just above, so a reused row shows nothing when no member
		// name contains keyword.
		StringBuffer sb = new StringBuffer();
		List<Contact> cons= gro.getUsers();
		if(!CollectionUtil.isEmpty(cons)){
			for(Contact c:cons){
				String n = c.getUser_name();
				if(n.contains(keyword)){
					sb.append(n + "、");
				}
			}
			//处理文字改色
			if(sb.length()>0) {
				// The include string is prefixed before searching, so an occurrence of keyword
				// inside that prefix is coloured too.
				String txt = inflater.getContext().getString(R.string.include) + sb.deleteCharAt(sb.length() - 1).toString();
				Spannable wordtoSpan = new SpannableString(txt);
				int i = 0;
				while ((i = txt.indexOf(keyword, i)) != -1) {
					wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#59995d")), i, i + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Advancing by one rather than by keyword.length() also catches overlapping
					// matches. For example, "aa" in "aaa" is coloured at 0 and at 1.
					i++;
				}
				users.setText(wordtoSpan);
			}
		}

		String iconUrl = gro.getLogoUrl();
		// Type 4 groups always show icon_g. Other groups use the logo URL, or the default avatar
		// when it is empty.
		if(gro.getGroupType()== 4){
			icon.setImageResource(R.drawable.icon_g);
		}else{
			if (StringUtil.isEmpty(iconUrl)) {
				icon.setImageResource(R.drawable.touxiang);
			} else {
				if (iconUrl.startsWith("http:") || iconUrl.startsWith("https:"))
					ImageLoaderUtil.displayImage(context, icon, iconUrl);
				else
					ImageLoaderUtil.displayImage(context, icon, "file://" + iconUrl);
			}
		}
		return contentView;
	}
}
