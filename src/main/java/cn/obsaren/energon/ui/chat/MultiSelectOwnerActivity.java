/*
 * Lets the user pick several contacts from a sticky-header list with an alphabet side bar, and
 * returns the picks as a result intent. afterViewInit picks the source: task 4 of the NetTask flow
 * reads every local contact (TYPE_ALL), or a worker thread collects one group's members
 * (TYPE_LIST). Both paths end in loadLetters, which sorts the contacts and builds the side-bar
 * letters. It then posts handler message 1, which creates the adapter and indexes letter
 * positions. A broadcast on the multi_select_owner action updates the confirm button from the
 * adapter's selection. The run/handleAction pair also carries network tasks for fetching users,
 * creating a group, adding members and applying to join.
 */
package cn.obsaren.energon.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obsaren.core.util.AppUtil;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ContactSelectAdapter;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.ContactSortComparator;
import cn.obsaren.energon.model.GroupMember;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.QixinLog;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.addressbook.RightSideBar;
import com.talvevo.lib.widget.addressbook.StickyListHeadersListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectOwnerActivity extends SwipBaseActivity implements NetTask {

	@ViewInject(R.id.create_group_listview)
	private StickyListHeadersListView listView;

	@ViewInject(R.id.create_group_confirm_btn)
	private Button confirmButton;

	@ViewInject(R.id.create_group_notice)
	private TextView noticeView;

	@ViewInject(R.id.create_group_sidebar)
	private RightSideBar sideBar;

	private ContactSelectAdapter adapter;
	private List<Contact> contacts;

	private ChatGroup chatGroup;
	private boolean addMore;
	private boolean groupOwner;
	private String chatGroupId;
	private List<GroupUser> groupUsers;
	private String[] letters;
	private boolean containsUser;
	private String forwardMessage;
	private String title;
	private boolean allowEmptyResult;
	private String groupId;
	/**
	 * Holds a ShowType ordinal, not the enum, because it arrives as an int extra; it defaults to
	 * TYPE_ALL.
	 */
	private int showType=ShowType.TYPE_ALL.ordinal();

	/**
	 * 显示类型
	 */
	public enum ShowType{
		/**
		 * Every contact from the local database is listed.
		 */
		TYPE_ALL,
		TYPE_LIST
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_group;
	}

	@Override
	protected boolean isNotCheckNetwork() {
		return true;
	}

	@Override
	protected void initData() {
		// The button starts at a count of zero through the create_group_num format string, before
		// any selection exists.
		confirmButton.setText(getString(R.string.create_group_num, 0));
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey("title")) {
					title = bundle.getString("title");
				}
				if (bundle.containsKey("isAddMore")) {
					addMore = bundle.getBoolean("isAddMore");
				}
				if (bundle.containsKey("isGroupOwner")) {
					groupOwner = bundle.getBoolean("isGroupOwner");
				}
				if (bundle.containsKey("chatGroupID")) {
					chatGroupId = bundle.getString("chatGroupID");
				}
				if (bundle.containsKey("users")) {
					// The unwrapped list is later handed to the ContactSelectAdapter together with
					// the contacts.
					GroupUsers groupUsersBean = (GroupUsers) bundle.getSerializable("users");
					groupUsers = groupUsersBean.getUsers();
				}
				if(bundle.containsKey("forward_msg")){
					forwardMessage=bundle.getString("forward_msg");
				}
				if(bundle.containsKey("isContainsUser")){
					containsUser=bundle.getBoolean("isContainsUser",false);
				}
				if(bundle.containsKey("allowEmptyResult")){
					allowEmptyResult=bundle.getBoolean("allowEmptyResult",false);
				}
				if(bundle.containsKey("showType")){
					showType=bundle.getInt("showType",ShowType.TYPE_ALL.ordinal());
					// groupId is read only when a showType extra is present, so a TYPE_ALL caller
					// need not send it.
					groupId= bundle.getString("groupId");
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		listView.setDividerHeight(0);
		if (Build.VERSION.SDK_INT > 11) {
			// Drawing is forced into a software layer on SDK levels above 11.
			listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (!StringUtils.isBlank(title)) {
			noticeView.setText(title);
		}
		IntentFilter filter = new IntentFilter("com.talvevo.qixin.multi_select_owner");
		// Registered here and unregistered in onDestroy; loadLetters sends this same action once
		// the contacts are ready.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		adapter = null;
		if (listView != null) {
			int count = listView.getChildCount();
			for (int index = 0; index < count; ++index) {
				View child = listView.getChildAt(index);
				if (child == null)
					continue;
			}
			listView = null;
		}
	}

	@Override
	protected void afterViewInit() {
		super.afterViewInit();
		// The two ordinals choose between the local-database task and the group-member thread; any
		// other value loads nothing.
		if(showType==ShowType.TYPE_ALL.ordinal()){
			// 4: 查询本地数据库
			startThread(this, 4);
		}else if(showType==ShowType.TYPE_LIST.ordinal()){
			loadGroupContacts();
		}
	}

	/**
	 * 加载所属群组成员
	 */
	private void loadGroupContacts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If the group or its member list is missing, contacts is left empty.
				ChatGroup group= EnergonDao.getInstance().findChatGroupByBindId(groupId);
				// contacts is replaced on this worker thread, so the list that is later sorted and
				// shown is always the one built here.
				contacts=new ArrayList<>();
				if(group!=null&&group.getMembers()!=null){
					for(GroupMember member:group.getMembers()){
						Contact contact=ContactDao.findContact(member.MemberId);
						if(contact!=null){
							contacts.add(contact);
						}
					}
				}

				Message msg = new Message();
				// Message 3 makes the handler call loadLetters on the main thread.
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored while the adapter is still null, that is, before handler
			// message 1 has built it.
			if ("com.talvevo.qixin.multi_select_owner".equals(intent.getAction()) && adapter != null) {
				SparseArray<Contact> contactMap = adapter.getSelectedContacts();
				confirmButton.setText(getString(R.string.create_group_num, contactMap.size()));
				// The button is enabled when at least one contact is selected, or when
				// allowEmptyResult permits none; for example, zero selected with allowEmptyResult
				// false leaves it disabled with the grey shape.
				if (contactMap.size() > 0) {
					confirmButton.setBackgroundResource(R.drawable.create_group_confirm_selector);
					confirmButton.setEnabled(true);
				} else {
					if(allowEmptyResult){
						confirmButton.setBackgroundResource(R.drawable.create_group_confirm_selector);
						confirmButton.setEnabled(true);
					}else{
						confirmButton.setBackgroundResource(R.drawable.shape_create_group_disable);
						confirmButton.setEnabled(false);
					}
				}
			}
		}
	};

	@OnClick(R.id.top_bar_back_layout)
	public void finish(View view) {
		terminate(view);
	}

	@OnClick(R.id.create_group_confirm_btn)
	public void confirm(View view) {
		//返回选中的联系人
		SparseArray<Contact> contactMap = adapter.getSelectedContacts();
		Intent intent=new Intent();
		ArrayList<Contact> contactList=new ArrayList<>();
		ArrayList<String> userIds=new ArrayList<String>();
		ArrayList<String> userNames=new ArrayList<String>();
		for (int i = 0; i < contactMap.size(); i++) {
			Contact contact = contactMap.valueAt(i);
			// Null entries are skipped for all three lists at once, so ids, names and contacts
			// stay aligned index by index.
			if (contact != null) {
				userIds.add(contact.getUser_id());
				userNames.add(contact.getUser_name());
				contactList.add(contact);
			}
		}
		intent.putStringArrayListExtra("ids",userIds);
		intent.putStringArrayListExtra("names",userNames);
		intent.putExtra("contacts",contactList);
		// Example: a group whose five members were loaded, with all five selected, gives 5 == 5
		// and sets is@All; this applies only in TYPE_LIST.
		if(showType==ShowType.TYPE_LIST.ordinal()&&contacts.size()==userIds.size()){
			//全员@标志
			intent.putExtra("is@All",true);
		}
		setResult(RESULT_OK,intent);
		terminate(view);
	}

	@Override
	public String run(int taskID) {
		ImGroupRequests requests = ImGroupRequests.getInstance();
		List<String> ids = null;
		SparseArray<Contact> contactMap=null;
		long currentTime=System.currentTimeMillis();
		switch (taskID) {
		case 0: // 从网络加载联系人
			// The last sync timestamp is stored per cached user id, and an empty string is used
			// when none is saved yet; up to 5000 users are requested from offset 0.
			String lastTimeStamp = (String) PrefsUtil2.getValue(this,MyApplication.getInstance().getCachedUserId()+"lastTimeStamp","");
			String json = requests.getUserList(0, 5000,lastTimeStamp);
			QixinLog.error("test","请求网络数据花费时间"+(System.currentTimeMillis()-currentTime)+"毫秒");
			return json;
		case 1: // 新建群组
			List<String> userIds=new ArrayList<String>();
			SparseArray<Contact> contactSparseArray = adapter.getSelectedContacts();
			for (int i = 0; i < contactSparseArray.size(); i++) {
				Contact contact = contactSparseArray.valueAt(i);
				userIds.add(contact.getUser_id());
			}
			// The current user's own id is appended, so the request includes the creator alongside
			// the selected contacts.
			userIds.add(MyApplication.getInstance().getUserInfo().getUserID());
			return requests.createGroup("新建群组",userIds);
		case 2: // 添加群组成员
			userIds =new ArrayList<String>();
			contactSparseArray = adapter.getSelectedContacts();
			for (int i = 0; i < contactSparseArray.size(); i++) {
				Contact contact = contactSparseArray.valueAt(i);
				userIds.add(contact.getUser_id());
			}
			userIds.add(MyApplication.getInstance().getUserInfo().getUserID());
			return requests.addGroupUsers(chatGroupId, userIds);
		case 3: // 申请加入群组
			ids = new ArrayList<String>();
			contactMap = adapter.getSelectedContacts();
			for (int i = 0; i < contactMap.size(); i++) {
				Contact contact = contactMap.valueAt(i);
				ids.add(contact.getUser_id());
			}
			List<String> contactList=new ArrayList<>();
			// Only the first selected contact's id is sent, so this task expects at least one
			// selection.
			contactList.add(ids.get(0));
			return requests.applyJoinGroup(chatGroupId,contactList);
		case 4: // 查询本地数据库
			ContactDao dao=new ContactDao();
			// contacts is replaced with the full local list; handleAction case 4 then builds the
			// letters from it.
			contacts = dao.queryAllContacts(this);
			QixinLog.error("test","查询本地数据库花费时间"+(System.currentTimeMillis()-currentTime)+"毫秒");
			return "local_thread";
		case 5: // 存储联系人
			ContactDao contactDao=new ContactDao();
			// Saves whatever contacts holds at that moment, which is the list parsed in
			// handleAction case 0.
			contactDao.saveContacts(this,contacts);
			QixinLog.error("test","存储联系人花费时间"+(System.currentTimeMillis()-currentTime)+"毫秒");
			return "local_thread";
		default:
			break;
		}
		return null;
	}

	@Override
	public void handleAction(Message msg) {
		String json = (String) msg.obj;
		// Local results skip response parsing; a failed server response dismisses the dialog,
		// shows its message, and stops before the switch.
		if(!json.equals("local_thread")){
			ApiResponse response = JsonUtil.parseObject(json, ApiResponse.class);
			if (!response.isSuccess()) {
				UiHelper.dismissDialog();
				UiHelper.showToast(this, response.getMessage());
				return;
			}
		}
		long currentTime=System.currentTimeMillis();
		switch (msg.what) {
		case 0:
			try {
				try {
					// The server timestamp is saved for the next incremental fetch; a missing
					// TimeStamp is ignored so the user list can still be parsed.
					long timeStamp = new JSONObject(json).getJSONObject("Data").getLong("TimeStamp");
					PrefsUtil2.putValue(this,MyApplication.getInstance().getCachedUserId()+"lastTimeStamp",String.valueOf(timeStamp));
				}catch (Exception e){
					// 没有时间戳时忽略
				}
				// Only the UserInfo array is kept; if Data or the array is missing, the code falls
				// back to a local database read through task 4.
				String data = new JSONObject(json).getJSONObject("Data").getJSONArray("UserInfo").toString();
				json = data;
			} catch (JSONException e) {
				e.printStackTrace();
				startThread(this, 4);
				break;
			}
			if (StringUtils.isBlank(json)) {
				UiHelper.showToastRes(this, R.string.fail_to_get_users);
				break;
			}

			ContactDao contactDao = new ContactDao();
			contacts = contactDao.parseContacts(json);
			if(!CollectionUtil.isEmpty(contacts)){
				// The parsed list is saved through task 5 only when it is non-empty; task 4 then
				// reloads the list shown from the database.
				startThread(this,5,false);
			}
			startThread(this,4);
			break;
		case 1:
			try {
				JSONObject data = new JSONObject(json).getJSONObject("Data");
				json = data.getJSONObject("IMGroupInfo").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If Data or IMGroupInfo cannot be read, json is still the whole response and is
			// parsed as a ChatGroup as is.
			chatGroup = JsonUtil.parseObject(json, ChatGroup.class);
			Bundle bundle = new Bundle();
			bundle.putString("groupId", chatGroup.getBindGroupID());
			if(!StringUtils.isBlank(forwardMessage)){
				bundle.putString("forward_msg",forwardMessage);
			}
			bundle.putSerializable("group", chatGroup);
			// Any open chat and forward screens are closed first, so the new group's chat opens as
			// the only ChatActivity.
			AppUtil.getAppManager().finishActivity(ChatActivity.class);
			AppUtil.getAppManager().finishActivity(MsgForwardActivity.class);
			UiHelper.startActivityWithBundle(this, ChatActivity.class, bundle);
			finish();
			break;
		case 2:
			sendGroupChangeBroadcast();
			finish();
			break;
		case 3:
			sendGroupChangeBroadcast();
			finish();
			break;
		case 4:
			// An empty contact list leaves the list view and side bar unbuilt.
			if(!CollectionUtil.isEmpty(contacts)){
				loadLetters();
			}
			break;
		case 5:
			QixinLog.error("test","保存联系人成功");
			break;
		}
	}

	private void loadLetters(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Unless containsUser is set, the first contact whose id matches the current
					// user's, ignoring case, is removed; the loop breaks right away so the
					// iterator is not used after the removal.
					if (!containsUser) {
						for (Contact contact : contacts) {
							if (contact.getUser_id().equalsIgnoreCase(MyApplication.getInstance().getUserInfo().getUserID())) {
								contacts.remove(contact);
								break;
							}
						}
					}
					// Sorting must happen before the adapter and the letter-position index are
					// built, since both rely on list order.
					Collections.sort(contacts, new ContactSortComparator());

					// The set removes duplicate initials; for example, contacts with initials B,
					// A, B give the sorted side-bar array ["A","B"].
					Set<String> set=new HashSet<String>();
					for (Contact contact:contacts){
						set.add(contact.getFirstLetter());
					}
					List<String> list=new ArrayList<>();
					for(String str:set){
						list.add(str);
					}

					letters=new String[set.size()];
					for(int i = 0;i <letters.length;i++){
						letters[i]=list.get(i);
					}
					Arrays.sort(letters);
				}catch (Exception e){
					return;
				}
				sendBroadcast(new Intent("com.talvevo.qixin.multi_select_owner"));

				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 通知群组变更
	 */
	private void sendGroupChangeBroadcast() {
		sendBroadcast(new Intent("GroupChange"));
	}

	/**
	 * Message 1 builds the adapter and starts indexing, message 2 attaches the letter listener
	 * with the finished index, and message 3 runs loadLetters.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// listView is null after onDestroy, so a late message does nothing.
					if (listView == null) {
						break;
					}
					sideBar.setLetters(letters);
					adapter = new ContactSelectAdapter(MultiSelectOwnerActivity.this,contacts, groupUsers);
					listView.setAdapter(adapter);
					// A final local copy is captured for the worker thread, so it keeps using the
					// adapter that was current when message 1 ran.
					final ContactSelectAdapter selectAdapter = adapter;
					new Thread(new Runnable() {
						@Override
						public void run() {
							HashMap<String,Integer> position=new HashMap<>();
							List<String> letters=selectAdapter.getFirstLetters();
							for (int i=0;i<letters.size();i++){
								// Only the first index of each letter is kept; for example,
								// ["A","A","B"] maps A to 0 and B to 2.
								if(!position.containsKey(letters.get(i))){
									position.put(letters.get(i),i);
								}
							}
								Message msg = new Message();
								msg.what = 2;
								msg.obj=position;
								handler.sendMessage(msg);
						}
					}).start();
					break;
				case 2:
					sideBar.setOnLetterTouchListener(new LetterListener((HashMap<String,Integer>)msg.obj));
					break;
				case 3:
					loadLetters();
					break;
			}
		}
	};

	/**
	 * Jumps the list to the first row of the letter that was touched, using the index computed by
	 * the handler.
	 */
	private final class LetterListener implements RightSideBar.OnLetterTouchListener {
		private HashMap<String, Integer> letterPositions;

		public LetterListener(HashMap<String, Integer> letterPositions) {
			this.letterPositions = letterPositions;
		}

		@Override
		public void onTouchUp() {
		}

		@Override
		public void onLetterTouch(String letter, int position) {
			QixinLog.error("test", "group letter:" + letter);
			QixinLog.error("test", "group position:" + position);
			// A letter with no contacts has no entry and is ignored instead of moving the list.
			if (letterPositions.get(letter) != null) {
				listView.setSelection(letterPositions.get(letter));
			}
		}

	}
}
