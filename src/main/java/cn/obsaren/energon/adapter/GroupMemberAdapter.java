/*
 * Shows the members of a chat group in a grid and lets the group owner remove them. The members
 * list ends with placeholder entries that getView draws as fixed tiles and handleMessage leaves
 * out when counting users. For the owner the last two positions are the add and delete tiles; for
 * others the last position is the add tile. Tapping a row's delete mark runs deleteMember on a
 * worker thread. The handler then removes the member, updates edit mode, rewrites the group's user
 * count and user list, and broadcasts a GroupChange intent within the app's package. Edit mode
 * only changes what getView draws; setEditMode or the delete tile turns it on.
 */
package cn.obsaren.energon.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.ui.addressbook.DetailContactActivity;
import cn.obsaren.energon.ui.chat.CreateGroupActivity;
import cn.obsaren.energon.ui.user.MySelfActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<GroupUser> members;
	private ChatGroup group;
	private boolean editMode;
	private Context context;
	
	public GroupMemberAdapter(Context context, List<GroupUser> members, ChatGroup group) {
		inflater = LayoutInflater.from(context);
		this.members = members;
		this.group = group;
		this.context = context;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the GroupUser.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GroupUser user = members.get(position);
        View view = convertView;
        if (view == null) {
        	view = inflater.inflate(R.layout.group_chat_info_item, parent, false);
        }
        ImageView imgView = (ImageView) view.findViewById(R.id.group_info_item_avatar);
        TextView nameView = (TextView) view.findViewById(R.id.group_info_item_name);
        ImageView delView = (ImageView) view.findViewById(R.id.group_info_item_delete);
        // A new listener is set on each bind, so a recycled row's mark deletes the member now at
        // that row's position.
        delView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMember(position);
			}
		});
        nameView.setText(user.getUserName());
        // Loaded for every row first; the tile positions below then overwrite the image with their
        // icon.
        String url = user.getHighImageUrl();
        if (!StringUtils.isBlank(url)) {
        	GlideImageLoader2.loadWithOptions(context, 
					imgView, url, 5, R.drawable.touxiang, R.drawable.touxiang, null);
        } else {
        	imgView.setImageResource(R.drawable.touxiang);
        }
        
        // Ownership compares the logged-in user's ID with the group owner ID and is checked again
        // on each bind.
        boolean isOwner = MyApplication.getInstance().getUserInfo().getUserID().equals(group.getGroupOwner());
        if (isOwner) {
	        // For the owner the second-to-last position is the add tile. It opens
	        // CreateGroupActivity for a result with request code 11, passing the group, its ID,
	        // the owner flag and the current members.
	        if (position == getCount() - 2) {
	        	imgView.setImageResource(R.drawable.add_icon);
	        	nameView.setText("");
	        	imgView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putBoolean("isAddMore", true);
						args.putString("chatGroupID", group.getChatGroupID());
						args.putSerializable("chatGroup", group);
						args.putBoolean("isGroupOwner", MyApplication.getInstance().getUserInfo().getUserID().equals(group.getGroupOwner()));
						args.putSerializable("users", new  GroupUsers(members));
						UiHelper.startActivityForResultWithBundle(inflater.getContext(), CreateGroupActivity.class, args, 11);
					}
				});
	        } else  {
	        	// Any other row opens the user's own profile when it is the logged-in user, and
	        	// otherwise the contact detail screen for that user ID.
	        	imgView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (user.getUserID().equals(MyApplication.getInstance().getUserInfo().getUserID())) {
							UserInfo userInfo = MyApplication.getInstance().getUserInfo();
							Bundle args = new Bundle();
							args.putSerializable("userInfo", userInfo);
							UiHelper.startActivityWithBundle(inflater.getContext(), MySelfActivity.class, args);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("user_id", user.getUserID());
							UiHelper.startActivityWithBundle(inflater.getContext(), 
									DetailContactActivity.class, bundle);
						}
					}
				});
	        }
	        
	        // The last position is the delete tile; tapping it turns on edit mode and redraws so
	        // the delete marks appear.
	        if (position == getCount() - 1) {
	        	imgView.setImageResource(R.drawable.del_icon);
	        	nameView.setText("");
	        	imgView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setEditMode(true);
						notifyDataSetChanged();
					}
				});
	        }
        } else {
         	// Non-owners get only an add tile at the last position, started without a result and
         	// without the group object or owner flag.
         	if (position == getCount() - 1) {
         		imgView.setImageResource(R.drawable.add_icon);
	        	nameView.setText("");
	        	imgView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putBoolean("isAddMore", true);
						args.putString("chatGroupID", group.getChatGroupID());
						args.putSerializable("users", new  GroupUsers(members));
						UiHelper.startActivityWithBundle(inflater.getContext(), CreateGroupActivity.class, args);
					}
				});
	        }  else {
	        	imgView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (user.getUserID().equals(MyApplication.getInstance().getUserInfo().getUserID())) {
							UserInfo userInfo = MyApplication.getInstance().getUserInfo();
							Bundle args = new Bundle();
							args.putSerializable("userInfo", userInfo);
							UiHelper.startActivityWithBundle(inflater.getContext(), MySelfActivity.class, args);
						} else {
							Bundle args = new Bundle();
							args.putString("user_id", user.getUserID());
							UiHelper.startActivityWithBundle(inflater.getContext(), 
									DetailContactActivity.class, args);
						}
					}
				});
	        }
        }
        
        boolean isOwner4 = MyApplication.getInstance().getUserInfo().getUserID().equals(group.getGroupOwner());
        // With exactly four entries as owner, position 3 (the delete tile) is hidden, e.g. two
        // members plus the add and delete entries show no delete tile.
        boolean shouldHide = members.size()  ==  4 && position  == 3 && isOwner4;
        if (shouldHide) {
        	view.setVisibility(View.INVISIBLE);
        } else {
        	view.setVisibility(View.VISIBLE);
        }
        boolean isAddItemOrDelItem = false;
        // The last two positions are treated as tiles here for owners and non-owners alike.
        if (position == members.size() - 1 || position == members.size() - 2) {
        	isAddItemOrDelItem = true;
        }
        if (editMode) {
        	// Position 0 gets no delete mark in edit mode.
        	if (position != 0) {
        		delView.setVisibility(View.VISIBLE);
        	}
        	// In edit mode the tiles are hidden so only members and their marks show.
        	if (isAddItemOrDelItem) {
        		view.setVisibility(View.INVISIBLE);
        	}
        } else {
        	delView.setVisibility(View.GONE);
        	// Leaving edit mode brings the tiles back, unless the four-entry rule above hides the
        	// delete tile.
        	if (isAddItemOrDelItem && !shouldHide) {
        		view.setVisibility(View.VISIBLE);
        	}
        }
        return view;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	/**
	 * The network call runs off the UI thread. The raw response and the member go back in obj, and
	 * the handler handles it on the thread that created it.
	 */
	private void deleteMember(final int index) {
		final GroupUser member = members.get(index);
		// The member object is captured now, so a later shift of positions does not change who is
		// deleted.
		new Thread() {
			@Override
			public void run() {
				List<String> users = new ArrayList<>();
				users.add(member.getUserID());
				// Blocking request with the group ID and a one-element list of user IDs.
				String result = ImGroupRequests.getInstance().deleteGroupUsers(group.getChatGroupID(), users);
				final Message msg = handler.obtainMessage();
				msg.what = 0;
                msg.obj = new Object[] {result, member};
                handler.sendMessage(msg);
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
        public void handleMessage(android.os.Message msg) {
        	switch (msg.what) {
        	case 0:
				ApiResponse response = JsonUtil.fromJson((String) ((Object[]) msg.obj)[0], ApiResponse.class);
				// On failure a dialog is dismissed and the server message is toasted, and the list
				// is left unchanged.
				if (!response.isSuccess()) {
					UiHelper.dismissDialog();
					UiHelper.showToast(context, response.getMessage());
					return;
				}
				GroupUser member = (GroupUser) ((Object[]) msg.obj)[1];
				// Removes the member captured when the delete mark was tapped.
				members.remove(member);
				// Edit mode ends only when four entries remain: deleting from six entries leaves
				// five and stays in edit mode, and a second delete leaves four and exits it.
				if (members.size() == 4) {
					editMode = false;
				} else {
					editMode = true;
				}
				notifyDataSetChanged();
				
				Intent broadcast = new Intent("GroupChange");
				broadcast.setPackage(context.getPackageName());
				int userCount = 0;
				// The tile entries are subtracted from the count: for the owner 5 entries give 3
				// users, for others 5 entries give 4; the first userCount entries become the
				// group's contacts.
				if (group.getGroupOwner().equals(MyApplication.getInstance().getUserInfo().getUserID())) {
					userCount = members.size() - 2;
				} else {
					userCount = members.size() - 1;
				}
				group.setUserCount(String.valueOf(userCount));
				List<Contact> users = new ArrayList<>();
				for (GroupUser user : members.subList(0, userCount)) {
					Contact contact = user.toContact();
					users.add(contact);
				}
				group.setUsers(users);
				// The updated group travels in the "group" extra, and the package set on the
				// intent keeps the broadcast inside this app.
				broadcast.putExtra("group", group);
				context.sendBroadcast(broadcast);
				break;
        	}
        }
	};
}
