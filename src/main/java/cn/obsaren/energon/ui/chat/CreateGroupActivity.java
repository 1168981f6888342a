/*
 * Shows the user's contacts as a lettered list for picking people, then acts on the picks in one
 * of four ways. With one pick it opens a one-to-one chat, and with more it creates a group, adds
 * members, sends a join application, or creates and binds a group. Each `which` code passed to
 * `startThread` is handled in `run`, and `handleAction` switches on the same code to use the
 * string result. The contact list comes from the network (0), which then feeds the local store (5,
 * 4), or from the local store alone (4). `loadContacts` then prepares `contacts` and `letters` and
 * passes them to `handler`, which builds the adapter. The broadcast receiver keeps the confirm
 * button in step with the adapter's current selection.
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
import cn.obsaren.energon.adapter.ContactAdapter3;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.AvatarUtils;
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

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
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
import com.tencent.qcloud.suixinbo.utils.NetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群聊界面
 */
public class CreateGroupActivity extends SwipBaseActivity implements NetTask {

    @ViewInject(R.id.create_group_listview)
    private StickyListHeadersListView contactListView;           // 联系人列表
    @ViewInject(R.id.create_group_sidebar)
    private RightSideBar sideBar;                 // 右侧按字母快速搜索
    @ViewInject(R.id.create_group_confirm_btn)
    private Button confirmButton;                     // 确定按钮

    @ViewInject(R.id.create_group_notice)
    private TextView noticeView;                 // 群公告

    private List<Contact> contacts;                         // 联系人列表数据
    /**
     * Sorted, de-duplicated first letters built by loadContacts and handed to the side bar in
     * handler case 1.
     */
    private String[] letters;                       // 联系人列表首字母数组
    private ContactAdapter3 contactAdapter;             // 联系人列表适配器

    private boolean addMore;                        // 是否是添加更多好友
    private boolean groupOwner;                     // 是否是群管理
    private String chatGroupId;                     // 群组id
    private String relationId;                      // 关联id
    private String forwardMsg;                      // 转发消息
    private ChatGroup chatGroup;                    // 获取到的群组信息
    /**
     * Members already in the group, taken from the "users" extra and passed to the adapter
     * together with the contacts.
     */
    private List<GroupUser> groupUsers;             // 原有的群成员列表
    private String notice;                          // 群公告
    private boolean selfIncluded;                   // 联系人列表是否包含自己
    /**
     * When invokeType equals createInvokeType, confirm runs task 6 (create and bind) and skips
     * every other branch.
     */
    private int defaultInvokeType = 0;              // 默认调用类型
    private int createInvokeType = 1;               // 新建调用类型
    private int invokeType = defaultInvokeType;     // 调用类型

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void initData() {
        // Until the first selection broadcast arrives, the button shows a count of zero.
        confirmButton.setText(getString(R.string.create_group_num, 0));
        // Every extra is optional, so any field whose key is missing keeps its default (null,
        // false, or defaultInvokeType).
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("relationId")) {
                    relationId = bundle.getString("relationId");
                }
                if (bundle.containsKey("notice")) {
                    notice = bundle.getString("notice");
                }
                if (bundle.containsKey("invokeIFSType")) {
                    invokeType = bundle.getInt("invokeIFSType", defaultInvokeType);
                }
                if (bundle.containsKey("isAddMore")) {
                    addMore = bundle.getBoolean("isAddMore");
                }
                if (bundle.containsKey("isGroupOwner")) {
                    groupOwner = bundle.getBoolean("isGroupOwner");
                }
                if (bundle.containsKey("chatGroupID")) {
                    chatGroupId = bundle.getString("chatGroupID");
                    try {
                        // A failed cast is swallowed, which leaves chatGroup null; handleAction
                        // case 1 later replaces it with the server's group anyway.
                        chatGroup = (ChatGroup) bundle.getSerializable("chatGroup");
                    } catch (Exception e) {
                    }
                }
                if (bundle.containsKey("users")) {
                    // The "users" extra must hold a GroupUsers object; its list becomes the
                    // existing-member list given to ContactAdapter3.
                    GroupUsers data = (GroupUsers) bundle.getSerializable("users");
                    groupUsers = data.getUsers();
                }
                if (bundle.containsKey("forward_msg")) {
                    forwardMsg = bundle.getString("forward_msg");
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        contactListView.setDividerHeight(0);
        // Software rendering is forced only on API levels above 11, which is where the layer-type
        // call is used.
        if (Build.VERSION.SDK_INT > 11) {
            contactListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 注册广播
        IntentFilter filter = new IntentFilter("com.talvevo.qixin.create_group");
        // The receiver is registered here and unregistered in onDestroy; the two calls must stay
        // paired, or unregisterReceiver will fail.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);

        // A null adapter makes the receiver ignore later broadcasts, because it checks
        // contactAdapter before touching the button.
        contactAdapter = null;
        if (contactListView != null) {
            final int childCount = contactListView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = contactListView.getChildAt(i);
                if (v != null) {
                }
            }
            // Once this is null, handler case 1 breaks early, so a contact load that finishes
            // after destruction builds no adapter.
            contactListView = null;
        }
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();

        if (!StringUtils.isBlank(notice)) {
            noticeView.setText(notice);
        }

        // With a network, task 0 fetches users and later falls through to the local query; without
        // one, task 4 reads the local store directly.
        if (NetUtils.isNetworkAvailable(this)) { // 查询联系人列表
            startThread(this, 0);
        } else {
            startThread(this, 4);
        }
    }

    @OnClick(R.id.titlebar_back_btn)
    public void finish(View v) {
        terminate(v);
    }

    @OnClick(R.id.create_group_confirm_btn)
    public void confirm(View view) {
        // 显示加载对话框
        UiHelper.showCancelableDialog(this, null, getString(R.string.committing));
        // The create-and-bind mode takes priority over the addMore and single-contact rules below.
        if (invokeType == createInvokeType) {
            startThread(this, 6, false);
        } else {
            if (addMore) {
                // An owner adds members directly (task 2), while an ordinary member can only apply
                // (task 3), and only the first pick is sent.
                if (groupOwner) {// 管理员直接添加群成员
                    startThread(this, 2, false);
                } else {// 普通成员发送群加入申请
                    startThread(this, 3, false);
                }
            } else {
                SparseArray<Contact> selectedContacts = contactAdapter.getSelectedContacts();
                final String userId;
                // For example, one selected contact opens a direct chat at once, while two or more
                // go to task 1 to create a group.
                if (selectedContacts.size() == 1) { // 如果只选择了一个联系人，直接去往聊天界面
                    Contact chatter = selectedContacts.valueAt(0);
                    userId = chatter.getVoipAccount();
                    Bundle bundle = new Bundle();
                    // For a one-to-one chat the "groupId" extra carries the contact's voip
                    // account, not a group id.
                    bundle.putString("groupId", userId);
                    bundle.putSerializable("chatter", chatter);
                    if (!StringUtils.isBlank(forwardMsg)) {
                        bundle.putString("forward_msg", forwardMsg);
                    }
                    bundle.putInt("chatType", 1);
                    bundle.putString("userId", chatter.getUser_id().toLowerCase());// 设置聊天对象的用户id
                    QixinLog.error("test", "forward_msg--->" + forwardMsg);
                    // Any existing chat and forward screens are closed first, so the new
                    // ChatActivity is not stacked on top of older ones.
                    AppUtil.getAppManager().finishActivity(ChatActivity.class);
                    AppUtil.getAppManager().finishActivity(MsgForwardActivity.class);
                    UiHelper.startActivityWithBundle(this, ChatActivity.class, bundle);
                    // 延迟关闭当前页面
                    Handler handler = new Handler();
                    // The current screen closes one second after the chat is started, not
                    // immediately.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 1000);
                } else { // 选择超过1个联系人创建群
                    startThread(this, 1, false);
                }
            }
        }
    }

    // 接收联系人选择变化的广播接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // Fired for each selection change. For example, three picks set the label count to 3 and
        // enable the button, while zero picks switch it to the disabled background and turn it
        // off.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果是选择联系人，进行设置
            if ("com.talvevo.qixin.create_group".equals(intent.getAction()) && contactAdapter != null) {
                SparseArray<Contact> selectedContacts = contactAdapter.getSelectedContacts();
                // 设置确定按钮状态
                confirmButton.setText(getString(R.string.create_group_num, selectedContacts.size()));
                if (selectedContacts.size() > 0) {
                    confirmButton.setBackgroundResource(R.drawable.create_group_confirm_selector);
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.shape_create_group_disable);
                    confirmButton.setEnabled(false);
                }
            }
        }
    };

    /**
     * 联系人列表展示处理类
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 1 arrives from loadContacts with data ready, case 2 arrives from case 1's
            // worker thread with the letter index, and case 3 arrives from handleAction case 1
            // after the group is saved.
            switch (msg.what) {
                case 1:
                    if (contactListView == null) {
                        break;
                    }
                    sideBar.setLetters(letters);
                    contactAdapter = new ContactAdapter3(CreateGroupActivity.this, contacts, groupUsers);
                    contactListView.setAdapter(contactAdapter);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            /*
                             * 通过新建线程来加载首字母与其在联系人列表中首次出现位置的对应表
                             */
                            HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();
                            List<String> firstLetters = contactAdapter.getFirstLetters();
                            // Only the first position of each letter is kept. For example, first
                            // letters ["A","A","B"] give A→0 and B→2, which are the rows the side
                            // bar scrolls to.
                            for (int i = 0; i < firstLetters.size(); i++) {
                                if (!letterIndex.containsKey(firstLetters.get(i))) {
                                    letterIndex.put(firstLetters.get(i), i);
                                }
                            }
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = letterIndex;
                            handler.sendMessage(msg);
                        }
                    }).start();
                    break;
                case 2:
                    // The side bar only responds to touches after this listener is installed,
                    // which is later than the letters shown in case 1.
                    sideBar.setOnLetterTouchListener(new LetterSelectListener((HashMap<String, Integer>) msg.obj));
                    break;
                case 3:// 创建群成功并转接到聊天界面
                    Bundle bundle = new Bundle();
                    // chatGroup was filled from the server response in handleAction case 1 before
                    // this message was sent.
                    bundle.putString("groupId", chatGroup.getBindGroupID());
                    if (!StringUtils.isBlank(forwardMsg)) {
                        bundle.putString("forward_msg", forwardMsg);
                    }
                    bundle.putSerializable("group", chatGroup);
                    AppUtil.getAppManager().finishActivity(ChatActivity.class);
                    AppUtil.getAppManager().finishActivity(MsgForwardActivity.class);
                    UiHelper.startActivityWithBundle(CreateGroupActivity.this,
                            ChatActivity.class, bundle);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public String run(int which) {
        String result = null;
        ImGroupRequests requests = ImGroupRequests.getInstance();
        long strat = System.currentTimeMillis();
        switch (which) {
            case 0://下载联系人列表
                // The key combines the cached user id with "lastTimeStamp", so each account keeps
                // its own stored value; the default is an empty string.
                String lastTime = (String) PrefsUtil2.getValue(this, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", "");
                // Sends the TimeStamp that handleAction case 0 saved from the previous successful
                // response.
                result = requests.getUserList(0, 5000, lastTime);
                QixinLog.error("test", "请求网络数据花费时间" + (System.currentTimeMillis() - strat) + "毫秒");
                break;
            case 1:// 创建新的群
                String name = "新建群组";
                List<String> membersOnGroup = new ArrayList<String>();
                SparseArray<Contact> selectedContacts = contactAdapter.getSelectedContacts();
                for (int i = 0; i < selectedContacts.size(); i++) {
                    Contact c = selectedContacts.valueAt(i);
                    // Members are the selected contacts' user ids, plus the current user appended
                    // last. For example, two picks send three ids.
                    membersOnGroup.add(c.getUser_id());
                }
                membersOnGroup.add(MyApplication.getInstance().getUserInfo().getUserID());
                result = requests.createGroup(name, membersOnGroup);
                break;
            case 2:// 群主直接添加一个或者多个成员
                List<String> listAddGroupUser = new ArrayList<String>();
                SparseArray<Contact> addContacts = contactAdapter.getSelectedContacts();
                for (int i = 0; i < addContacts.size(); i++) {
                    Contact c = addContacts.valueAt(i);
                    listAddGroupUser.add(c.getUser_id());
                }
                // The current user's id is appended here too, so the request lists the caller with
                // the new members.
                listAddGroupUser.add(MyApplication.getInstance().getUserInfo().getUserID());
                result = requests.addGroupUsers(chatGroupId, listAddGroupUser);
                break;
            case 3:// 发送群组添加申请，只支持添加一个成员
                List<String> listApplyJoinGroup = new ArrayList<String>();
                SparseArray<Contact> applyJoinContacts = contactAdapter.getSelectedContacts();
                for (int i = 0; i < applyJoinContacts.size(); i++) {
                    Contact c = applyJoinContacts.valueAt(i);
                    listApplyJoinGroup.add(c.getUser_id());
                }
                List<String> applyGroup = new ArrayList<String>();
                // Only the first collected id goes into the application, so any further selections
                // are dropped.
                applyGroup.add(listApplyJoinGroup.get(0));
                result = requests.applyJoinGroup(chatGroupId, applyGroup);
                break;
            case 4:
                contacts = new ContactDao().queryAllContacts(this);
                // This marker tells handleAction to skip ApiResponse parsing for local-store
                // tasks.
                result = "local_thread";
                QixinLog.error("test", "查询本地数据库花费时间" + (System.currentTimeMillis() - strat) + "毫秒");
                break;
            case 5:
                ContactDao contactDao = new ContactDao();
                contactDao.saveContacts(this, contacts);
                result = "local_thread";
                QixinLog.error("test", "存储联系人花费时间" + (System.currentTimeMillis() - strat) + "毫秒");
                break;
            case 6:// 创建群并绑定
                List<String> memberUserIds = new ArrayList<String>();
                SparseArray<Contact> selected = contactAdapter.getSelectedContacts();
                for (int i = 0; i < selected.size(); i++) {
                    Contact c = selected.valueAt(i);
                    memberUserIds.add(c.getUser_id());
                }
                memberUserIds.add(MyApplication.getInstance().getUserInfo().getUserID());
                // The notice text is passed as the first argument, and handleAction case 6 returns
                // the same text as "name".
                result = requests.createAndBindGroup(notice, memberUserIds, relationId);
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * @param content    群聊请求提示
     * @param to_groupId 群聊ID
     */
    private void sendGroupNotice(String content, String to_groupId) {
        try {
            if (content.length() > 0) {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                // 设置群聊提示
                message.setAttribute("IsNotificationMessage", true);
                message.setChatType(EMMessage.ChatType.GroupChat);
                TextMessageBody txtBody = new TextMessageBody(content);
                // 设置消息body
                message.addBody(txtBody);
                // 设置接收人
                message.setReceipt(to_groupId);
                // 把消息加入到此会话对象中
                EMChatManager.getInstance().getConversation(to_groupId).addMessage(message);
                // 发送消息

                EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // 发送群聊提示成功
                    }

                    @Override
                    public void onError(int i, String s) {
                        // 发送群聊提示失败
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void handleAction(Message msg) {
        // The loading dialog is dismissed for every result, before the result is checked.
        String rs = (String) msg.obj;
        UiHelper.dismissDialog();
        // Server replies are checked for success first; on failure the server message is shown as
        // a toast, and no per-task handling runs.
        if (!rs.equals("local_thread")) {
            ApiResponse response = JsonUtil.fromJson(rs, ApiResponse.class);
            if (!response.isSuccess()) {
                UiHelper.showToast(this, response.getMessage());
                return;
            }
        }
        long strat = System.currentTimeMillis();
        switch (msg.what) {
            case 0:
                String content = null;
                try {
                    // The inner try saves Data.TimeStamp for the next incremental request; if that
                    // fails, the old stamp stays and parsing goes on.
                    try {
                        JSONObject obj = new JSONObject(rs);
                        JSONObject data = obj.getJSONObject("Data");
                        long getTimeStamp = data.getLong("TimeStamp");
                        content = String.valueOf(getTimeStamp);

                        PrefsUtil2.putValue(this, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", content);
                    } catch (Exception e) {
                    }
                    // From here rs holds only the Data.UserInfo array; if that structure is
                    // missing, the code falls back to the local store (task 4).
                    rs = new JSONObject(rs).getJSONObject("Data").getJSONArray("UserInfo").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    startThread(this, 4);
                    break;
                }
                if(StringUtils.isBlank(rs)){
                    UiHelper.showToastRes(this, R.string.fail_to_get_users);
                    break;
                }
                contacts = new ContactDao().parseContacts(rs);
                // Parsed contacts are saved (task 5) only when some exist, but the local query
                // (task 4) always runs afterwards.
                if (!CollectionUtil.isEmpty(contacts)) {
                    startThread(this, 5, false);
                }
                startThread(this, 4);
                break;
            case 1:
                try {
                    JSONObject obj2 = new JSONObject(rs);
                    // The group object sits under Data.IMGroupInfo; if extraction fails, the whole
                    // reply is parsed as a ChatGroup.
                    JSONObject groupInfo = obj2.getJSONObject("Data").getJSONObject("IMGroupInfo");
                    rs = groupInfo.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chatGroup = JsonUtil.fromJson(rs, ChatGroup.class);
                // The owner is taken from the creator field of the response.
                chatGroup.setGroupOwner(chatGroup.getCreateBy());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Avatar, local save, notice and navigation all happen only when the group
                        // has members; with no members, message 3 is never sent and the screen
                        // stays open.
                        if (chatGroup != null && !CollectionUtil.isEmpty(chatGroup.getMembers())) {
                            String avatarUrl = AvatarUtils.createGroupAvatar(chatGroup);
                            chatGroup.setLogoUrl(avatarUrl);
                            EnergonDao.getInstance().saveChatGroup(chatGroup);
                            //发送自定义开始创建群聊消息
                              StringBuilder sb = new StringBuilder();
                              String  createrName = MyApplication.getInstance().getUserInfo().getUserName();
                              for (GroupMember user : chatGroup.getMembers()) {
                              if (!user.MemberName.equals(createrName))
                              sb.append(user.MemberName + ",");
                            }
                                // Names exclude the creator and are joined with commas, and the
                                // last comma is cut off. For example, members A and B give "A,B,"
                                // and are cut at index 3 to "A,B". With no other members,
                                // lastIndexOf is -1, so the Math.max clamp gives an empty list
                                // instead of an exception.
                                sendGroupNotice(String.format("%s邀请%s",createrName,sb.toString().substring(0,Math.max(0, sb.lastIndexOf(",")))),chatGroup.getBindGroupID());
                            handler.sendEmptyMessage(3);
                        }
                    }
                }).start();
                break;
            case 2:
            case 3:
                try {
                    SparseArray<Contact> sparse = contactAdapter.getSelectedContacts();
                    StringBuilder names = new StringBuilder();
                    for (int i = 0; i < sparse.size(); i++) {
                        if (i < sparse.size() - 1) {
                            names.append(sparse.valueAt(i).getUser_name() + "、");
                        } else {
                            names.append(sparse.valueAt(i).getUser_name());
                        }
                    }
                    // Other screens learn of the membership change through this broadcast.
                    sendGroupChangeBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Kept in finally so the screen closes even if building names or broadcasting
                    // throws.
                    finish();
                }
                break;
            case 4:
                // With no contacts, loadContacts is skipped, so no adapter is ever built and the
                // list stays empty.
                if (!CollectionUtil.isEmpty(contacts)) {
                    loadContacts();
                }
                break;
            case 5:
                QixinLog.error("test", "保存联系人成功");
                break;
            case 6:// 创建并绑定群成功
                try {
                    // The new group's id is read from Data.GroupID and returned to the caller as a
                    // RESULT_OK result with the extras "id" and "name".
                    String groupID = new JSONObject(rs).getJSONObject("Data").getString("GroupID");
                    Intent intent = new Intent();
                    intent.putExtra("name", notice);
                    intent.putExtra("id", groupID);
                    setResult(RESULT_OK, intent);
                    UiHelper.showToast(this, "创建成功");
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prepares contacts and letters on a worker thread, then passes them to the main thread
     * through handler message 1, which builds the adapter.
     */
    private void loadContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {// 新建线程加载联系人列表
                try {
                    // selfIncluded is false by default, so the logged-in user's own entry is
                    // removed by matching voip accounts.
                    if (!selfIncluded) {
                        // 移除当前登录用户
                        Contact contact = null;
                        for (Contact c : contacts) {
                            if (c.getVoipAccount().equals(MyApplication.getInstance().getUserInfo().getVoipAccount())) {
                                contact = c;
                                break;
                            }
                        }
                        contacts.remove(contact);
                    }
                    // Sorting first matters: handler case 1's letter index records the first row
                    // of each letter, which is only the start of a section in sorted order.
                    Collections.sort(contacts, new ContactSortComparator());
                    // A HashSet gives each first letter once, and Arrays.sort then orders them.
                    // For example, {"B","A","#"} becomes ["#","A","B"].
                    Set<String> set = new HashSet<String>();
                    for (Contact cont : contacts) {
                        set.add(cont.getFirstLetter());
                    }
                    List<String> temp = new ArrayList<String>();
                    Iterator<String> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        temp.add(iterator.next());
                    }
                    letters = new String[set.size()];
                    for (int i = 0; i < letters.length; i++) {
                        letters[i] = temp.get(i);
                    }
                    Arrays.sort(letters);
                } catch (Exception e) {
                    // Any failure ends the load silently, without the broadcast or message 1, so
                    // the list is never shown.
                    return;
                }

                // Broadcast before the adapter is built so that listeners of
                // "com.talvevo.qixin.multi_select_owner" hear of the load.
                sendBroadcast(new Intent("com.talvevo.qixin.multi_select_owner"));
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 发送群信息更新消息
    private void sendGroupChangeBroadcast() {
        sendBroadcast(new Intent("GroupChange"));
    }

    /**
     * 侧边栏字母触摸事件监听类
     */
    private final class LetterSelectListener implements RightSideBar.OnLetterTouchListener {
        /**
         * Maps each letter to the first list row that uses it, as computed in handler case 1.
         */
        private HashMap<String, Integer> letterPositions;

        public LetterSelectListener(HashMap<String, Integer> letterPositions) {
            this.letterPositions = letterPositions;
        }

        @Override
        public void onLetterTouch(String s, int position) {
            QixinLog.error("test", "group letter:" + s);
            QixinLog.error("test", "group position:" + position);
            // 移动列表
            if (letterPositions.get(s) != null) {
                contactListView.setSelection(letterPositions.get(s));
            }
        }

        @Override
        public void onTouchUp() {
        }
    }
}
