/*
 * Lists the user's recent chats so the text passed in "forward_msg" can be forwarded to one of
 * them. initData shows a loading dialog and starts three loads at once: the group list from the
 * server (run 0), the locally stored contacts (run 2) and the chat SDK's conversations
 * (LoadConversationsTask). All three write into the shared fields conversations, groups and
 * contacts, and whichever finishes later calls resolveGroupConversations or
 * fillContactConversations to copy names and avatars into the conversation rows and build the list
 * adapter. Throughout, an id starting with "g" marks a group chat and any other id a single
 * contact. Tapping a row opens a confirm dialog that starts ChatActivity for that target, and the
 * header row opens CreateGroupActivity instead.
 */
package cn.obsaren.energon.ui.chat;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.core.util.AppUtil;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ForwardAdapter;
import cn.obsaren.energon.helper.AvatarUtils;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.chat.model.IMConversation;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.IntUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.QixinLog;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgForwardActivity extends SwipBaseActivity implements
		View.OnClickListener, NetTask {

	@ViewInject(R.id.forward_finish_btn)
	private ImageView finishButton;

	@ViewInject(R.id.forward_listview)
	private ListView forwardListView;

	private View newChatView;

	/**
	 * Rows shown in the list, newest first; the group and contact lookups fill their names and
	 * avatars in place.
	 */
	private List<IMConversation> conversations;

	/**
	 * groups comes from the server list (call 0); contacts comes from the local store (call 2) or
	 * the server user list (call 1).
	 */
	private List<ChatGroup> groups;
	private List<Contact> contacts;

	private ForwardAdapter adapter;

	private String forwardMessage = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_forward;
	}

	@Override
	protected void initData() {
		// The dialog is dismissed only where an adapter is built, which happens once conversations
		// and at least one lookup list are loaded.
		UiHelper.showCancelableDialog(this, "", getString(R.string.loading));
		forwardMessage = getIntent().getExtras().getString(
				"forward_msg");
		startThread(this, 0, false);
		startThread(this, 2, false);
		new LoadConversationsTask().execute();
	}

	@Override
	protected void initView() {
		finishButton.setOnClickListener(this);
		View header = getLayoutInflater().inflate(R.layout.forward_head, null);
		newChatView = header.findViewById(R.id.forward_new_chat);
		newChatView.setOnClickListener(this);
		// The header takes list position 0, so the row for conversations.get(i) sits at position i
		// + 1.
		forwardListView.addHeaderView(header);
		forwardListView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle b = new Bundle();
			String contactName = null;
			String contactAvatar = null;
			// Subtracts one for the header row added in initView.
			String contactAccount = conversations.get(position - 1)
					.getContact();
			ChatGroup currentGroup = null;
			b.putString("groupId", contactAccount);
			b.putString("forward_msg", forwardMessage);
			if (!CollectionUtil.isEmpty(groups)) {
				for (ChatGroup group : groups) {
					if (group.getBindGroupID().equals(contactAccount)) {
						currentGroup = group;
						b.putSerializable("group", group);
						// A group row's title is the name resolveGroupConversations already wrote
						// into the conversation.
						contactName = conversations.get(position - 1).getName();
						break;
					}
				}
			}
			// This search runs after the group search, so if an id matched both lists the
			// contact's name and avatar win.
			if (!CollectionUtil.isEmpty(contacts)) {
				for (Contact contact : contacts) {
					if (contact.getVoipAccount().equals(contactAccount)) {
						b.putSerializable("chatter", contact);
						contactName = contact.getUser_name();
						contactAvatar = contact.getHighImageUrl();
						break;
					}
				}
			}

			// 自定义Dialog
			View dialogView = getLayoutInflater().inflate(
					R.layout.dialog_forward, null);
			Button cancel = (Button) dialogView
					.findViewById(R.id.dialog_forward_cancel);
			Button confirm = (Button) dialogView
					.findViewById(R.id.dialog_forward_confirm);
			final ImageView avatarView = (ImageView) dialogView
					.findViewById(R.id.forward_avatar);
			TextView nameView = (TextView) dialogView
					.findViewById(R.id.forward_name);

			// 填充数据
			if (contactAccount.startsWith("g")) {
				List<Contact> memberContacts = currentGroup == null ? null
						: currentGroup.getUsers();
				if (CollectionUtil.isEmpty(memberContacts)) {
					avatarView.setImageResource(R.drawable.touxiang);
				} else {
					final List<String> avatars = new ArrayList<String>();
					final int size = memberContacts.size();
					if (size > 4) {
						for (int i = 0; i < 4; i++) {
							String attachmentUrl = memberContacts.get(i)
									.getHighImageUrl();
							avatars.add(attachmentUrl);
						}
					} else {
						for (int i = 0; i < size; i++) {
							avatars.add(memberContacts.get(i).getHighImageUrl());
						}
					}
					new AsyncTask<Void, Void, Bitmap>() {

						@Override
						protected Bitmap doInBackground(Void... params) {
							return buildAvatar(params);
						}

						@Override
						protected void onPostExecute(Bitmap avatar) {
							showAvatar(avatar);
						}

						protected Bitmap buildAvatar(Void... params) {
							return AvatarUtils.combineAvatars(avatars);
						}

						protected void showAvatar(Bitmap avatar) {
							if (avatar != null) {
								avatarView.setImageBitmap(avatar);
							} else {
								avatarView.setImageResource(R.drawable.touxiang);
							}
						}
					}.execute();
				}
			} else {
				// A contact without an avatar URL keeps whatever image the dialog layout supplies.
				if (!StringUtils.isBlank(contactAvatar)) {
					GlideImageLoader2.load(mActivity, avatarView, contactAvatar);
				}
			}
			nameView.setText(contactName);

			// 显示Dialog
			final Dialog dialog = new Dialog(MsgForwardActivity.this,
					R.style.modify_group_dialog);
			// Only the two buttons close the dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(dialogView);
			dialog.show();
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			final Bundle bundle = b;
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 关闭聊天界面
					AppUtil.getAppManager().finishActivity(ChatActivity.class);
					// 跳转新的聊天界面， 并且取消当前转发界面
					UiHelper.startActivityWithBundle(MsgForwardActivity.this,
							ChatActivity.class, bundle);
					// This screen closes one second after the new chat is started, not at once.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							MsgForwardActivity.this.finish();
						}
					}, 1000);
					dialog.dismiss();
				}
			});
		}

	};

	/**
	 * Calls 0 and 1 return the server's raw JSON; calls 2 and 3 work on the local contact store
	 * and return the fixed "local_thread" string, which handleAction does not read for those
	 * calls.
	 */
	@Override
	public String run(int callType) {
		String result = null;
		ImGroupRequests client = ImGroupRequests.getInstance();
		switch (callType) {
		case 0:
			result = client.getGroupList("");
			break;
		case 1:
			// The timestamp is kept per user, under the cached user id followed by
			// "lastTimeStamp", and is empty before the first download.
			String lastTimeStamp = (String) PrefsUtil2.getValue(this, MyApplication.getInstance().getCachedUserId()+"lastTimeStamp", "");
			result = client.getUserList(0, 5000, lastTimeStamp);
			break;
		case 2:
			ContactDao dao = new ContactDao();
			contacts = dao.queryAllContacts(this);
			result = "local_thread";
			break;
		case 3:
			ContactDao dao1 = new ContactDao();
			dao1.saveContacts(this, contacts);
			result = "local_thread";
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void handleAction(Message msg) {
		String result = (String) msg.obj;
		switch (msg.what) {
		case 0:
			String data = null;
			try {
				// The groups sit under Data.IMGroupsInfo; a missing key, bad JSON or a null result
				// all end in the error toast and leave groups unchanged.
				JSONObject object = new JSONObject(result);
				data = object.getJSONObject("Data")
						.getJSONArray("IMGroupsInfo").toString();
			} catch (Exception e) {
				e.printStackTrace();
				showGroupLoadError();
				break;
			}
			groups = JsonUtil.parseList(data, ChatGroup.class);
			resolveGroupConversations();
			break;
		case 1:

			// Handles the server user list from call 1.
			ApiResponse responseResult = JsonUtil.parseObject(result, ApiResponse.class);
			if (responseResult.isSuccess()) {
				String avatar = null;
				String timeStamp = null;
				try {
					timeStamp = null;
					try {
						// TimeStamp is optional: when it is missing, timeStamp stays null and that
						// null is what gets stored below.
						long time = new JSONObject(result).getJSONObject("Data").getLong("TimeStamp");
						timeStamp = String.valueOf(time);
					} catch (Exception e) {
						
					}
					
					avatar = new JSONObject(result).getJSONObject("Data")
							.getJSONArray("UserInfo").toString();
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Without UserInfo the list falls back to the contacts stored locally.
					startThread(this, 2, false);
					break;
				}
				ContactDao dao = new ContactDao();
				contacts = dao.parseContacts(avatar);
				PrefsUtil2.putValue(this, MyApplication.getInstance().getCachedUserId()+"lastTimeStamp", timeStamp);
				// Stores the downloaded contacts locally through call 3.
				startThread(this, 3, false);
				Contact currentUser = null;
				// Drops the signed-in user's own entry so it is not offered as a forward target.
				for (Contact contact : contacts) {
					if (contact.getVoipAccount().equals(
							MyApplication.getInstance().getUserInfo().getVoipAccount())) {
						currentUser = contact;
						break;
					}
				}
				contacts.remove(currentUser);

				fillContactConversations();
			} else {
				UiHelper.showToast(this, responseResult.getMessage());
			}

			break;
		case 2:
			// contacts was filled by run; the names are written now only if the conversations are
			// already loaded, and otherwise showConversations does it.
			if (!CollectionUtil.isEmpty(conversations)) {
				fillContactConversations();
			}
			break;
		case 3:
			QixinLog.error("test", "保存联系人成功");
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forward_finish_btn:
			terminate(v);
			break;
		case R.id.forward_new_chat:
			Bundle b = new Bundle();
			b.putString("forward_msg", forwardMessage);
			// The forwarded text goes along so a new chat can be created to receive it.
			UiHelper.startActivityWithBundle(this, CreateGroupActivity.class, b);
			break;
		default:
			break;
		}
	}

	private final class LoadConversationsTask extends
			AsyncTask<Void, Void, ArrayList<IMConversation>> {

		@Override
		protected ArrayList<IMConversation> doInBackground(Void... params) {
			return loadConversations(params);
		}

		@Override
		protected void onPostExecute(ArrayList<IMConversation> results) {
			showConversations(results);
		}

		/**
		 * The current user's conversations that hold messages, newest first, by their chat id; the
		 * names come from the groups and contacts once those are loaded.
		 */
		protected ArrayList<IMConversation> loadConversations(Void... params) {
			// Conversations without messages are left out; the sort below reads each one's last
			// message.
			List<EMConversation> recent = new ArrayList<EMConversation>();
			for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
				if (conversation.getAllMessages().size() > 0) {
					recent.add(conversation);
				}
			}
			Collections.sort(recent, new Comparator<EMConversation>() {
				@Override
				public int compare(EMConversation c1, EMConversation c2) {
					// Descending by last message time: last messages at times 200 and 100 put the
					// 200 one first.
					return Long.compare(c2.getLastMessage().getMsgTime(), c1.getLastMessage().getMsgTime());
				}
			});
			ArrayList<IMConversation> results = new ArrayList<IMConversation>();
			for (EMConversation conversation : recent) {
				IMConversation item = new IMConversation();
				item.setContact(conversation.getUserName());
				// Type 0 marks a group chat and 1 a single chat.
				item.setType(conversation.getIsGroup() ? 0 : 1);
				results.add(item);
			}
			return results;
		}

		protected void showConversations(ArrayList<IMConversation> results) {
			super.onPostExecute(results);
			if (results != null && !results.isEmpty()) {
				conversations = results;
				
				// If both lookup lists arrived before the conversations, the list is shown at
				// once.
				if (!CollectionUtil.isEmpty(groups)
						&& !CollectionUtil.isEmpty(contacts)) {
					UiHelper.dismissDialog();
					adapter = new ForwardAdapter(MsgForwardActivity.this,
							conversations);
					forwardListView.setAdapter(adapter);
				}
				boolean reloadGroup = resolveGroupConversations();
				boolean reloadContact = fillContactConversations();
				// A reload is forced when a group row exists but groups is still empty, or a
				// single-chat row exists but contacts is still empty.
				for (IMConversation conversation : results) {
					reloadGroup = (conversation.getContact()
							.startsWith("g") && CollectionUtil.isEmpty(groups)) ? true
							: reloadGroup;
					reloadContact = (!conversation.getContact()
							.startsWith("g") && CollectionUtil.isEmpty(contacts)) ? true
							: reloadContact;
				}
				if (reloadGroup || reloadContact) {
					// Re-runs the server group load and the local contact load; their handlers
					// fill the names again.
					startThread(MsgForwardActivity.this, 0,false);
					startThread(MsgForwardActivity.this, 2,false);
				}
			}
		}
	}

	/**
	 * Fills each group row from the ChatGroup with the same bind id and returns true when some
	 * group row found no match. A miss is flagged when the search reaches the last group without a
	 * hit: with groups A and B, a row for C fails on A, then on B, which is last, so the result is
	 * true.
	 */
	private boolean resolveGroupConversations() {
		boolean reloadNeeded = false;
		if (!CollectionUtil.isEmpty(groups)
				&& !CollectionUtil.isEmpty(conversations)) {
			boolean needProcess = false;
			for (IMConversation conversation : conversations) {
				if (conversation.getContact().startsWith("g")) {
					needProcess = true;
					break;
				}
			}
			if (!needProcess) {
				return reloadNeeded;
			}
			for (IMConversation conversation : conversations) {
				String contact = conversation.getContact();
				if (StringUtils.isBlank(contact) || !contact.startsWith("g")) {
					continue;
				}
				for (ChatGroup gp : groups) {
					String bindGroupId = gp.getBindGroupID();
					if (!StringUtils.isBlank(bindGroupId)
							&& contact.equals(bindGroupId)) {
						StringBuffer namesStr = new StringBuffer();
						String groupName = gp.getGroupName();
						Log.e("test", "groupName--->" + groupName);
						// A group still under the default name is titled with its members' names
						// joined by "、", so members a and b give "a、b"; with no members the
						// default name stays.
						if (groupName.equals("新建群组")) {
							List<Contact> users = gp.getUsers();
							for (Contact c : users) {
								namesStr.append(c.getUser_name() + "、");
							}
							conversation.setName(namesStr.length() > 0 ? namesStr.deleteCharAt(
									namesStr.length() - 1).toString() : groupName);
						} else {
							conversation.setName(groupName);
						}
						// A member count that does not parse becomes 0.
						conversation.setUserCount(IntUtil.parseOrDefault(
								gp.getUserCount(), 0));
						conversation.setAvatar(gp.getLogoUrl());
						conversation.setUsers(gp.getUsers());
						break;
					} else {
						reloadNeeded = (groups.lastIndexOf(gp) == groups.size() - 1) ? true
								: reloadNeeded;
					}
				}
			}
		}
		// This needs only contacts, not groups, so a finished contact load is enough for the list
		// to be shown from here.
		if (!CollectionUtil.isEmpty(contacts)
				&& !CollectionUtil.isEmpty(conversations)) {
			UiHelper.dismissDialog();
			adapter = new ForwardAdapter(this, conversations);
			forwardListView.setAdapter(adapter);
		}
		return reloadNeeded;
	}

	private void showGroupLoadError() {
		UiHelper.showToastRes(this, R.string.obtain_group_msg_failed);
	}

	/**
	 * Fills each single-chat row with the name and avatar of the contact whose VoIP account equals
	 * the row's id, and returns true when some row's search reached the last contact without a
	 * match.
	 */
	private boolean fillContactConversations() {
		boolean reloadNeeded = false;
		if (!CollectionUtil.isEmpty(contacts)
				&& !CollectionUtil.isEmpty(conversations)) {
			boolean needProcess = false;
			for (IMConversation conversation : conversations) {
				if (!conversation.getContact().startsWith("g")) {
					needProcess = true;
					break;
				}
			}
			if (!needProcess) {
				return reloadNeeded;
			}
			for (IMConversation conversation : conversations) {
				String contact = conversation.getContact();
				if (StringUtils.isBlank(contact) || contact.startsWith("g")) {
					continue;
				}
				for (Contact cds : contacts) {
					String voipAccount = cds.getVoipAccount();
					if (!StringUtils.isBlank(voipAccount)
							&& !StringUtils.isBlank(contact)
							&& voipAccount.equals(contact)) {
						conversation.setName(cds.getUser_name());
						conversation.setAvatar(cds.getHighImageUrl());
						break;
					} else {
						reloadNeeded = (contacts.lastIndexOf(cds) == contacts
								.size() - 1) ? true : reloadNeeded;
					}
				}
			}
		}
		// Mirrors resolveGroupConversations: here the adapter is built as soon as groups are
		// loaded, whatever the state of contacts.
		if (!CollectionUtil.isEmpty(groups)
				&& !CollectionUtil.isEmpty(conversations)) {
			UiHelper.dismissDialog();
			adapter = new ForwardAdapter(this, conversations);
			forwardListView.setAdapter(adapter);
		}
		return reloadNeeded;
	}

}
