/*
 * Drives the chat tab: it lists recent Easemob conversations matched against the server's group
 * list and the user's contact list, offers a search header that filters those two lists in memory,
 * and has a side drawer that filters group conversations by group type. Startup requests go
 * through startThread with a what code; run(what) does the network or database work and returns a
 * string, and handleAction receives a Message carrying the same what with that string in obj. The
 * group reply stores mGroupList and calls initConversation, whose IMMsgAsyncTask reads and sorts
 * local conversations and rebuilds mList for the adapter. Receivers and SDK listeners registered
 * in afterViewInit trigger further reloads, group refreshes and connection banners, and
 * onDestroyView removes them. mContactList, mGroupList, mList and historyType are shared by all
 * these paths, and run writes mContactList itself for the local load.
 */
package cn.obsaren.energon.ui.tab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ContactSearchAdapter;
import cn.obsaren.energon.adapter.GroupSearchAdapter;
import cn.obsaren.energon.adapter.ConversationAdapter;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.ui.addressbook.AddressBookActivity;
import cn.obsaren.energon.ui.base.BaseFragment;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.chat.CreateGroupActivity;
import cn.obsaren.energon.ui.chat.model.IMConversation;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.widget.chat.MyListView;
import cn.obsaren.energon.widget.easemobichat.domain.GroupApplyInfo;
import cn.obsaren.energon.widget.easemobichat.utils.ChatMessageUtil;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.IntUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.LogUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.mylistener.SimpleTextWatcher;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.qcloud.suixinbo.utils.NetUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天标签页：会话列表以及联系人、群组的搜索。 <br/>
 */
public class TabNewChatFragment extends BaseFragment implements OnClickListener, NetTask {
    public String TAG = "TabChatFragment";
    // ==========================变量================================
    @ViewInject(R.id.head_left_btn)
    private ImageView mContact;// 左边按钮，联系人
    @ViewInject(R.id.head_right_btn)
    private ImageView mAdd;// 右边按钮，添加
    @ViewInject(R.id.head_title)
    private TextView mTitle;// 标题
    /**
     * Created in initView and set to null in onDestroy; IMMsgAsyncTask checks for null before
     * filling it, so a late reload does nothing once the fragment is gone.
     */
    private ConversationAdapter mAdapter;// 会话的适配器
    private EditText mSearch;// 头部搜索联系人输入框
    private TextView mSearchNotice;// 搜索框旁边的提示
    private ImageView mSearchIcon;// 搜索框的放大镜
    private TextView mFilter;// 历史对话的筛选图标
    private ImageView mVoice;// 语音输入的搜索跳转
    @ViewInject(R.id.tv_connect_errormsg)
    private TextView mTvConnectErrorMsg;// 网络错误提示
    @ViewInject(R.id.rl_chat_neterror_item)
    private RelativeLayout mChatNetErrorItem;// 网络错误的布局
    @ViewInject(R.id.chat_empty_view)
    private TextView mEmptyView;// 历史对话为空时的提示布局
    @ViewInject(R.id.chat_listview)
    private ListView mListView;// 全部历史对话的列表
    @ViewInject(R.id.chat_overlay)
    private View mOverlayView;// 全屏的遮罩层
    @ViewInject(R.id.chat_search_result_layout)
    private View mSearchResult;// 搜索联系人的结果layout
    @ViewInject(R.id.chat_search_contact_listview)
    private MyListView mContactListView;// 联系人部分的列表
    @ViewInject(R.id.chat_search_contact_notice)
    private TextView mContactNotice;// 联系人部分的标题
    @ViewInject(R.id.chat_search_group_listview)
    private MyListView mGroupListView;// 群组部分的列表
    @ViewInject(R.id.chat_search_group_notice)
    private TextView mGroupNotice;// 群组部分的标题
    @ViewInject(R.id.chat_search_conversion_listview)
    private MyListView mConversionListView;// 历史对话部分的列表
    @ViewInject(R.id.chat_search_conversion_notice)
    private TextView mConversionNotice;// 历史对话部分的标题
    @ViewInject(R.id.chat_search_empty_view)
    private TextView mSearchEmptyView;// 搜索结果为空的提示标题
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout mDrawerLayout;
    @ViewInject(R.id.left_drawer)
    private View mLeftDrawer;
    @ViewInject(R.id.close_history_filter)
    private View mCloseDrawer;
    @ViewInject(R.id.product_history_filter)
    private TextView mProductFilter;
    @ViewInject(R.id.customer_history_filter)
    private TextView mCustomerFilter;
    @ViewInject(R.id.learn_history_filter)
    private TextView mLearnFilter;

    /**
     * Built lazily on the first tap of the + button and then reused, so its two menu items get
     * their click listeners only once.
     */
    private PopupWindow mAddWindow;// + 按钮的菜单

    private NewMessageBroadcastReceiver msgReceiver;
    private boolean hasAnyGroup = true;

    /**
     * Shared reference handed out by getInstance and passed by InternalReceiver as the NetTask for
     * the group detail request; onDestroy resets it to null, so the next getInstance call builds a
     * fresh fragment.
     */
    public static TabNewChatFragment instance;
    public static TabNewChatFragment getInstance() {
        if (instance == null) {
            instance = new TabNewChatFragment();
        }
        return instance;
    }

    /**
     * Filled either by parsing the network contact reply in handleAction or by reading the local
     * database in run; the search watcher, the item click handler and the group detail toast all
     * read it and tolerate it being null or empty.
     */
    private List<Contact> mContactList;// 联系人列表数据
    /**
     * Replaced as a whole each time the group list reply parses; conversations for groups missing
     * from it are left out of the list by IMMsgAsyncTask.
     */
    private List<ChatGroup> mGroupList;// 群组列表数据
    /**
     * Swapped for a new list by every IMMsgAsyncTask completion and handed to the adapter at the
     * same moment, so item positions (after removing the header offset) index straight into it.
     */
    private List<IMConversation> mList;// 全部的会话数据（包含所有一对一以及群聊）
    private List<IMConversation> mBackupList;// 备份上面的列表数据
    // ========================================子线程的what值========================================
    private static final int WHAT_QUERY_GROUPS = 0;// 获取组列表的what值
    /**
     * These codes are passed to startThread and switched on in both run and handleAction, so each
     * must stay distinct and be handled in both places.
     */
    private static final int WHAT_GET_USERS_FROM_NET = 1;// 从网络中获取联系人列表所使用的what值
    private static final int WHAT_GET_USERS_FROM_LOCAL = 2;// 从本地中获取联系人列表所使用的what值
    private static final int WHAT_SAVE_USERS = 3;// 保存联系人列表所使用的what值
    private static final int WHAT_GET_GROUP_INFO = 4;// 获取群组详细信息所使用的what值
    // =================================流程处理的代码===============================

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initData() {
        // The loading dialog shown here is closed by the first handleAction call, whichever
        // request answers first, because handleAction dismisses it for every reply.
        mBackupList = new ArrayList<>();
        UiHelper.showCancelableDialog(getActivity(), "", getString(R.string.loading));
        // Groups and contacts are requested at the same time; the conversation list is only built
        // once the group reply arrives, because group conversations need mGroupList to be matched.
        refreshGroups();
        // Connectivity is checked once here: with a network the contacts are fetched incrementally
        // from the server, otherwise they are read from the local contact table.
        boolean networkIsConnected = NetUtils.isNetworkAvailable(mActivity);
        if (networkIsConnected) {
            startThread(this, WHAT_GET_USERS_FROM_NET, false);
        } else {
            startThread(this, WHAT_GET_USERS_FROM_LOCAL, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the tab posts a full conversation reload 500 ms later on the main thread,
        // so the list is rebuilt from local Easemob data even when no broadcast arrived while the
        // tab was hidden.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                initConversation();
            }
        }, 500);

    }

    @Override
    protected void initView(View view) {
        mTitle.setText(R.string.tab_chat_title);
        mContact.setImageResource(R.drawable.contacts_icon);
        mContact.setOnClickListener(this);
        mAdd.setOnClickListener(this);

        // Touches on the conversation list hide the keyboard only when there are no conversations;
        // returning false leaves scrolling and item clicks to the ListView.
        view.findViewById(R.id.chat_listview).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (CollectionUtil.isEmpty(mList)) {
                    UiHelper.hideKeyboard(mSearch);
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);

        // 处理搜索的布局
        View headView = getActivity().getLayoutInflater().inflate(R.layout.chat_history_head, null);
        // The header spans the full screen width and is 40 dp tall; it is given
        // AbsListView.LayoutParams because it is added to the ListView as a header view.
        int headWidth = (int) DensityUtil2.getScreenWidth(mActivity);
        int headHeight = DensityUtil2.dip2px(mActivity, 40.0F);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(headWidth, headHeight);
        headView.setLayoutParams(params);
        // The search widgets live inside the inflated header, so they are looked up from headView
        // rather than injected like the other fields.
        mSearch = (EditText) headView.findViewById(R.id.chat_search_et);
        mSearchNotice = (TextView) headView.findViewById(R.id.chat_search_notice);
        mSearchIcon = (ImageView) headView.findViewById(R.id.chat_search_icon);
        mVoice = (ImageView) headView.findViewById(R.id.chat_search_voice);
        mVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByVoice(v);
            }
        });

        mFilter = (TextView) headView.findViewById(R.id.history_filter);
        mFilter.setOnClickListener(this);
        mSearch.setOnFocusChangeListener(mFocusChangeListener);
        mSearch.addTextChangedListener(mTextWatcher);
        // Tapping anywhere in the search results hides the keyboard; returning false still lets
        // the result lists receive the touch.
        mSearchResult.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UiHelper.hideKeyboard(mSearch);
                return false;
            }
        });

        // The header is added before setAdapter because older Android versions reject
        // addHeaderView once an adapter is set; it also shifts every item position by one, which
        // the click handlers undo with getHeaderViewsCount.
        mListView.addHeaderView(headView);

        // The adapter starts with an empty list; IMMsgAsyncTask later passes each rebuilt mList
        // through setConversations so adapter and field stay in step.
        mList = new ArrayList<>();
        mAdapter = new ConversationAdapter(mActivity, mList);
        mListView.setAdapter(mAdapter);

        // Users without the create-group right never see the + button, so the popup menu that
        // leads to CreateGroupActivity cannot be opened.
        if (!MyApplication.getInstance().getUserInfo().isCreateGroupRight()) {
            mAdd.setVisibility(View.GONE);
        }

        mCloseDrawer.setOnClickListener(this);
        mCustomerFilter.setOnClickListener(this);
        mLearnFilter.setOnClickListener(this);
        mProductFilter.setOnClickListener(this);

        mLeftDrawer.setOnClickListener(this);// 不做任何处理，只是在其内层点击时不关闭Drawer

    }

    @Override
    public void onDestroy() {
        // Dropping the lists and the adapter lets a reload that finishes after destruction hit the
        // mAdapter null check; clearing the static instance makes getInstance build a new fragment
        // next time.
        super.onDestroy();
        mAdapter = null;
        mList = null;
        mBackupList = null;
        mGroupList = null;
        mContactList = null;
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The search state is reset 500 ms after pausing. Clearing the text first runs the
        // watcher's empty-text branch, which shows the overlay and may reload the list, and the
        // overlay is hidden only afterwards, so this order leaves it hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearch.setText("");
                mSearch.clearFocus();
                mOverlayView.setVisibility(View.GONE);
            }
        }, 500);
    }

    @Override
    protected void afterViewInit() {

        // Provider 1 listens only for the voice-demo actions; provider 0 listens for the Easemob
        // message, ack, group and connectivity actions and also adds SDK connection and group
        // listeners. Any other value registers nothing, and onDestroyView then has nothing to
        // remove.
        if (MyApplication.getInstance().getUserInfo().getiMServiceProvider() == 1) {
            registerReceiver(new String[]{"com.voice.demo.INTENT_IM_RECIVE", "com.voice.demo.INTENT_DELETE_GROUP_MESSAGE", "com.voice.demo.INTENT_REMOVE_FROM_GROUP",
                    "com.voice.demo.INTENT_RECEIVE_SYSTEM_MESSAGE", "com.voice.demo.INTENT_JOIN_GROUP_SUCCESS", "com.voice.demo.INTENT_DISMISS_GROUP",
                    "com.voice.demo.INTENT_CONNECT_CCP", "com.voice.demo.INTENT_DISCONNECT_CCP"});
        } else if (MyApplication.getInstance().getUserInfo().getiMServiceProvider() == 0) {// NOTE EaseMob的消息、群组与连接监听
            registerReceiver(new String[]{EMChatManager.getInstance().getNewMessageBroadcastAction(), EMChatManager.getInstance().getAckMessageBroadcastAction(), "GroupChange", "com.talvevo.group.refresh", "android.net.conn.CONNECTIVITY_CHANGE"});
            // The listeners are kept in fields so onDestroyView can remove exactly these instances
            // from the SDK managers.
            connectionListener = new MyConnectionListener();
            EMChatManager.getInstance().addConnectionListener(connectionListener);// 设置连接监听
            groupChangeListener = new MyGroupChangeListener();
            EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);// 注册群组变化的监听
            // This call comes only after the receivers and listeners are in place, marking the app
            // as initialised to the Easemob SDK.
            EMChat.getInstance().setAppInited();
        }

    }

    // ====================================== 观察器 =========================
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle sendMsgDate = new Bundle();// 要发送到下个界面中的Bundle
            // Position counts the header, so subtracting getHeaderViewsCount maps the tapped row
            // to mList; for example, the first conversation has position 1 and index 0.
            IMConversation ic = mList.get(position - mListView.getHeaderViewsCount());
            String userOrGroupId = ic.getContact();

            // The "groupId" key carries the conversation's contact id for both kinds of chat, so
            // it is present even when no matching group or contact is found below.
            sendMsgDate.putString("groupId", userOrGroupId);

            // For a group, the first ChatGroup whose bind id equals the conversation id is
            // attached; for a one-to-one chat, the matching Contact is attached with chatType 1.
            // With no match, ChatActivity receives only "groupId".
            if (ic.getType() == 0) {// type为0代表群组
                if (!CollectionUtil.isEmpty(mGroupList)) {
                    for (ChatGroup group : mGroupList) {
                        String groupId = group.getBindGroupID();
                        if (groupId.equals(userOrGroupId)) {
                            sendMsgDate.putSerializable("group", group);
                            break;
                        }
                    }
                }
            } else if (ic.getType() == 1) {// type为1代表单聊
                if (!CollectionUtil.isEmpty(mContactList)) {
                    for (Contact contact : mContactList) {
                        String userID = contact.getUser_id();
                        if (userID.equals(userOrGroupId)) {
                            sendMsgDate.putSerializable("chatter", contact);
                            sendMsgDate.putInt("chatType", 1);
                            sendMsgDate.putString("userId",contact.getUser_id());
                            break;
                        }
                    }
                }
            }

            // 取消该消息的未读数
            mList.get(position - mListView.getHeaderViewsCount()).setUnReadNum("0");
            mAdapter.notifyDataSetChanged();

            UiHelper.startActivityWithBundle(getActivity(), ChatActivity.class, sendMsgDate);
        }
    };

    private OnItemLongClickListener mItemLongClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final IMConversation ic = mList.get(position - mListView.getHeaderViewsCount());
            // Easemob conversation ids are looked up in lower case, so the stored contact id is
            // lowercased here and again for the delete calls below.
            final EMConversation emConversation = EMChatManager.getInstance().getConversation(ic.getContact().toLowerCase());

            // A conversation whose last message digest is blank or equals the placeholder text
            // gets no menu; returning true still consumes the long press, so no item click
            // follows.
            String lastMsgContent = ChatMessageUtil.getMessageDigest(emConversation.getLastMessage(), getActivity());
            if (StringUtils.isBlank(lastMsgContent) || lastMsgContent.equals("暂无消息")) {
                return true;
            }
            final String groupId, groupName;
            groupName = ic.getName();
            groupId = ic.getContact().toLowerCase();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View editChatHistoryView = inflater.inflate(R.layout.dialog_edit_chat_history, null);
            TextView groupTitleText = (TextView) editChatHistoryView.findViewById(R.id.edit_chat_history_title);// 对话的标题
            if (!StringUtils.isBlank(groupName)) {
                groupTitleText.setText(groupName);
            } else {
                groupTitleText.setText(getString(R.string.group_chat));
            }

            // 设置标记未读
            TextView markUnreadText = (TextView) editChatHistoryView.findViewById(R.id.edit_chat_history_unread);
            // 是否置顶
            TextView stickChatHistoryText = (TextView) editChatHistoryView.findViewById(R.id.edit_chat_history_stick);
            // 如果是已经置顶的消息
            if (ic.isStick()) {
                stickChatHistoryText.setText(R.string.un_stick);
            } else {
                stickChatHistoryText.setText(R.string.stick);
            }
            TextView deleteChatHistoryText = (TextView) editChatHistoryView.findViewById(R.id.edit_chat_history_delete);

            // The dialog can be closed by touching outside it; each action below also dismisses it
            // after running, even when the delete throws.
            final Dialog dialog = new Dialog(getActivity(), R.style.modify_group_dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(editChatHistoryView);
            dialog.show();

            // After the dialog is built its entries are rewired: the mark-unread entry is hidden,
            // the stick entry's text is replaced by the delete-conversation label, and
            // delete-with-messages is offered only for one-to-one chats.
            markUnreadText.setVisibility(View.GONE);
            stickChatHistoryText.setText("删除会话");
            if (emConversation.getIsGroup()) {
                deleteChatHistoryText.setVisibility(View.GONE);
            } else {
                deleteChatHistoryText.setVisibility(View.VISIBLE);
                deleteChatHistoryText.setText("删除会话和消息");
            }
            deleteChatHistoryText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The last argument true also removes the stored messages;
                        // initConversation then rebuilds the list without this conversation. Any
                        // exception is only printed.
                        EMChatManager.getInstance().deleteConversation(groupId, emConversation.getIsGroup(), true);
                        initConversation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            markUnreadText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 将最后一条消息重新标记为未读
                    emConversation.getLastMessage().setUnread(true);
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

            stickChatHistoryText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 只删除会话，不删除消息
                    try {
                        // Passing false removes the conversation but keeps its messages; the list
                        // is then reloaded the same way as for the full delete.
                        EMChatManager.getInstance().deleteConversation(groupId, emConversation.getIsGroup(), false);
                        initConversation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            return true;
        }
    };

    private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // While the search box has focus, the magnifier and the overlay show and the hint
            // hides; losing focus reverses this.
            if (hasFocus) {
                mSearchIcon.setVisibility(View.VISIBLE);
                mSearchNotice.setVisibility(View.GONE);
                mOverlayView.setVisibility(View.VISIBLE);
            } else {
                mSearchIcon.setVisibility(View.GONE);
                mSearchNotice.setVisibility(View.VISIBLE);
                mOverlayView.setVisibility(View.GONE);
                // On losing focus the text is cleared on every device except those whose collected
                // Build values contain a particular manufacturer name; clearing the text fires the
                // watcher's empty-text branch.
                if (!(getDeviceInfo().toLowerCase(Locale.US).contains("xiaomi"))) {
                    mSearch.setText("");
                }
            }
        }
    };

    private TextWatcher mTextWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(final Editable s) {
            super.afterTextChanged(s);
            Log.e("test", "afterTextChanged--->" + s.toString());
            // Non-empty text runs a case-sensitive substring match against contact names and group
            // names in memory; no network call is made, so results reflect whatever lists are
            // currently loaded.
            if (!TextUtils.isEmpty(s)) {
                mSearchResult.setVisibility(View.VISIBLE);

                // 搜索联系人
                final List<Contact> tmpContactList = new ArrayList<>();
                for (Contact c : mContactList != null ? mContactList : Collections.<Contact>emptyList()) {
                    String userName = c.getUser_name();
                    if (userName.contains(s)) {
                        tmpContactList.add(c);
                    }
                }
                // 搜索群组
                final List<ChatGroup> tmpGroupList = new ArrayList<>();
                // A group still carrying the default name "新建群组" is matched on its members' names
                // instead of its name; for example, typing "Li" finds such a group when any
                // member's name contains "Li".
                for (ChatGroup group : mGroupList != null ? mGroupList : Collections.<ChatGroup>emptyList()) {
                    String groupName = group.getGroupName();
                    if (groupName.equals("新建群组")) {// 如果群组的名字是默认的就在成员的名字中搜索
                        boolean isAdd = false;
                        List<Contact> userList = group.getUsers();
                        for (Contact contact : userList) {
                            String userName = contact.getUser_name();
                            if (userName.contains(s)) {
                                isAdd = true;
                                break;
                            }
                        }
                        if (isAdd) {
                            tmpGroupList.add(group);
                        }
                    } else {
                        if (groupName.contains(s)) {
                            tmpGroupList.add(group);
                        }
                    }
                }
                // When neither contacts nor groups match, only the empty-result notice stays
                // visible; the conversation section is hidden on this path and also on the path
                // below.
                if (CollectionUtil.isEmpty(tmpContactList) && CollectionUtil.isEmpty(tmpGroupList)) {
                    // 显示搜索结果为空的提示
                    mSearchEmptyView.setVisibility(View.VISIBLE);
                    showSearchContact(false);
                    showSearchConversation(false);
                    showSearchGroup(false);
                } else {
                    // 隐藏搜索结果为空的提示
                    mSearchEmptyView.setVisibility(View.GONE);
                    if (CollectionUtil.isEmpty(tmpContactList)) {
                        showSearchContact(false);
                    } else {
                        showSearchContact(true);
                        // The current user is dropped from the matched contacts by id before the
                        // adapter is built, so the user cannot open a chat with themself from
                        // search.
                        String myUserID = MyApplication.getInstance().getUserInfo().getUserID();
                        for (Contact c : tmpContactList) {
                            if (c.getUser_id().equals(myUserID)) {
                                tmpContactList.remove(c);
                                break;
                            }
                        }
                        ContactSearchAdapter contactSearchAdapter = new ContactSearchAdapter(getActivity(), tmpContactList, s.toString());
                        mContactListView.setAdapter(contactSearchAdapter);
                        // The click listener reads the same final list the adapter was given, and
                        // the result lists have no header, so position indexes it directly.
                        mContactListView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                                Bundle sendMsgDate = new Bundle();// 要发送到下个界面中的Bundle
                                Contact c = tmpContactList.get(position);
                                // Search starts a one-to-one chat with a lowercased user id,
                                // unlike the conversation click, which passes the id unchanged.
                                sendMsgDate.putString("userId", c.getUser_id().toLowerCase());
                                sendMsgDate.putInt("chatType", 1);
                                sendMsgDate.putSerializable("chatter", c);
                                UiHelper.startActivityWithBundle(getActivity(), ChatActivity.class, sendMsgDate);
                            }
                        });
                    }
                    if (CollectionUtil.isEmpty(tmpGroupList)) {
                        showSearchGroup(false);
                    } else {
                        showSearchGroup(true);
                        GroupSearchAdapter groupSearchAdapter = new GroupSearchAdapter(getActivity(), tmpGroupList, s.toString());
                        mGroupListView.setAdapter(groupSearchAdapter);
                        mGroupListView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle sendMsgDate = new Bundle();// 要发送到下个界面中的Bundle
                                ChatGroup c = tmpGroupList.get(position);
                                sendMsgDate.putString("groupId", c.getBindGroupID());
                                sendMsgDate.putSerializable("group", c);
                                UiHelper.startActivityWithBundle(getActivity(), ChatActivity.class, sendMsgDate);
                            }
                        });
                    }
                }
                // 让输入框保持焦点
                mSearch.requestFocus();
                // 隐藏掉白色的蒙板
                mOverlayView.setVisibility(View.GONE);
            } else {
                // Empty text rebuilds the conversation list with the current filter only when both
                // contacts and groups are loaded; showGroups also closes the drawer, and mList is
                // recreated in case onDestroy set it to null.
                if(!CollectionUtil.isEmpty(mContactList)&&!CollectionUtil.isEmpty(mGroupList)){
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }
                    showGroups(historyType);
                }

                // 显示白色的蒙板
                mOverlayView.setVisibility(View.VISIBLE);
                // 隐藏掉搜索结果的布局
                mSearchResult.setVisibility(View.GONE);
            }
        }

    };

    private DialogRecognitionListener mRecognitionListener = new DialogRecognitionListener() {

        @Override
        public void onResults(Bundle results) {
            // Only the first recognition candidate is used, and only if it is longer than one
            // character; its last character is dropped, so "abc" becomes "ab".
            ArrayList<String> rs = results != null ? results
                    .getStringArrayList("results_recognition") : null;
            if (rs != null && rs.size() > 0) {
                String r = rs.get(0);
                LogUtil.error("test", "r--->" + r);
                if (!StringUtils.isBlank(r) && r.length() > 1) {
                    // Setting the text fires the search watcher, so a voice result runs the same
                    // search as typing; the cursor is then moved to the end.
                    mSearch.setText(rs.get(0).substring(0, rs.get(0).length() - 1));
                    mSearch.setSelection(mSearch.getText().toString().length());
                }
            }
        }

    };

    /**
     * Each of these three helpers toggles a result list together with its section title, so a
     * title never shows without its list.
     */
    private void showSearchContact(boolean isShow) {
        if (isShow) {
            mContactListView.setVisibility(View.VISIBLE);
            mContactNotice.setVisibility(View.VISIBLE);
        } else {
            mContactListView.setVisibility(View.GONE);
            mContactNotice.setVisibility(View.GONE);
        }
    }

    private void showSearchGroup(boolean isShow) {
        if (isShow) {
            mGroupListView.setVisibility(View.VISIBLE);
            mGroupNotice.setVisibility(View.VISIBLE);
        } else {
            mGroupListView.setVisibility(View.GONE);
            mGroupNotice.setVisibility(View.GONE);
        }
    }

    private void showSearchConversation(boolean isShow) {
        if (isShow) {
            mConversionListView.setVisibility(View.VISIBLE);
            mConversionNotice.setVisibility(View.VISIBLE);
        } else {
            mConversionListView.setVisibility(View.GONE);
            mConversionNotice.setVisibility(View.GONE);
        }

    }

    // ============================= 内部的类 =========================
    /**
     * 外部广播接收器。
     */
    private final class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored, so only actions named in the registered
            // filter reach the branches below.
            if (intent == null || StringUtils.isBlank(intent.getAction())) {
                return;
            }
            String action = intent.getAction();
            // All six voice-demo actions reload the conversation list after their specific
            // handling; removal and dismissal show a two-second toast with the group's display
            // name.
            if ("com.voice.demo.INTENT_IM_RECIVE".equals(action) || "com.voice.demo.INTENT_DELETE_GROUP_MESSAGE".equals(action)
                    || "com.voice.demo.INTENT_REMOVE_FROM_GROUP".equals(action) 
                    || "com.voice.demo.INTENT_RECEIVE_SYSTEM_MESSAGE".equals(action) 
                    || "com.voice.demo.INTENT_DISMISS_GROUP".equals(action)
                    || "com.voice.demo.INTENT_JOIN_GROUP_SUCCESS".equals(action)) {

                if ("com.voice.demo.INTENT_REMOVE_FROM_GROUP".equals(intent.getAction())) {
                    String groupId = intent.hasExtra("groupId") ? intent.getStringExtra("groupId") : null;
                    String str2 = getString(R.string.remove_from_group, getGroupNameById(groupId));
                    UiHelper.showToastWithDuration(getActivity(), str2, 2000);
                } else if ("com.voice.demo.INTENT_DISMISS_GROUP".equals(intent.getAction())) {
                    String groupId = intent.hasExtra("groupId") ? intent.getStringExtra("groupId") : null;
                    String str3 = getString(R.string.dismiss_group, getGroupNameById(groupId));
                    UiHelper.showToastWithDuration(getActivity(), str3, 2000);
                } else if ("com.voice.demo.INTENT_RECEIVE_SYSTEM_MESSAGE".equals(intent.getAction())) {// NOTE 在接受到系统消息后从网络上获取组的详细信息从而显示一条“某某加入群聊”
                    // A system message needs both the group id and the proposer id; they are
                    // stored in fields before the group detail request starts, because run and
                    // handleAction read them from there.
                    if (intent.hasExtra("groupId") && intent.hasExtra("proposerId")) {// 需要有这两个值才能从网络获取群组的详细信息
                        joinGroupId = intent.getStringExtra("groupId");
                        proposerId = intent.getStringExtra("proposerId");
                        startThread(TabNewChatFragment.instance, WHAT_GET_GROUP_INFO, false);
                    }
                }

                initConversation();// 刷新会话列表

            } else if (EMChatManager.getInstance().getNewMessageBroadcastAction().equals(action)) {
                String from = intent.getStringExtra("from");
                // 消息id
                String msgId = intent.getStringExtra("msgid");
                EMMessage message = EMChatManager.getInstance().getMessage(msgId);
                if (message != null) {
                    // 当前正在和该用户或群组聊天时不处理
                    if (ChatActivity.activityInstance != null
                            && (message.getChatType() == ChatType.GroupChat ? message.getTo().equals(ChatActivity.activityInstance.getToChatUsername()) : from.equals(ChatActivity.activityInstance.getToChatUsername()))) {
                        return;
                    }
                    // abortBroadcast stops lower-priority receivers of an ordered broadcast from
                    // also handling this message; the unread labels and the list are then
                    // refreshed.
                    abortBroadcast();
                    notifyNewMessage(message);
                    // update unread count
                    updateUnreadLabel();
                    initConversation();
                }
            } else if (EMChatManager.getInstance().getAckMessageBroadcastAction().equals(action)) {
                // Ack broadcasts mark the message as acknowledged unless it is a one-to-one
                // message from the user currently open in ChatActivity, in which case the method
                // returns without marking it.
                abortBroadcast();
                String msgid = intent.getStringExtra("msgid");
                String from = intent.getStringExtra("from");
                EMConversation conversation = EMChatManager.getInstance().getConversation(from);
                if (conversation != null) {
                    // 把message设为已读
                    EMMessage msg = conversation.getMessage(msgid);
                    if (msg != null) {
                        if (ChatActivity.activityInstance != null && msg.getChatType() == ChatType.Chat && from.equals(ChatActivity.activityInstance.getToChatUsername())) {
                            return;
                        }
                        msg.isAcked = true;
                    }
                }
            } else if ("GroupChange".equals(action)) {
                // 群组变化时重新获取群列表
                refreshGroups();
            } else if ("com.talvevo.group.refresh".equals(action)) {// 更新list
                initConversation();
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {// 网络改变
                String currentNetwork = getResources().getString(R.string.the_current_network);
                // The banner is shown first and hidden again when a network exists; without one it
                // stays visible with the current-network message.
                mChatNetErrorItem.setVisibility(View.VISIBLE);
                if (com.easemob.util.NetUtils.hasNetwork(getActivity())) {
                    mChatNetErrorItem.setVisibility(View.GONE);
                } else {
                    mTvConnectErrorMsg.setText(currentNetwork);
                }
            }
        }
    }

    /**
     * 异步请求本地历史消息。
     */
    private final class IMMsgAsyncTask extends AsyncTask<Void, Void, ArrayList<EMConversation>> {

        @Override
        protected ArrayList<EMConversation> doInBackground(Void... arg0) {
            // Any exception while loading leaves the result null, which onPostExecute treats like
            // an empty list and shows the empty view.
            ArrayList<EMConversation> chatList = null;
            try {
                chatList = loadConversationsWithRecentChat();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return chatList;
        }

        @Override
        protected void onPostExecute(ArrayList<EMConversation> result) {
            super.onPostExecute(result);
            // A reload that ends after onDestroy has no adapter left to fill.
            if (mAdapter == null) {
                return;
            }
            if (!CollectionUtil.isEmpty(result)) {
                // Group conversations are kept only when a ChatGroup with the same bind id exists
                // and its type matches historyType, where -1 means every type; for example, with
                // historyType 1 a type-2 group's conversation is dropped.
                CopyOnWriteArrayList<IMConversation> imConversationList = new CopyOnWriteArrayList<>();

                for (EMConversation conversation : result) {
                    if (!CollectionUtil.isEmpty(mGroupList)) {
                        for (ChatGroup group : mGroupList) {
                            if ((group.getGroupType() == historyType || historyType == -1) && conversation.getIsGroup()
                                    && group.getBindGroupID().equals(conversation.getUserName())) {
                                imConversationList.add(getIMConversation(group, conversation));
                                break;
                            }
                        }
                    }
                    // One-to-one conversations ignore the type filter but are kept only when the
                    // contact is known to MyApplication; they get group type -2 and type 1, and
                    // their date is the last message time in milliseconds as a string.
                    if (!conversation.getIsGroup()) {// 一对一
                        IMConversation ic = new IMConversation();
                        Contact contact = MyApplication.getInstance().findContact(conversation.getUserName());
                        if (contact != null) {
                            ic.setAvatar(contact.getHighImageUrl());
                            ic.setName(contact.getUser_name());
                            ic.setContact(contact.getUser_id());
                            ic.setGroupType(-2);
                            ic.setType(1);// 代表单聊
                            ic.setDateCreated(String.valueOf(conversation.getLastMessage().getMsgTime()));
                            imConversationList.add(ic);
                        }
                    }
                }
                // The empty view is only hidden on this path, so when every conversation is
                // filtered out it keeps whatever visibility it had before.
                mList = imConversationList;
                if (!CollectionUtil.isEmpty(mList)) {
                    mEmptyView.setVisibility(View.GONE);
                }
                mAdapter.setConversations(mList);
            } else {// 全部都没有就显示无对话在界面上
                // With no conversations at all a new empty list replaces mList and the empty view
                // is shown.
                mList = new ArrayList<>();
                mEmptyView.setVisibility(View.VISIBLE);
                mAdapter.setConversations(mList);
            }
        }
    }

    /**
     * 新消息广播接收器。
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies the same same-chat filter as the new-message branch of InternalReceiver, but
            // only notifies and redraws the unread labels; it does not reload the list.
            String from = intent.getStringExtra("from");
            // 消息id
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            if (message != null) {
                // 当前正在和该用户或群组聊天时不处理
                if (ChatActivity.activityInstance != null
                        && (message.getChatType() == ChatType.GroupChat ? message.getTo().equals(ChatActivity.activityInstance.getToChatUsername()) : from.equals(ChatActivity.activityInstance.getToChatUsername()))) {
                    return;
                }
                abortBroadcast();
                notifyNewMessage(message);
                // update unread count
                updateUnreadLabel();
            }
        }
    }

    /**
     * Ack message receive broadcast.
     */
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is aborted before any check, so even an ack that is not marked here
            // reaches no further receivers.
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {

                    // The SDK's group callbacks below that change the screen post their UI work
                    // with runOnUiThread; the invitation and application callbacks only save a
                    // synthetic text message and ring the notifier.
                    if (ChatActivity.activityInstance != null && msg.getChatType() == ChatType.Chat && from.equals(ChatActivity.activityInstance.getToChatUsername())) {
                        return;
                    }
                    msg.isAcked = true;
                }
            }
        }
    };

    /**
     * 群组变化的监听。
     */
    private class MyGroupChangeListener implements GroupChangeListener {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
            boolean hasGroup = false;
            // An invitation is recorded only for a group the SDK already lists among the user's
            // groups; otherwise the callback returns without saving anything.
            for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
                if (group.getGroupId().equals(groupId)) {
                    hasGroup = true;
                    break;
                }
            }
            if (!hasGroup) {
                return;
            }

            // The inviter id is replaced by the contact's display name when the contact is known,
            // and that name is used both as sender and in the message text.
            String userName = inviter;
            Contact c = MyApplication.getInstance().findContact(inviter);
            if (c != null) {
                userName = c.getUser_name();
            }

            String st3 = getResources().getString(R.string.Invite_you_to_join_a_group_chat);
            // The invitation is saved as a received group text message with a random id, so it
            // shows up in that group's conversation like any other message.
            EMMessage msg = EMMessage.createReceiveMessage(Type.TXT);
            msg.setChatType(ChatType.GroupChat);
            msg.setFrom(userName);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(userName + st3));
            // 保存邀请消息
            EMChatManager.getInstance().saveMessage(msg);
            // 提醒新消息
            EMNotifier.getInstance(getActivity()).notifyOnNewMsg();

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshGroups();
                }
            });
        }

        @Override
        public void onInvitationAccpted(String groupId, String inviter, String reason) {

            // Unlike the invitation callback, the accepted and declined messages use the raw user
            // id from the callback, not a contact's display name.
            String userName = inviter;

            EMMessage msg = EMMessage.createReceiveMessage(Type.TXT);
            msg.setChatType(ChatType.GroupChat);
            msg.setFrom(inviter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(userName + "邀请加入"));
            // 保存邀请消息
            EMChatManager.getInstance().saveMessage(msg);
            // 提醒新消息
            EMNotifier.getInstance(getActivity()).notifyOnNewMsg();

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
            String userName = invitee;

            EMMessage msg = EMMessage.createReceiveMessage(Type.TXT);
            msg.setChatType(ChatType.GroupChat);
            msg.setFrom(invitee);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(userName + "被邀请加入"));
            // 保存提醒消息
            EMChatManager.getInstance().saveMessage(msg);
            // 提醒有新消息
            EMNotifier.getInstance(getActivity()).notifyOnNewMsg();
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            // 提示用户被移出群组并刷新ui
            UiHelper.showLongToast(getActivity(), getString(R.string.you_are_group));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        initConversation();
                    } catch (Exception e) {
                    }
                }
            });

        }

        @Override
        public void onGroupDestroy(final String groupId, String groupName) {
            // 群被解散，提示用户并刷新ui
            UiHelper.showLongToast(getActivity(), getString(R.string.the_current_group));
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The dissolved group's local conversation is deleted first; refreshGroups
                        // then fetches the new group list, whose reply reloads the conversations.
                        EMChatManager.getInstance().deleteConversation(groupId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshGroups();
                }
            });

        }

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {

            // 申请信息未保存到本地

            GroupApplyInfo info = new GroupApplyInfo();
            info.setFrom(applyer);
            info.setTime(System.currentTimeMillis());
            info.setGroupId(groupId);
            info.setGroupName(groupName);
            info.setReason(reason);

            Log.d(TAG, applyer + " 申请加入群聊：" + groupName);
            info.setStatus(GroupApplyInfo.ApplyState.BEAPPLYED);
        }

        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {

            // The message text starts with the accepter's id followed by the localised acceptance
            // text, and it is stored in that group's conversation.
            String st4 = getResources().getString(R.string.Agreed_to_your_group_chat_application);
            // 加群申请被同意
            EMMessage msg = EMMessage.createReceiveMessage(Type.TXT);
            msg.setChatType(ChatType.GroupChat);
            msg.setFrom(accepter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(accepter + st4));
            // 保存同意消息
            EMChatManager.getInstance().saveMessage(msg);
            // 提醒新消息
            EMNotifier.getInstance(getActivity()).notifyOnNewMsg();

        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
            // 加群申请被拒绝，未处理
        }

    }

    /**
     * 连接监听listener
     */
    private class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            // A successful reconnect only hides the error banner; the list is not reloaded here.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mChatNetErrorItem.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onDisconnected(final int error) {
            // Both strings are resolved before posting, because the posted runnable runs later on
            // the UI thread and only chooses between them.
            final String st1 = getResources().getString(R.string.Less_than_chat_server_connection);
            final String st2 = getResources().getString(R.string.the_current_network);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The two handled codes log the user out through a dialog; any other code
                    // shows the banner, worded for a server problem when a network exists and for
                    // the network otherwise.
                    if (error == -1023) {
                        // 显示帐号已经被移除
                        showAccountRemovedDialog();
                    } else if (error == -1014) {
                        // 显示帐号在其他设备登陆dialog
                        showConflictDialog();
                    } else {
                        mChatNetErrorItem.setVisibility(View.VISIBLE);
                        if (com.easemob.util.NetUtils.hasNetwork(getActivity()))
                            mTvConnectErrorMsg.setText(st1);
                        else
                            mTvConnectErrorMsg.setText(st2);

                    }
                }
            });
        }
    }

    /**
     * 显示帐号在别处登录dialog
     */
    private void showConflictDialog() {
        // The Easemob session is ended before the dialog appears; the dialog cannot be cancelled,
        // so its only exit is the button that opens LoginActivity.
        EMChatManager.getInstance().logout(null);
        String st = getResources().getString(R.string.Logoff_notification);
        try {
            AlertDialog.Builder conflictBuilder = new AlertDialog.Builder(getActivity());
            conflictBuilder.setTitle(st);
            conflictBuilder.setMessage(R.string.connect_conflict);
            conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
            });
            conflictBuilder.setCancelable(false);
            conflictBuilder.create().show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged, leaving the user
            // logged out with no dialog.
            EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
        }

    }

    /**
     * 帐号被移除的dialog
     */
    private void showAccountRemovedDialog() {
        // Same flow as the conflict dialog: log out first, then a non-cancellable dialog whose
        // button leads to LoginActivity.
        EMChatManager.getInstance().logout(null);
        String st5 = getResources().getString(R.string.Remove_the_notification);
        try {
            AlertDialog.Builder accountRemovedBuilder = new AlertDialog.Builder(getActivity());
            accountRemovedBuilder.setTitle(st5);
            accountRemovedBuilder.setMessage(R.string.em_user_remove);
            accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
            });
            accountRemovedBuilder.setCancelable(false);
            accountRemovedBuilder.create().show();
        } catch (Exception e) {
            EMLog.e(TAG, "---------color userRemovedBuilder error" + e.getMessage());
        }

    }

    /**
     * 关于XXX被从群组移除或被解散 <br/>
     */
    private String getGroupNameById(String groupId) {
        // Returns null when groups are not loaded, the id is blank or no group matches; a
        // default-named group is shown as its member names joined by "、", so members A and B give
        // "A、B".
        if (!CollectionUtil.isEmpty(mGroupList) && !StringUtils.isBlank(groupId)) {
            for (ChatGroup group : mGroupList) {

                if (group.getBindGroupID().equals(groupId)) {
                    if (group.getGroupName().equals("新建群组")) {
                        StringBuffer sb = new StringBuffer();
                        List<Contact> contactList = group.getUsers();
                        for (Contact contact : contactList) {
                            String userName = contact.getUser_name();
                            sb.append(userName + "、");
                        }
                        sb = sb.deleteCharAt(sb.length() - 1);
                        return sb.toString();
                    } else {
                        return group.getGroupName();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 初始化会话列表
     */
    public void initConversation() {
        // Every call starts a new task; when calls overlap, each completion replaces mList in
        // turn, so the last task to finish decides what is shown.
        new IMMsgAsyncTask().execute();
    }

    // ==========================接口的实现===============================
    // 联系人相关的接口

    /*
     * 获取所有会话，按最后一条消息的时间排序
     */
    private ArrayList<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // 过滤掉messages size为0的conversation
        /**
         * 先记下每个会话最后一条消息的时间，
         * 排序时不受新收到的消息影响
         */
        List<Pair<Long, EMConversation>> sortList = new ArrayList<>();
        // Conversations without messages are left out, and each remaining one is paired with its
        // last message time taken now, so messages arriving during the sort cannot change its
        // order.
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().size() != 0) {
                sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
            }
        }
        // A failing sort is only printed; the conversations are then returned in the map's own
        // order.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<EMConversation> list = new ArrayList<>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // The comparator puts later times first, so times 300, 100 and 200 come out as 300, 200,
        // 100.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                if (con1.first == con2.first) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Builds a row from a group with a given creation time and appends it to mList directly,
     * without notifying the adapter; the naming rule for default-named groups is the same as in
     * getGroupNameById.
     */
    private void chatgroup2Conversation(ChatGroup group, String createTime) {
        IMConversation ic = new IMConversation();
        StringBuffer sb = new StringBuffer();

        String groupName = group.getGroupName();
        if (groupName.equals("新建群组")) {
            List<Contact> contactList = group.getUsers();
            for (Contact contact : contactList) {
                String userName = contact.getUser_name();
                sb.append(userName + "、");
            }
            sb = sb.deleteCharAt(sb.length() - 1);
            ic.setName(sb.toString());
        } else {
            ic.setName(groupName);
        }

        ic.setUserCount(IntUtil.parseInt(group.getUserCount(), 0));
        ic.setAvatar(group.getLogoUrl());
        ic.setUsers(group.getUsers());
        ic.setGroupType(group.getGroupType());
        ic.setContact(group.getBindGroupID());
        ic.setDateCreated(createTime);
        mList.add(ic);
    }

    /**
     * Like chatgroup2Conversation but returns the row instead of appending it, with the date taken
     * from the conversation's last message time in milliseconds.
     */
    private IMConversation getIMConversation(ChatGroup group, EMConversation conversation) {
        IMConversation ic = new IMConversation();
        StringBuffer sb = new StringBuffer();

        String groupName = group.getGroupName();
        if (groupName.equals("新建群组")) {
            List<Contact> contactList = group.getUsers();
            for (Contact contact : contactList) {
                String userName = contact.getUser_name();
                sb.append(userName + "、");
            }
            sb = sb.deleteCharAt(sb.length() - 1);
            ic.setName(sb.toString());
        } else {
            ic.setName(groupName);
        }

        ic.setUserCount(IntUtil.parseInt(group.getUserCount(), 0));
        ic.setAvatar(group.getLogoUrl());
        ic.setUsers(group.getUsers());
        ic.setGroupType(group.getGroupType());
        ic.setContact(group.getBindGroupID());
        ic.setDateCreated("" + conversation.getLastMessage().getMsgTime());

        return ic;
    }

    // ============================onClick============================
    // 头部左右两个按钮的点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                UiHelper.startActivity(mActivity, AddressBookActivity.class);// 跳转到通讯录
                break;
            case R.id.head_right_btn:// 点击+出现菜单
                if (mAddWindow == null) {
                    LayoutInflater layoutInflater = mActivity.getLayoutInflater();
                    View chatSeleteView = layoutInflater.inflate(R.layout.popup_chat, null);
                    // The popup wraps its content; the empty BitmapDrawable background is what
                    // lets older Android versions dismiss it on an outside touch together with
                    // setOutsideTouchable.
                    mAddWindow = new PopupWindow(chatSeleteView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mAddWindow.setBackgroundDrawable(new BitmapDrawable());
                    mAddWindow.setOutsideTouchable(true);
                    mAddWindow.setFocusable(true);
                    chatSeleteView.findViewById(R.id.add_chat_group).setOnClickListener(this);
                    chatSeleteView.findViewById(R.id.login_web).setOnClickListener(this);
                }
                mAddWindow.showAsDropDown(mAdd);
                break;
            case R.id.history_filter:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.close_history_filter:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;
            // The three filters map to historyType values: product shows every group type (-1),
            // customer type 1 and learn type 2; each reloads the list and closes the drawer.
            case R.id.product_history_filter:
                showGroups(-1);
                break;
            case R.id.customer_history_filter:
                showGroups(1);
                break;
            case R.id.learn_history_filter:
                showGroups(2);
                break;
            case R.id.add_chat_group:
                UiHelper.startActivity(getActivity(),CreateGroupActivity.class);
                // Menu items dismiss the popup after acting; the web login item only shows a
                // coming-soon toast.
                mAddWindow.dismiss();
                break;
            case R.id.login_web:
                UiHelper.showShortToast(mActivity, "敬请期待");
                mAddWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.chat_overlay)
    public void hideOverlay(View v) {
        // Clearing focus fires the focus listener, which hides the overlay and may clear the
        // search text; the keyboard is then hidden and the overlay hidden again.
        mSearch.clearFocus();
        UiHelper.hideKeyboard(mSearch);
        mOverlayView.setVisibility(View.GONE);
    }

    // ======================================辅助代码================================

    private BaiduASRDigitalDialog mDialog = null;

    @OnClick(R.id.chat_search_voice)
    public void searchByVoice(View v) {
        // The recognition dialog is created once and reused; its listener writes the result into
        // the search box.
        if (mDialog == null && getActivity() != null) {
            Bundle params = new Bundle();

            params.putString("open_api_key", "YOUR_BAIDU_API_KEY");
            params.putString("open_secret_key", "YOUR_BAIDU_SECRET_KEY");

            params.putInt("BaiduASRDigitalDialog_theme", 16777217);

            mDialog = new BaiduASRDigitalDialog(getActivity(), params);
            mDialog.setDialogRecognitionListener(mRecognitionListener);
        }

        // These two parameters are written into the dialog's params before every show, so they
        // apply even to the reused dialog.
        mDialog.getParams().putInt("prop", 20000);
        mDialog.getParams().putString("language", "cmn-hans-CN");
        mDialog.show();
    }

    /**
     * 手机信息收集
     * @return 将手机ROM中写好的信息返回给调用者
     */
    private String getDeviceInfo() {
        // Reads every static field of Build through reflection and joins them as "NAME:value,", so
        // callers can search the whole string; a field that cannot be read is skipped after its
        // stack trace is printed.
        Field[] f = Build.class.getDeclaredFields();
        StringBuffer sb = new StringBuffer("");
        for (Field key : f) {
            try {
                key.setAccessible(true);
                sb.append(key.getName()).append(":").append(key.get(null)).append(",");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Set by InternalReceiver just before the group detail request and read by run and
     * handleAction; a second system message arriving before the first reply overwrites both
     * values.
     */
    private String joinGroupId;// 记录系统消息广播中的群组id，用于获取群组信息
    private String proposerId;

    // ==========================开启子线程===============================
    @Override
    public String run(int what) {
        String result = null;
        ImGroupRequests imApi = ImGroupRequests.getInstance();
        switch (what) {
            case WHAT_QUERY_GROUPS:
                // Fetches every group the user belongs to; the reply is parsed in handleAction
                // under Data.IMGroupsInfo.
                result = imApi.getGroupList("");
                break;
            case WHAT_GET_USERS_FROM_NET: {// 主动从网络上获取联系人列表
                // The timestamp key is prefixed with the cached user id, so each account keeps its
                // own incremental sync point; an empty default asks the server without a previous
                // timestamp.
                String lastTimeStamp = (String) PrefsUtil2.getValue(mActivity, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", "");
                boolean deleteDB = MyApplication.getInstance().isContactsNeedReset();
                // When a reset is pending, the flag is cleared first, the contact table is emptied
                // and the timestamp is set to null so the full contact list is fetched; a database
                // error still nulls the timestamp.
                if (deleteDB) {
                    MyApplication.getInstance().setContactsNeedReset(false);// 重置为false
                    DbUtils db = MyApplication.getInstance().getDbUtils();
                    // 删除以前的联系人列表缓存
                    try {
                        db.createTableIfNotExist(Contact.class);
                        db.deleteAll(Contact.class);
                        lastTimeStamp = null;
                    } catch (DbException e1) {
                        e1.printStackTrace();
                        lastTimeStamp = null;
                    }

                }

                result = imApi.getUserList(0, 5000, lastTimeStamp);
                break;
            }
            case WHAT_GET_USERS_FROM_LOCAL:
                // The local load fills mContactList and the application's contact cache here, not
                // in handleAction, which does nothing for this code; the string returned is only a
                // marker.
                mContactList = new ContactDao().queryAllContacts(getActivity());
                MyApplication.getInstance().loadContacts(mContactList);// 缓存所有联系人
                result = "local_thread";
                break;
            case WHAT_SAVE_USERS:
                // Persists the list parsed from the last network reply; handleAction only logs the
                // result.
                new ContactDao().saveContacts(getActivity(), mContactList);
                result = "local_thread";
                break;
            case WHAT_GET_GROUP_INFO:
                result = imApi.getGroupDetail(null, joinGroupId);
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        String response = (String) msg.obj;
        // Every reply closes the loading dialog first, whatever its what code.
        UiHelper.dismissDialog();
        switch (msg.what) {
            case WHAT_GET_GROUP_INFO:
                try {
                    // Reads Data.IMGroupInfo, builds the group's display name (skipping blank
                    // member names for default-named groups) and finds the proposer by matching
                    // the VoIP account; any failure is only printed.
                    JSONObject json = new JSONObject(response);
                    json = json.getJSONObject("Data").getJSONObject("IMGroupInfo");
                    ChatGroup group = JsonUtil.parseObject(json.toString(), ChatGroup.class);
                    String groupName = group.getGroupName();
                    if ("新建群组".equals(groupName)) {
                        StringBuffer sb = new StringBuffer();
                        List<Contact> contactList = group.getUsers();
                        for (Contact contact : contactList) {
                            String userName = contact.getUser_name();
                            if (StringUtils.isBlank(userName)) {
                                continue;
                            }
                            sb.append(userName + "、");
                        }
                        groupName = sb.deleteCharAt(sb.length() - 1).toString();
                    }

                    String proposerName = null;
                    for (Contact contact : mContactList) {
                        if (contact.getVoipAccount().equals(proposerId)) {
                            proposerName = contact.getUser_name();
                            break;
                        }
                    }
                    UiHelper.showShortToast(mActivity, proposerName + "加入\"" + groupName + "\"群");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WHAT_QUERY_GROUPS:
                String groupStr;
                try {
                    // A reply that does not parse leaves mGroupList unchanged and skips the
                    // reload; a good one replaces the list and rebuilds the conversations against
                    // it.
                    JSONObject json = new JSONObject(response);
                    groupStr = json.getJSONObject("Data").getJSONArray("IMGroupsInfo").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                mGroupList = JsonUtil.parseList(groupStr, ChatGroup.class);

                initConversation();// 获取组列表后获取对话内容
                break;
            case WHAT_GET_USERS_FROM_NET:
                ApiResponse res = JsonUtil.parseObject(response, ApiResponse.class);
                // On a successful reply, the optional TimeStamp is read separately so its absence
                // does not stop parsing; it then stays null and is stored as null. A missing Data
                // or UserInfo falls back to the local contact table.
                if (res.isSuccess()) {
                    String contactStr;
                    String timeStamp = null;
                    try {
                        JSONObject json = new JSONObject(response);
                        try {
                            timeStamp = String.valueOf(json.getJSONObject("Data").getLong("TimeStamp"));
                        } catch (Exception e) {
                        }

                        json = json.getJSONObject("Data");
                        contactStr = json.getJSONArray("UserInfo").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 解析失败时以本地数据为准
                        startThread(this, WHAT_GET_USERS_FROM_LOCAL, false);
                        break;
                    }
                    mContactList = new ContactDao().parseContacts(contactStr);
                    // The parsed contacts feed the application cache at once, the new timestamp is
                    // saved for the next incremental request, and the save to the database runs as
                    // its own request afterwards.
                    MyApplication.getInstance().loadContacts(mContactList);

                    // 保存本次获取联系人的时间戳
                    PrefsUtil2.putValue(mActivity, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", timeStamp);

                    // 将联系人保存到本地
                    startThread(this, WHAT_SAVE_USERS, false);
                } else {
                    // A reply marked as failed only shows its message; no local fallback is
                    // started on this path.
                    UiHelper.showToast(getActivity(), res.getMessage());
                }
                break;
            case WHAT_GET_USERS_FROM_LOCAL:
                if (!CollectionUtil.isEmpty(mContactList)) {
                }
                break;
            case WHAT_SAVE_USERS:
                LogUtil.error("test", "保存联系人成功");
                break;

        }
    }

    // ==========================公共方法===============================
    /**
     * 通过点击遮罩层隐藏搜索状态
     */
    public void hideOverlay() {
        // Performing a click on the overlay runs its annotated click handler, so this follows the
        // same steps as a user tapping the overlay.
        mOverlayView.performClick();
    }

    /**
     * 遮罩层是否显示 <br/>
     */
    public boolean isOverlayVisible() {
        return mOverlayView.getVisibility() == View.VISIBLE;
    }

    /**
     * 返回搜索结果是否显示出来
     */
    public boolean isSearchResultVisible() {
        return mSearchResult.getVisibility() == View.VISIBLE;
    }

    /**
     * 从结果显示回到主体界面
     */
    public void hideSearchResult() {
        // Hides the results before clearing focus; the focus listener then resets the hint and
        // icon and may clear the text, which runs the empty-text branch, and the overlay is hidden
        // last.
        mSearchResult.setVisibility(View.GONE);
        mSearch.clearFocus();
        UiHelper.hideKeyboard(mSearch);
        mOverlayView.setVisibility(View.GONE);
    }

    //更新未读的消息
    public void updateUnreadLabel() {
        // Only redraws the rows; the counts shown come from the adapter's current data.
        mAdapter.notifyDataSetChanged();
    }

    // ============ 从网络获取群列表
    private void refreshGroups() {
        // The reply is handled by the WHAT_QUERY_GROUPS branch, which ends by reloading the
        // conversations.
        startThread(this, WHAT_QUERY_GROUPS, false);
    }

    /**
     * -1 means every group type; set by showGroups and read by IMMsgAsyncTask when it filters
     * group conversations.
     */
    private int historyType = -1;
    /**
     * All actions go into one filter on a single reused InternalReceiver registered with the
     * activity, which is why onDestroyView unregisters it from the activity; a null array
     * registers nothing.
     */
    private final void registerReceiver(String[] actions) {
        if (actions != null) {
            final IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            if (internalReceiver == null) {
                internalReceiver = new InternalReceiver();
            }
            getActivity().registerReceiver(internalReceiver, filter);
        }
    }

    private InternalReceiver internalReceiver;
    private EMConnectionListener connectionListener;
    private GroupChangeListener groupChangeListener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each field is non-null only when afterViewInit set it for the current provider, so only
        // what was registered is removed.
        if (internalReceiver != null) {
            getActivity().unregisterReceiver(internalReceiver);
        }
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
        if (groupChangeListener != null) {
            EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
        }
    }

    private void showGroups(int type) {
        // historyType is set before the task starts because onPostExecute reads it when filtering;
        // the drawer is closed at once without waiting for the reload.
        historyType = type;
        new IMMsgAsyncTask().execute();
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }
}
