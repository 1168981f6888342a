/*
 * Binds a list of ChatGroup objects to list rows, each showing a type badge, a name and an avatar.
 * getView reuses rows through a ViewHolder kept as the row's tag. It picks the badge from the
 * group type. The avatar comes from one of several sources: a fixed icon, a remote URL, a local
 * file path, or the logo file of the group found by the bind ID through EnergonDao.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.ChatGroup;

import com.bumptech.glide.Glide;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UrlUtils;

import java.io.File;
import java.util.List;

public class ChatGroupAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ChatGroup> groups;
	public Context context;
	
	public ChatGroupAdapter2(Context context, List<ChatGroup> groups) {
		// The inflater is only created for a non-null context, and getView inflates new rows with
		// it, so new rows need a context here.
		if (context != null) {
       	 	inflater = LayoutInflater.from(context);
		}
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row carries its holder
		// in the tag, so the lookups run once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_info, 
					parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.tab_chat_item_avatar);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.tab_chat_item_type);
			holder.nameView = (TextView) convertView.findViewById(R.id.tab_chat_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatGroup group = groups.get(position);
		// Visibility is reset first because a recycled row may have been hidden by an earlier
		// group of type -2 to 0; types outside -2 to 4 keep the icon visible with whatever image
		// the row last held.
		holder.typeIcon.setVisibility(View.VISIBLE);
		switch(group.getGroupType()) {
		case -2:
		case -1:
		case 0:
			holder.typeIcon.setVisibility(View.INVISIBLE);
			break;
		case 1:
			holder.typeIcon.setImageResource(R.drawable.crm_chat_g);
			break;
		case 2:
			holder.typeIcon.setImageResource(R.drawable.learn_chat_g);
			break;
		case 3:
			holder.typeIcon.setImageResource(R.drawable.product_chat_g);
			break;
		case 4:
			holder.typeIcon.setImageResource(R.drawable.sys_msg);
			break;
		}
		if (!StringUtils.isBlank(group.getGroupName())) {
			holder.nameView.setText(group.getGroupName());
		} else {
			// A blank or null name shows a fixed placeholder text instead.
			holder.nameView.setText("新建群组");
		}

		String url = group.getLogoUrl();
		// Type 4 gets the same fixed avatar whatever its logo URL holds.
		if (group.getGroupType() == 4) {
			
			holder.avatar.setImageResource(R.drawable.icon_g);
		} else {
			if (!StringUtils.isBlank(url) && UrlUtils.isUrl(url)) {
				GlideImageLoader2.loadWithOptions(context, 
						holder.avatar, url, 5, R.drawable.touxiang, R.drawable.touxiang, null);
			} else {
				// A non-blank value that is not a URL is treated as a local file path; if no file
				// exists there, the placeholder avatar is shown.
				if (!StringUtils.isBlank(url)) {
					File imgFile = new  File(url);
					if(imgFile.exists()){
						Glide.with(context).load(Uri.fromFile(imgFile)).into(holder.avatar);
					} else {
						holder.avatar.setImageResource(R.drawable.touxiang);
					}
				} else {
					// With no logo at all, the placeholder is set first so it stays when the bound
					// group is missing, has no logo, or its logo file does not exist; only an
					// existing file replaces it.
					holder.avatar.setImageResource(R.drawable.touxiang);
					ChatGroup bindGroup = EnergonDao.getInstance().findChatGroupByBindId(group.getBindGroupID());
					if (bindGroup != null && !StringUtils.isBlank(bindGroup.getLogoUrl())) {
						File imgFile = new  File(bindGroup.getLogoUrl());
						if(imgFile.exists()){
							Glide.with(context).load(Uri.fromFile(imgFile)).into(holder.avatar);
						}
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the three child views of a row so rebinding skips findViewById.
	 */
	class ViewHolder {
		public ImageView avatar;
		public ImageView typeIcon;
		public TextView  nameView;
	}

}
