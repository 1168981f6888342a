/*
 * Shows IMConversation entries as rows with a name and an avatar, for choosing where to forward.
 * getView inflates or reuses a row and looks up its views on each bind. It labels the row from the
 * conversation name, or from the contact string when the name is blank. The avatar comes from a
 * URL, or else is built by combining the images of up to four users with AvatarUtils.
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
import cn.obsaren.energon.helper.AvatarUtils;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.ui.chat.model.IMConversation;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人转发适配器
 */
public class ForwardAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<IMConversation> conversations;
	private Context context;
	
	public ForwardAdapter(Context context,
			List<IMConversation> conversations) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.conversations = conversations;
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the conversation, so callers must index into their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
        view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.forward_item, parent, false);
		}
		// No holder is kept, so child views are looked up on every bind.
		ImageView avatar = (ImageView) view.findViewById(R.id.forward_item_avatar);
		TextView nameView = (TextView) view.findViewById(R.id.forward_item_name);
		IMConversation conversation = conversations.get(position);
		if (!StringUtils.isBlank(conversation.getName())) {
			String name = conversation.getName();
			// Contacts beginning with "g" get the user count appended, e.g. name "Team" with 5
			// users shows "Team( 5 )"; with a blank name the raw contact string is shown without a
			// count.
			if (conversation.getContact().startsWith("g")) {
				name += "( " + conversation.getUserCount() + " )";
			}
			nameView.setText(name);
		} else {
			nameView.setText(conversation.getContact());
		}
		
		String url = conversation.getAvatar();
		if (!StringUtils.isBlank(url) && UrlUtils.isUrl(url)) {
			GlideImageLoader2.load(context, avatar, url);
		} else {
			// Without a usable URL the avatar is built from the conversation's users; an empty or
			// null list gives the placeholder.
			List<Contact> contacts = conversation.getUsers();
			if (CollectionUtil.isEmpty(contacts)) {
				avatar.setImageResource(R.drawable.touxiang);
			} else {
				List<String> headImgs = new ArrayList<>();
				int userSize = contacts.size();
				// Only the first four users' high-resolution image URLs are combined: 6 users give
				// 4 images, 3 users give 3.
				if (userSize > 4) {
					for (int j = 0;j < 4;j++) {
						headImgs.add(contacts.get(j).getHighImageUrl());
					}
				} else {
					for (int j = 0;j < userSize;j++) {
						headImgs.add(contacts.get(j).getHighImageUrl());
					}
				}
				avatar.setImageBitmap(AvatarUtils.combineAvatars(headImgs));
			}
		}
		return view;
	}

}
