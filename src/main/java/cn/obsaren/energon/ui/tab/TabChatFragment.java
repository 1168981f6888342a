/*
 * Shows the conversation tab by merging recent chat SDK conversations with chat groups stored in
 * the local database into IMConversation rows, then lets the user narrow them to one of five
 * categories and open a chat. Network and database work goes through startThread with a WHAT_
 * code; run(what) does the work for that code, and handleAction(msg) consumes the returned string
 * under the same code, sometimes starting the next step (contacts: fetch from network, save,
 * reload locally). initConversation starts IMMsgAsyncTask, whose result replaces mList, drives the
 * adapter and starts IMMsgAsyncTaskFilter count passes that fill mapCount for the filter popup
 * labels. A broadcast receiver and SDK listeners, registered in afterViewInit and removed in
 * onDestroyView, trigger group syncs and list rebuilds when messages, group changes or
 * connectivity events arrive.
 */
package cn.obsaren.energon.ui.tab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.core.util.AppUtil;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ConversationAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.helper.AvatarUtils;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.QueryChatModel;
import cn.obsaren.energon.model.Solution;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.ui.addressbook.AddressBookActivity;
import cn.obsaren.energon.ui.agenda.AddAgendaActivity;
import cn.obsaren.energon.ui.application.CreateApplicationActivity;
import cn.obsaren.energon.ui.attend.AttendanceActivity;
import cn.obsaren.energon.ui.base.BaseFragment;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.chat.CreateGroupActivity;
import cn.obsaren.energon.ui.chat.QueryChatActivity;
import cn.obsaren.energon.ui.chat.model.IMConversation;
import cn.obsaren.energon.ui.crm.AddCustomerActivity;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.worklog.SubmitWorklogActivity;
import cn.obsaren.energon.widget.chat.MyListView;
import cn.obsaren.energon.widget.easemobichat.domain.GroupApplyInfo;
import cn.obsaren.energon.widget.easemobichat.utils.ChatMessageUtil;
import cn.obsaren.energon.widget.effect.ActionPopupWindow;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.IntUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.LogUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.qcloud.suixinbo.live.JitProgressDialog;
import com.tencent.qcloud.suixinbo.utils.NetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话功能界面
 */
public class TabChatFragment extends BaseFragment implements View.OnClickListener, NetTask {
    /**
     * Log tag used by the group application log line and by the error logs of the logout dialogs.
     */
    public String TAG = "TabChatFragment";

    /**
     * Lazily creates the shared fragment; the receiver and the SDK listeners reach the fragment
     * through this accessor. Because onDestroy sets instance back to null, a call after
     * destruction builds a new, unattached fragment rather than returning the destroyed one.
     */
    public static TabChatFragment getInstance() {
        if (instance == null) {
            instance = new TabChatFragment();
        }
        return instance;

    }

    /**
     * Shared fragment reference used by getInstance, by afterViewInit and by the receiver when
     * they start background work; cleared in onDestroy.
     */
    public static TabChatFragment instance;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    /**
     * Request codes: each value selects one branch in run and the branch with the same value in
     * handleAction, so the values must stay distinct.
     */
    private final static int WHAT_QUERY_GROUPS = 0;
    private final static int WHAT_GET_USERS_FROM_NET = 1;
    private final static int WHAT_GET_USERS_FROM_LOCAL = 2;
    private final static int WHAT_SAVE_USERS = 3;
    private final static int WHAT_GET_GROUP_INFO = 4;
    private static final int WHAT_QUERY_GROUPS_LOCAL = 5;
    private static final int WHAT_GET_SOLUTION_LIST = 6;

    /**
     * Title bar; the filter popup drops down beneath it.
     */
    @ViewInject(R.id.chat_head)
    private RelativeLayout mRelTitle;

    @ViewInject(R.id.head_title)
    private TextView mTitle;

    @ViewInject(R.id.btn_refresh)
    private Button mBtnRefresh;

    @ViewInject(R.id.head_left_btn)
    private ImageView mContact;

    @ViewInject(R.id.head_right_btn)
    private ImageView mAdd;

    /**
     * Search overlay; hidden by hideOverlay and, 500 ms after a pause, by onPause.
     */
    @ViewInject(R.id.chat_overlay)
    private LinearLayout mOverlayView;

    /**
     * Main pull-to-refresh list. initView adds the search header as a list header, so list
     * positions passed to the listeners are shifted by the header count.
     */
    @ViewInject(R.id.chat_listview)
    private PullToRefreshListView mListView;

    /**
     * Network error banner; shown by the receiver and the connection listener only when no network
     * is available, hidden otherwise.
     */
    @ViewInject(R.id.rl_chat_neterror_item)
    private RelativeLayout mChatNetErrorItem;

    @ViewInject(R.id.progressBar)
    private ProgressBar mProgressBar;

    @ViewInject(R.id.tv_connect_errormsg)
    private TextView mTvConnectErrorMsg;

    @ViewInject(R.id.chat_search_conversion_listview)
    private MyListView mConversionListView;

    @ViewInject(R.id.chat_search_conversion_notice)
    private TextView mConversionNotice;

    @ViewInject(R.id.chat_search_group_listview)
    private MyListView mGroupListView;

    @ViewInject(R.id.chat_search_group_notice)
    private TextView mGroupNotice;

    @ViewInject(R.id.chat_search_contact_listview)
    private MyListView mContactListView;

    @ViewInject(R.id.chat_search_contact_notice)
    private TextView mContactNotice;

    @ViewInject(R.id.chat_search_result_layout)
    private View mSearchResult;

    @ViewInject(R.id.head_title_img)
    private ImageView mTitleImg;

    @ViewInject(R.id.chat_search_empty_view)
    private TextView mSearchEmptyView;

    /**
     * Search field taken from the list header; it opens QueryChatActivity on tap and receives
     * voice recognition text.
     */
    private EditText mSearch;

    /**
     * Contact list shared with the background steps: replaced by the network parse, by the local
     * database query, and passed to the search screen.
     */
    private List<Contact> mContactList;

    /**
     * Last full, unfiltered conversation list produced by IMMsgAsyncTask; filter tasks read from
     * it and never write back into it.
     */
    private List<IMConversation> mList;

    /**
     * Adapter fed either with mList or with a filtered list from IMMsgAsyncTaskFilter.
     */
    private ConversationAdapter mAdapter;

    public TabMainActivity mMainActivity;

    private InternalReceiver internalReceiver;

    private MyConnectionListener mConnectionListener;

    private MyGroupChangeListener mGroupChangeListener;

    /**
     * Group id from a system message broadcast; run uses it for WHAT_GET_GROUP_INFO.
     */
    private String joinGroupId;

    /**
     * Account of the user who asked to join; handleAction matches it against each contact's VoIP
     * account to name that user in the toast.
     */
    private String proposerId;

    /**
     * Makes msgLoadShow run its loading animation once per view; onDestroyView resets it so a
     * recreated view shows it again.
     */
    private boolean isFirstEnable = false;

    /**
     * 聊天过滤器弹出框
     */
    private PopupWindow mFilterWindow;

    /**
     * Active filter: 0 shows everything, 1 to 4 are the categories and match positions in
     * filterBtns. A nonzero value suppresses the delayed reload in onResume and makes
     * IMMsgAsyncTask refilter instead of showing mList.
     */
    private int mChatFilterIndex;

    /**
     * Filter popup buttons in order all, my projects, joined projects, product management,
     * coordination; the list position equals the filter index. Null until the title is tapped for
     * the first time.
     */
    private List<Button> filterBtns;

    /**
     * Action popup for creating items; built once by showMoreWindow.
     */
    private ActionPopupWindow mMoreWindow;

    /**
     * Rebuilds the list 500 ms after resume, but only on the unfiltered view; with a category
     * selected the list stays as last filtered until the next rebuild.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mChatFilterIndex == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initConversation();
                }
            }, 500);
        }
        msgLoadShow();

    }

    /**
     * On the first resume of a view, switches the title to a loading state, schedules another
     * rebuild when unfiltered, and restores the title and arrow after 2000 ms. Because onResume
     * already schedules a rebuild, the first resume on the unfiltered view starts two rebuilds.
     */
    private void msgLoadShow() {
        if (!isFirstEnable) {
            mTitleImg.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTitle.setText("消息收取中...");
            mTitle.setTextColor(getResources().getColor(R.color.white));
            if (mChatFilterIndex == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initConversation();
                    }
                }, 500);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTitle.setText("全部聊天");
                    mTitle.setTextColor(getResources().getColor(R.color.golden));
                    mProgressBar.setVisibility(View.GONE);
                    mTitleImg.setVisibility(View.VISIBLE);
                }
            }, 2000);
            isFirstEnable = true;
        }
    }

    /**
     * Shows a cancelable loading dialog and picks the contact source: network
     * (WHAT_GET_USERS_FROM_NET) when available, otherwise the local database
     * (WHAT_GET_USERS_FROM_LOCAL). The dialog is dismissed later in handleAction by the solution
     * list or save step.
     */
    @Override
    protected void initData() {
        UiHelper.showCancelableDialog(getActivity(), "", getString(R.string.loading));
        mContactList = MyApplication.getInstance().getContacts();

        if (NetUtils.isNetworkAvailable(mActivity)) {
            startThread(this, WHAT_GET_USERS_FROM_NET, false);
        } else {
            startThread(this, WHAT_GET_USERS_FROM_LOCAL, false);
        }

        // Cast requires the host activity to be TabMainActivity; showMoreWindow relies on the same
        // host.
        mMainActivity = (TabMainActivity) this.getActivity();
    }

    @Override
    protected void initView(View view) {
        mTitle.setText(R.string.all_record);
        mTitle.setOnClickListener(this);

        // Manual refresh requests a group sync; unlike refreshGroups it passes true as the third
        // startThread argument.
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                startThread(TabChatFragment.this, WHAT_QUERY_GROUPS, true);
            }
        });
        mContact.setImageResource(R.drawable.contacts_icon);
        mContact.setOnClickListener(this);

        mAdd.setOnClickListener(this);
        mListView.setEmptyView(view.findViewById(R.id.chat_empty_view));
        // Pull from the top only, so onPullUpToRefresh just ends the refresh indicator.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnRefreshListener(mRefreshListener);
        ((ListView) mListView.getRefreshableView()).setOnItemLongClickListener(mItemLongClickListener);

        // The inflated view is added below as a list header, not a footer, which is why click
        // positions subtract the header count.
        View footer = View.inflate(mActivity, R.layout.chat_history_head, null);
        mSearch = (EditText) footer.findViewById(R.id.chat_search_et);
        // Not focusable, so no keyboard opens; a tap goes straight to the full search screen with
        // contacts and all stored groups.
        mSearch.setFocusable(false);
        mSearch.setEnabled(true);

        mSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QueryChatActivity.class);
                QueryChatModel queryChatModel = new QueryChatModel();
                queryChatModel.setContactList(mContactList);
                // The search screen gets a snapshot of the stored chat groups taken at tap time,
                // wrapped in a serializable QueryChatModel.
                queryChatModel.setChatGroupList(EnergonDao.getInstance().findAllChatGroups());
                intent.putExtra("queryData", queryChatModel);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_bot, R.anim.down_from_bot);
            }
        });

        View.OnClickListener VoiceOnclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchByVoice(v);
            }
        };
        ImageView iv_voice = (ImageView) footer.findViewById(R.id.chat_search_voice);
        TextView tv_filter = (TextView) footer.findViewById(R.id.history_filter);
        tv_filter.setOnClickListener(this);
        // Touching the search results hides the keyboard; returning false lets the touch still
        // reach the views underneath.
        mSearchResult.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UiHelper.hideKeyboard(mSearch);
                return false;
            }
        });
        iv_voice.setOnClickListener(VoiceOnclickListener);

        ((ListView) mListView.getRefreshableView()).addHeaderView(footer);
        // Adapter starts on an empty list; the first IMMsgAsyncTask result replaces its contents.
        mList = new ArrayList<IMConversation>();
        mAdapter = new ConversationAdapter(mActivity, mList);
        mListView.setAdapter(mAdapter);

        // Hides the add button when no user is logged in or the user lacks the create-group right;
        // the early return skips nothing else because this is the last step.
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if (userInfo == null) {
            mAdd.setVisibility(View.INVISIBLE);
            return;
        }
        if (!userInfo.isCreateGroupRight()) {
            mAdd.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Drops list data and clears the static instance so getInstance builds a fresh fragment next
     * time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter = null;
        mList = null;
        mContactList = null;
        instance = null;
    }

    /**
     * After 500 ms clears the search text and focus and hides the overlay, so a later return shows
     * a clean list.
     */
    @Override
    public void onPause() {
        super.onPause();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mSearch.setText("");
                mSearch.clearFocus();
                mOverlayView.setVisibility(View.GONE);

            }
        }, 500);

    }

    /**
     * Takes the first recognition candidate and drops its last character before placing it in the
     * search box, cursor at the end. Example: a five-character result becomes its first four
     * characters; results of one character or fewer are ignored.
     */
    private DialogRecognitionListener mRecognitionListener = new DialogRecognitionListener() {

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> rs = results != null ? results.getStringArrayList("results_recognition") : null;
            if (rs != null && rs.size() > 0) {
                String r = rs.get(0);
                LogUtil.info("test", "r--->" + r);
                if (!StringUtils.isEmpty(r) && r.length() > 1) {
                    mSearch.setText(rs.get(0).substring(0, rs.get(0).length() - 1));
                    mSearch.setSelection(mSearch.getText().toString().length());
                }
            }
        }

    };

    /**
     * Voice dialog, built on the first voice search and reused afterwards.
     */
    private BaiduASRDigitalDialog mDialog = null;

    /**
     * Builds the recognition dialog once with keys and a theme, then on every call updates the
     * existing dialog's parameter bundle before showing it, so the language setting applies to
     * each session.
     */
    @OnClick(R.id.search_voice)
    public void searchByVoice(View v) {
        if (mDialog == null && getActivity() != null) {
            Bundle params = new Bundle();
            params.putString("open_api_key", "YOUR_BAIDU_API_KEY");
            params.putString("open_secret_key", "YOUR_BAIDU_SECRET_KEY");
            params.putInt("BaiduASRDigitalDialog_theme", 16777217);
            mDialog = new BaiduASRDigitalDialog(getActivity(), params);
            mDialog.setDialogRecognitionListener(mRecognitionListener);
        }
        Bundle newParams = mDialog.getParams();
        newParams.putInt("prop", 20000);
        newParams.putString("language", "cmn-hans-CN");

        mDialog.show();
    }

    /**
     * Pull-down refreshes contacts and groups. The flag is set after both are started; the rebuild
     * that the group sync ends with reads it to skip recounting categories, then resets it.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshAddressList();
            refreshGroups();
            isPullDownToRefresh = true;
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mListView.onRefreshComplete();

        }
    };

    /**
     * Opens ChatActivity for the tapped row. The bundle always carries the row's contact as
     * groupId; group rows (type 0) add the stored ChatGroup, single rows (type 1) read
     * SpecialMessageType from the last message: 1 opens the customer service channel with the SDK
     * user name, 0 adds the cached contact when it exists. Any exception leaves the screen
     * unchanged.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Row index comes from the adapter item id; the size check below skips the tap
                // when that index lies past the end of the current list.
                int item = (int) parent.getItemIdAtPosition(position);
                Bundle bundle = new Bundle();
                if (mAdapter.getConversations().size() > item) {
                    IMConversation conversation = mAdapter.getConversations().get(item);
                    String contact = conversation.getContact();
                    bundle.putString("groupId", contact);
                    if (conversation.getType() == 0) { // 群聊
                        ChatGroup group = EnergonDao.getInstance().findChatGroupByBindId(contact);
                        bundle.putSerializable("group", group);
                    } else if (conversation.getType() == 1) { // 个人聊天
                        EMConversation emConversation = EMChatManager.getInstance().getConversation(contact);
                        int specialType = 0;
                        try {
                            // A missing last message or an attribute read failure leaves
                            // specialType at 0, so the row opens as an ordinary contact chat.
                            specialType =
                                    emConversation.getLastMessage() != null ? emConversation.getLastMessage()
                                            .getIntAttribute("SpecialMessageType", 0) : 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (specialType == 1) { // 客户服务
                            bundle.putInt("chatType", 1);
                            bundle.putString("userId", emConversation.getUserName());
                            bundle.putString("chatChannel", "customer_service_channel");

                        } else if (specialType == 0) {
                            if (!CollectionUtil.isEmpty(MyApplication.getInstance().getContacts())) {
                                Contact c = MyApplication.getInstance().findContact(contact);
                                if (c != null) {
                                    bundle.putSerializable("chatter", c);
                                    bundle.putInt("chatType", 1);
                                    bundle.putString("userId", c.getUser_id());
                                }
                            }
                        }
                    }
                    // Unread count is reset on the row under the finger, computed from the list
                    // position minus the header views, before the chat opens.
                    mAdapter.getConversations().get(position - ((ListView) mListView.getRefreshableView()).getHeaderViewsCount()).setUnReadNum("0");
                    mAdapter.notifyDataSetChanged();
                    UiHelper.startActivityWithBundle(getActivity(), ChatActivity.class, bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Long press opens an edit dialog for the row. The first option is relabeled to delete the
     * conversation while keeping messages; the second, shown only for single chats, deletes
     * conversation and messages. The unread option is hidden. The conversation is looked up by the
     * lowercased contact id.
     */
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final IMConversation conversation =
                    mAdapter.getConversations().get(position - ((ListView) mListView.getRefreshableView()).getHeaderViewsCount());

            final EMConversation emConversation =
                    EMChatManager.getInstance().getConversation(conversation.getContact().toLowerCase());
            // Passes the last message to ChatMessageUtil.handleMessage before the dialog is built.
            ChatMessageUtil.handleMessage(emConversation.getLastMessage(), getActivity());
            String groupName = conversation.getName();
            final String userNameOrGroupId = conversation.getContact().toLowerCase();

            View layout = View.inflate(mActivity, R.layout.dialog_edit_chat_history, null);
            TextView unreadTxt = null;
            TextView stickyTxt = null;
            TextView removeTxt = null;
            TextView groupText = (TextView) layout.findViewById(R.id.edit_chat_history_title);
            // Falls back to the generic group chat title when the row has no name.
            if (!StringUtils.isEmpty(groupName)) {
                groupText.setText(groupName);
            } else {
                groupText.setText(getString(R.string.group_chat));
            }
            unreadTxt = (TextView) layout.findViewById(R.id.edit_chat_history_unread);
            stickyTxt = (TextView) layout.findViewById(R.id.edit_chat_history_stick);
            removeTxt = (TextView) layout.findViewById(R.id.edit_chat_history_delete);

            final Dialog dialog = new Dialog(getActivity(), R.style.modify_group_dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);
            dialog.show();
            unreadTxt.setVisibility(View.GONE);

            stickyTxt.setText("删除会话");
            if (conversation.getType() == 0) {
                removeTxt.setVisibility(View.GONE);
            } else {
                removeTxt.setVisibility(View.VISIBLE);
                removeTxt.setText("删除会话和消息");
            }

            removeTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    try {
                        // Passing true here is the action labeled as deleting conversation and
                        // messages; the list is rebuilt right after.
                        EMChatManager.getInstance().deleteConversation(userNameOrGroupId, emConversation.getIsGroup(), true);
                        initConversation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            unreadTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    emConversation.getLastMessage().setUnread(true);
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

            stickyTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    try {
                        // Passing false deletes the conversation while keeping messages. For a
                        // group row the stored ChatGroup with that bind id is also deleted;
                        // without it IMMsgAsyncTask would re-add the group from the database as a
                        // row with no history.
                        EMChatManager.getInstance().deleteConversation(userNameOrGroupId, emConversation.getIsGroup(), false);
                        if (conversation.getType() == 0) {
                            MyApplication.getInstance().getDbUtils().delete(ChatGroup.class, WhereBuilder.b("bindGroupID", "=", userNameOrGroupId));
                        }
                        initConversation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            // Returning true consumes the long press so the item click does not also open the
            // chat.
            return true;
        }
    };

    /**
     * Clears focus, hides the keyboard and the search overlay when the mask is tapped.
     */
    @OnClick(R.id.chat_search_conversion_mask)
    public void hideOverlay(View v) {
        mSearch.clearFocus();
        UiHelper.hideKeyboard(mSearch);
        mOverlayView.setVisibility(View.GONE);
    }

    /**
     * Row for a stored group with no chat history: type 0, empty date, name and logo taken
     * straight from the group.
     */
    private IMConversation generateIMConversationByChatGroup(ChatGroup chatGroup) {
        IMConversation imConversation = new IMConversation();
        imConversation.setAvatar(chatGroup.getLogoUrl());
        imConversation.setName(chatGroup.getGroupName());
        imConversation.setContact(chatGroup.getBindGroupID());
        imConversation.setGroupType(chatGroup.getGroupType());
        imConversation.setType(0);
        imConversation.setDateCreated("");
        return imConversation;
    }

    /**
     * Row for a single chat. With a cached contact it fills avatar, name and user id; otherwise
     * only the SDK user name is set. groupType comes from the caller: 4 for customer service, -2
     * for ordinary contacts. The date is the last message time as a string.
     */
    private IMConversation generationIMConversationByEMConversation(EMConversation conversation, int groupType) {
        String contactId = conversation.getUserName();
        Contact contact = MyApplication.getInstance().findContact(contactId);
        IMConversation imConversation = new IMConversation();
        if (contact != null) {
            imConversation.setAvatar(contact.getHighImageUrl());
            imConversation.setName(contact.getUser_name());
            imConversation.setContact(contact.getUser_id());
        } else {
            imConversation.setContact(contactId);
        }
        imConversation.setGroupType(groupType);
        imConversation.setType(1);
        imConversation.setDateCreated(String.valueOf(conversation.getLastMessage().getMsgTime()));
        return imConversation;
    }

    /**
     * Row for a group that has chat history. A group named with the default new-group name and a
     * non-empty member list is renamed to its member names joined by the Chinese list separator.
     * Example: members A and B give A、B、 and the trailing separator is removed, leaving A、B.
     */
    private IMConversation getIMConversation(ChatGroup group, EMConversation conversation) {
        IMConversation imConversation = new IMConversation();
        StringBuilder sb = new StringBuilder();
        String name = group.getGroupName();
        List<Contact> contactList = group.getUsers();
        if (name.equals("新建群组") && !CollectionUtil.isEmpty(contactList)) {
            for (Contact c : contactList) {
                sb.append(c.getUser_name() + "、");
            }
            // A non-empty member list always adds at least one separator, so removing the last
            // character is in range.
            sb.deleteCharAt(sb.length() - 1);
            name = sb.toString();
            imConversation.setName(name);
        } else {
            imConversation.setName(name);
        }

        imConversation.setChatGroupId(group.getChatGroupID());
        imConversation.setUserCount(IntUtil.toInt(group.getUserCount(), 0));
        imConversation.setAvatar(group.getLogoUrl());
        imConversation.setUsers(group.getUsers());
        imConversation.setGroupType(group.getGroupType());
        imConversation.setContact(group.getBindGroupID());

        // The date is set only when a conversation is given, taken from its last message time.
        if (conversation != null) {
            imConversation.setDateCreated(conversation.getLastMessage().getMsgTime() + "");
        }
        return imConversation;
    }

    /**
     * 获取所有会话
     * 
     * @return
     */
    private ArrayList<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // 过滤掉messages size为0的conversation
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // Tracks lowercased user names so two SDK conversations differing only in letter case
        // produce one entry; the first one met wins.
        HashSet<String> existConversations = new HashSet<String>();
        // Reading the conversation table is guarded by the fragment's monitor; a conversation
        // whose read throws is skipped and the loop continues.
        synchronized (this) {
            for (EMConversation conversation : conversations.values()) {
                try {
                    // Conversations with no messages are dropped; each kept one is paired with its
                    // last message time for sorting.
                    if (conversation.getAllMessages().size() != 0
                            && !existConversations.contains(conversation.getUserName().toLowerCase())) {
                        existConversations.add(conversation.getUserName().toLowerCase());
                        sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // 对Conversation进行排序
        try {
            // A sorting failure is logged and the list stays in table order.
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * Sorts newest first by last message time. Example: times 100, 300, 200 become 300, 200, 100;
     * equal times compare as 0 through Long.equals.
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {
                if (con1.first.equals(con2.first)) {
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
     * Builds a group row like getIMConversation but with a caller-supplied date and appends it
     * directly to mList instead of returning it.
     */
    private void chatgroup2Conversation(ChatGroup group, String createdDate) {
        IMConversation iConversation = new IMConversation();
        StringBuilder sb = new StringBuilder();
        String groupName = group.getGroupName();
        if (groupName.equals("新建群组")) {
            List<Contact> contactList = group.getUsers();
            for (Contact c : contactList) {
                sb.append(c.getUser_name() + "、");
            }
            sb.deleteCharAt(sb.length() - 1);
            groupName = sb.toString();

            iConversation.setName(groupName);
        } else {
            iConversation.setName(groupName);
        }
        iConversation.setUserCount(IntUtil.toInt(group.getUserCount(), 0));
        iConversation.setAvatar(group.getLogoUrl());
        iConversation.setUsers(group.getUsers());
        iConversation.setGroupType(group.getGroupType());
        iConversation.setContact(group.getBindGroupID());
        iConversation.setDateCreated(createdDate);
        mList.add(iConversation);
    }

    /**
     * Registers the shared InternalReceiver for every action in the array through one filter; a
     * null array registers nothing. The receiver object is created once and reused.
     */
    private void registerReceiver(String[] actionArr) {
        if (actionArr != null) {
            IntentFilter filter = new IntentFilter();
            for (String action : actionArr) {
                filter.addAction(action);
            }
            if (internalReceiver == null) {
                internalReceiver = new InternalReceiver();
            }
            getActivity().registerReceiver(internalReceiver, filter);
        }
    }

    /**
     * Registers for IM events according to the user's provider: 1 uses the voice demo broadcast
     * actions only; 0 uses the SDK new-message and ack actions, app group and network actions and
     * connectivity changes, plus connection and group listeners. Other values register nothing.
     * Every path then requests the solution list and a group sync.
     */
    @Override
    protected void afterViewInit() {
        if (MyApplication.getInstance().getUserInfo().getiMServiceProvider() == 1) {
            String actionArr[] = new String[] { "com.voice.demo.INTENT_IM_RECIVE",
                    "com.voice.demo.INTENT_DELETE_GROUP_MESSAGE",
                    "com.voice.demo.INTENT_REMOVE_FROM_GROUP",
                    "com.voice.demo.INTENT_RECEIVE_SYSTEM_MESSAGE",
                    "com.voice.demo.INTENT_JOIN_GROUP_SUCCESS",
                    "com.voice.demo.INTENT_DISMISS_GROUP",
                    "com.voice.demo.INTENT_CONNECT_CCP",
                    "com.voice.demo.INTENT_DISCONNECT_CCP"
            };
            registerReceiver(actionArr);
        } else {
            if (MyApplication.getInstance().getUserInfo().getiMServiceProvider() == 0) {
                String actionArr[] = new String[] { EMChatManager.getInstance().getNewMessageBroadcastAction(),
                        EMChatManager.getInstance().getAckMessageBroadcastAction(),
                        "GroupChange", "com.talvevo.group.refresh", "com.talvevo.connect_net",
                        "android.net.conn.CONNECTIVITY_CHANGE" };
                registerReceiver(actionArr);

                // 注册一个监听连接状态的listener
                mConnectionListener = new MyConnectionListener();
                EMChatManager.getInstance().addConnectionListener(mConnectionListener);
                // 注册群聊相关的listener
                mGroupChangeListener = new MyGroupChangeListener();
                EMGroupManager.getInstance().addGroupChangeListener(mGroupChangeListener);
                // 通知sdk，UI 已经初始化完毕，注册了相应的receiver和listener, 可以接受broadcast了
                EMChat.getInstance().setAppInited();
            }
        }
        // Uses the static instance, so the fragment that receives the result is the shared one.
        startThread(instance, WHAT_GET_SOLUTION_LIST);
        refreshGroups();
    }

    /**
     * Resets the one-time loading display and unregisters the receiver and both SDK listeners; the
     * receiver object itself is kept for reuse on the next registerReceiver call.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFirstEnable = false;
        if (internalReceiver != null) {
            getActivity().unregisterReceiver(internalReceiver);
        }
        if (mConnectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(mConnectionListener);
            mConnectionListener = null;
        }
        if (mGroupChangeListener != null) {
            EMGroupManager.getInstance().removeGroupChangeListener(mGroupChangeListener);
            mGroupChangeListener = null;
        }
    }

    /**
     * 群聊广播接收者
     */
    public final class InternalReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the action string; intents without an action are ignored. The voice demo
         * actions all end in a list rebuild, with toasts for removal or dismissal, while SDK
         * actions handle new messages and read acknowledgements.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || StringUtils.isEmpty(intent.getAction())) {
                return;
            }
            String action = intent.getAction();
            if ("com.voice.demo.INTENT_IM_RECIVE".equals(action)
                    || "com.voice.demo.INTENT_DELETE_GROUP_MESSAGE".equals(action)
                    || "com.voice.demo.INTENT_REMOVE_FROM_GROUP".equals(action)
                    || "com.voice.demo.INTENT_RECEIVE_SYSTEM_MESSAGE".equals(action)
                    || "com.voice.demo.INTENT_DISMISS_GROUP".equals(action)
                    || "com.voice.demo.INTENT_JOIN_GROUP_SUCCESS".equals(action)) { // 云通讯连接
                if ("com.voice.demo.INTENT_REMOVE_FROM_GROUP".equals(action)) {
                    String groupId = null;
                    String tip = null;
                    if (intent.hasExtra("groupId")) {
                        groupId = intent.getStringExtra("groupId");
                    }
                    // The group name comes from the local database and is null when the group is
                    // not stored there.
                    tip = getString(R.string.remove_from_group, getGroupNameById(groupId));
                    UiHelper.showToastWithDuration(getActivity(), tip, 2000);
                } else if ("com.voice.demo.INTENT_DISMISS_GROUP".equals(intent.getAction())) {
                    String groupId = null;
                    String tip = null;
                    if (intent.hasExtra("groupId")) {
                        groupId = intent.getStringExtra("groupId");
                    }
                    tip = getString(R.string.dismiss_group, getGroupNameById(groupId));
                    UiHelper.showToastWithDuration(getActivity(), tip, 2000);
                } else if ("com.voice.demo.INTENT_RECEIVE_SYSTEM_MESSAGE".equals(intent.getAction())) {
                    // A join request notice is handled only when both extras are present; the ids
                    // are stored in fields and read back when WHAT_GET_GROUP_INFO runs.
                    if (intent.hasExtra("groupId") && intent.hasExtra("proposerId")) {
                        joinGroupId = intent.getStringExtra("groupId");
                        proposerId = intent.getStringExtra("proposerId");
                        startThread(TabChatFragment.instance, WHAT_GET_GROUP_INFO, false);
                    }
                }
                initConversation();
            } else if (EMChatManager.getInstance().getNewMessageBroadcastAction().equals(action)) {
                // 消息id
                String msgId = intent.getStringExtra("msgid");
                String from = intent.getStringExtra("from");
                // 根据消息id获得消息
                EMMessage message = EMChatManager.getInstance().getMessage(msgId);
                // 当前正在聊天的会话不在这里处理
                if (message != null && ChatActivity.activityInstance != null) {
                    // Group messages are matched against the open chat by target group id, single
                    // chats by sender; a match returns early because the chat screen handles that
                    // conversation.
                    if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                        if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())) {
                            return;
                        }
                    } else {
                        if (from.equals(ChatActivity.activityInstance.getToChatUsername())) {
                            return;
                        }
                    }

                }
                // For a group message whose group is missing locally, or stored without a chat
                // group id, the group detail is fetched on a new thread, given a generated avatar,
                // saved and the list rebuilt.
                if (message != null) {
                    if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                        try {
                            final ChatGroup group = MyApplication.getInstance().getDbUtils()
                                    .findFirst(ChatGroup.class, WhereBuilder.b("bindGroupID", "=", message.getTo()));
                            if (group == null || StringUtils.isEmpty(group.getChatGroupID())) {
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        String response = ImGroupRequests.getInstance().getGroupDetail(null, message.getTo());
                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = new JSONObject(response);
                                            jsonObject = jsonObject.getJSONObject("Data");
                                            jsonObject = jsonObject.getJSONObject("IMGroupInfo");
                                            ChatGroup chatGroup = JsonUtil.parseObject(jsonObject.toString(), ChatGroup.class);
                                            chatGroup.setLogoUrl(AvatarUtils.createGroupAvatar(chatGroup));
                                            List<ChatGroup> list = new ArrayList<ChatGroup>();
                                            list.add(chatGroup);
                                            EnergonDao.getInstance().saveChatGroups(list);
                                            initConversation();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // abortBroadcast stops an ordered broadcast from reaching lower-priority
                    // receivers; the message is then announced, the list redrawn and rebuilt.
                    abortBroadcast();
                    final EMMessage fMsg = message;
                    notifyNewMessage(fMsg);
                    updateUnreadLabel();
                    initConversation();
                }
            } else if (EMChatManager.getInstance().getAckMessageBroadcastAction().equals(action)) {
                // Read acknowledgement: marks the message as acked unless the chat screen is open
                // on that same single chat, in which case the message is left unchanged.
                abortBroadcast();
                String msgid = intent.getStringExtra("msgid");
                String from = intent.getStringExtra("from");
                EMConversation conversation = EMChatManager.getInstance().getConversation(from);
                if (conversation != null) {
                    EMMessage msg = conversation.getMessage(msgid);
                    if (msg != null) {
                        if (ChatActivity.activityInstance == null) {
                            msg.isAcked = true;
                        } else {
                            if (msg.getChatType() == EMMessage.ChatType.Chat
                                    && from.equals(ChatActivity.activityInstance.getToChatUsername())) {
                                return;
                            }
                            msg.isAcked = true;
                        }
                    }
                }
            } else if ("GroupChange".equals(action)) {
                refreshGroups();
            } else if ("com.talvevo.group.refresh".equals(action)) {
                initConversation();
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action) || (action.equalsIgnoreCase("com.talvevo.connect_net"))) {
                if (mChatNetErrorItem != null) {
                    mChatNetErrorItem.setVisibility(View.GONE);
                    if (!NetUtils.isNetworkAvailable(getActivity())) {
                        mChatNetErrorItem.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Reacts to IM connection changes. On connect, if the fragment is attached, it shows the
     * online toast, hides the banner, reloads groups and conversations in the SDK, dismisses the
     * app-level connection dialog and rebuilds the list, all on the UI thread.
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TabChatFragment thisFragment = TabChatFragment.getInstance();
                    if (thisFragment.isAdded()) {
                        UiHelper.showToast(getActivity(), getString(R.string.online));
                        mChatNetErrorItem.setVisibility(View.GONE);
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        AlertDialog connectMsgDialog = MyApplication.getInstance().getDialog();
                        if (connectMsgDialog != null) {
                            connectMsgDialog.dismiss();
                        }
                        thisFragment.initConversation();
                    }
                }
            });

        }

        @Override
        public void onDisconnected(final int errorCode) {
            // On disconnect, work happens only while the fragment is attached. The two error codes
            // with their own comments below open the account dialogs; any other code shows the
            // banner only when no network is available.
            final TabChatFragment thisFragment = TabChatFragment.getInstance();
            if (thisFragment.isAdded()) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mChatNetErrorItem.setVisibility(View.GONE);
                        if (errorCode == -1023) {
                            // 显示帐号已经被移除
                            showAccountRemovedDialog();
                        } else if (errorCode == -1014) {
                            // 显示帐号在其他设备登陆dialog
                            showConflictDialog();
                        } else {
                            if (!NetUtils.isNetworkAvailable(getActivity())) {
                                mChatNetErrorItem.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Group events from the IM SDK. Invitations and membership changes refresh or rebuild the list
     * on the UI thread; acceptance and invitation events raise a new-message notification.
     */
    private class MyGroupChangeListener implements GroupChangeListener {
        @Override
        public void onInvitationReceived(String groupId, final String inviter, String reason, String extra) {
            boolean hasGroup = false;
            List<EMGroup> myGroups = EMGroupManager.getInstance().getAllGroups();
            for (EMGroup group : myGroups) {
                if (group.getGroupId().equals(groupId)) {
                    hasGroup = true;
                    break;
                }
            }
            if (!hasGroup)
                return;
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
            // Builds an incoming text message from the inviter to the group with a random id, then
            // raises the new-message notification.
            EMMessage cmdMsg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
            cmdMsg.setFrom(inviter);
            cmdMsg.setTo(groupId);
            cmdMsg.setMsgId(UUID.randomUUID().toString());
            TextMessageBody body = new TextMessageBody(inviter + "邀请加入");
            cmdMsg.addBody(body);
            EMNotifier.getInstance(getActivity()).notifyOnNewMsg();
        }

        @Override
        public void onInvitationDeclined(String groupId, String inviter, String reason) {
            EMMessage cmdMsg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
            cmdMsg.setFrom(inviter);
            cmdMsg.setTo(groupId);
            cmdMsg.setMsgId(UUID.randomUUID().toString());
            TextMessageBody body = new TextMessageBody(inviter + "被邀请加入");
            cmdMsg.addBody(body);
            EMNotifier.getInstance(getActivity()).notifyOnNewMsg();
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            // After the toast, deletes the group's conversation on the UI thread; the list is
            // rebuilt whether or not the deletion throws.
            UiHelper.showLongToast(getActivity(), getString(R.string.you_are_group));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMChatManager.getInstance().deleteConversation(groupId);
                        initConversation();
                    } catch (Exception e) {
                        initConversation();
                    }

                }
            });
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName) {
            // After deleting the group's conversation, runs a full server group sync instead of a
            // local rebuild.
            UiHelper.showLongToast(getActivity(), getString(R.string.the_current_group));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMChatManager.getInstance().deleteConversation(groupId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshGroups();
                }
            });
        }

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applicant, String reason) {

            // Fills a GroupApplyInfo with applicant, time, group and reason, marks it as applied
            // and logs it; the object stays local to this callback.
            final GroupApplyInfo applyInfo = new GroupApplyInfo();
            applyInfo.setFrom(applicant);
            applyInfo.setTime(System.currentTimeMillis());

            applyInfo.setGroupId(groupId);
            applyInfo.setGroupName(groupName);
            applyInfo.setReason(reason);
            Log.d(TAG, applicant + " 申请加入群聊：" + groupName);
            applyInfo.setStatus(GroupApplyInfo.ApplyState.BEAPPLYED);
        }

        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {
            // Saves an incoming message from the accepter into the group conversation so the
            // acceptance appears in history, then raises the notification.
            String st4 = getResources().getString(R.string.Agreed_to_your_group_chat_application);
            EMMessage cmdMsg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
            cmdMsg.setFrom(accepter);
            cmdMsg.setTo(groupId);
            cmdMsg.setMsgId(UUID.randomUUID().toString());
            TextMessageBody body = new TextMessageBody(accepter + st4);
            cmdMsg.addBody(body);
            EMChatManager.getInstance().saveMessage(cmdMsg);
            EMNotifier.getInstance(getActivity()).notifyOnNewMsg();
        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
        }
    }

    /**
     * Each call starts a new task; when calls overlap, every finished task replaces mList, so the
     * last one to finish decides what is shown.
     */
    public void initConversation() {
        new IMMsgAsyncTask().execute();
    }

    /**
     * Builds the conversation list off the UI thread and applies it on the UI thread. Rows come in
     * this order: SDK conversations newest first (groups found in the database, customer service
     * chats, known contacts), then stored groups with no conversation.
     */
    private final class IMMsgAsyncTask extends AsyncTask<Void, Void, List<IMConversation>> {

        @Override
        protected List<IMConversation> doInBackground(Void... params) {
            List<IMConversation> msgList = null;
            try {
                List<EMConversation> conversations = loadConversationsWithRecentChat();
                List<ChatGroup> chatGroupsList = EnergonDao.getInstance().findAllChatGroups();
                // A copy-on-write list, so filter tasks iterating mList on other threads see a
                // fixed snapshot.
                msgList = new CopyOnWriteArrayList<IMConversation>();
                if (!CollectionUtil.isEmpty(conversations)) {
                    List<ChatGroup> filterList = new ArrayList<ChatGroup>();
                    for (EMConversation conversation : conversations) {
                        if (conversation != null) {
                            // The labeled block stops scanning groups after the first bind id
                            // match; the code after it still runs but only acts on single chats. A
                            // group conversation with no stored ChatGroup produces no row.
                            out: if (!CollectionUtil.isEmpty(chatGroupsList))
                                for (ChatGroup g : chatGroupsList) {
                                    if (conversation.getIsGroup() && g.getBindGroupID().equals(conversation.getUserName())) {
                                        msgList.add(getIMConversation(g, conversation));
                                        filterList.add(g);
                                        break out;
                                    }
                                }
                            int specialType = 0;
                            if (!conversation.getIsGroup()) {
                                // Single chats tagged SpecialMessageType 1 become customer service
                                // rows (groupType 4); others become rows only when the user is a
                                // cached contact (groupType -2), so chats with unknown users are
                                // dropped.
                                specialType = conversation.getLastMessage().getIntAttribute("SpecialMessageType", 0);
                                if (specialType == 1) {
                                    msgList.add(generationIMConversationByEMConversation(conversation, 4));
                                } else {
                                    if (MyApplication.getInstance().findContact(conversation.getUserName()) != null) {
                                        msgList.add(generationIMConversationByEMConversation(conversation, -2));
                                    }
                                }
                            }
                        }
                    }
                    // 归并群聊列表
                    if (!CollectionUtil.isEmpty(filterList)) {
                        // Groups already shown through a conversation are removed; the rest are
                        // appended without a date. Example: stored G1, G2, G3 with history only
                        // for G1 and one contact gives G1, contact, G2, G3.
                        chatGroupsList.removeAll(filterList);
                    }
                    for (ChatGroup g : chatGroupsList) {
                        msgList.add(generateIMConversationByChatGroup(g));
                    }
                } else {
                    if (!CollectionUtil.isEmpty(chatGroupsList)) {
                        for (ChatGroup g : chatGroupsList) {
                            msgList.add(generateIMConversationByChatGroup(g));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building the list yields null. onPostExecute then keeps the
                // previous mList.
                msgList = null;
            }
            return msgList;
        }

        @Override
        protected void onPostExecute(List<IMConversation> result) {
            // Ends the pull-refresh indicator; a null result keeps the previous mList.
            mListView.onRefreshComplete();
            if (result != null) {
                mList = result;
            }
            // With a category selected, filterChat refilters the new list and resets the title;
            // otherwise the full list goes to the adapter.
            if (mChatFilterIndex != 0) {
                filterChat(mChatFilterIndex);
            } else {
                mAdapter.setConversations(mList);
                mAdapter.notifyDataSetChanged();
            }
            //更新个数统计
            if (!isPullDownToRefresh) {
                // Unless the rebuild came from a pull-down, counts for categories 1 to 4 are
                // recalculated into mapCount without touching the adapter; category 0 is not
                // counted here.
                new IMMsgAsyncTaskFilter().execute(new FilterParam(1, true));
                new IMMsgAsyncTaskFilter().execute(new FilterParam(2, true));
                new IMMsgAsyncTaskFilter().execute(new FilterParam(3, true));
                new IMMsgAsyncTaskFilter().execute(new FilterParam(4, true));
            }
            isPullDownToRefresh = false;

        }
    }

    /**
     * Returns the display name of a stored group, or null when no stored group has that bind id.
     * Default-named groups with members are shown as member names joined by the list separator.
     */
    private String getGroupNameById(String groupId) {
        String groupName = null;
        ChatGroup chatGroup = EnergonDao.getInstance().findChatGroupByBindId(groupId);

        if (chatGroup != null && chatGroup.getBindGroupID().equals(groupId)) {
            if (chatGroup.getGroupName().equals("新建群组") && !CollectionUtil.isEmpty(chatGroup.getUsers())) {
                StringBuilder sb = new StringBuilder();
                List<Contact> contactList = chatGroup.getUsers();
                for (Contact c : contactList) {
                    sb.append(c.getUser_name() + "、");
                }
                sb.deleteCharAt(sb.length() - 1);
                groupName = sb.toString();
            } else {
                groupName = chatGroup.getGroupName();
            }
        }
        return groupName;
    }

    /**
     * Server time read from the group list response; after a sync it is saved per user as
     * lastUpdateTime and sent with the next WHAT_QUERY_GROUPS request.
     */
    private String groupLastUpdateTime;

    /**
     * Parses a group list response, builds avatars for groups that have members, saves the groups
     * and rebuilds the list. A progress dialog is shown only on the first sync, when no update
     * time was saved yet.
     */
    public class GroupAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFirstSyncGroups) {
                JitProgressDialog.showDialog(mActivity, "正在同步群组…");
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String responseStr = params[0];
                // A response without Data skips parsing; any exception is logged and the task
                // still reaches onPostExecute.
                String data = new JSONObject(responseStr).optString("Data");
                if (!StringUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray = jsonObject.optJSONArray("IMGroupsInfo");
                    long l = System.currentTimeMillis();
                    LogUtil.info("groups", l + "");
                    List<ChatGroup> chatGroups = JsonUtil.parseArray(jsonArray.toString(), ChatGroup.class);
                    // Logs parse time in whole seconds; integer division turns 1500 ms into 1.
                    LogUtil.info("groups len", (System.currentTimeMillis() - l) / 1000 + "");

                    for (ChatGroup chatGroup : chatGroups) {
                        if (chatGroup != null) {
                            if (!CollectionUtil.isEmpty(chatGroup.getMembers())) {
                                String icon = AvatarUtils.createGroupAvatar(chatGroup);
                                chatGroup.setLogoUrl(icon);
                            }
                        }
                    }

                    // Only a non-empty group list is saved; an empty one leaves the stored groups
                    // as they are.
                    if (!CollectionUtil.isEmpty(chatGroups)) {
                        EnergonDao.getInstance().saveChatGroups(chatGroups);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Clears the first-sync state so later syncs run without the progress dialog.
            if (isFirstSyncGroups) {
                JitProgressDialog.dismissDialog();
                isFirstSyncGroups = false;
            }

            // The saved update time advances whenever the response carried a server time,
            // independent of whether parsing succeeded.
            if (!StringUtils.isEmpty(groupLastUpdateTime)) {
                PrefsUtil2.putValue(mActivity, MyApplication.getInstance().getCachedUserId() + "lastUpdateTime", groupLastUpdateTime);
            }
            initConversation();
            super.onPostExecute(v);
        }
    }

    /**
     * Runs the work for one request code and returns the response string. Local database steps
     * return the marker local_thread so handleAction still runs their branch; an exception or an
     * unknown code returns null and handleAction then does nothing.
     */
    @Override
    public String run(int what) {
        String response = null;
        try {
            ImGroupRequests request = ImGroupRequests.getInstance();
            switch (what) {
                case WHAT_GET_GROUP_INFO: {
                    response = request.getGroupDetail(null, joinGroupId);
                    break;
                }
                case WHAT_GET_USERS_FROM_NET: {
                    // Contacts are fetched incrementally from the last saved timestamp for this
                    // user; when a reset is requested the flag is cleared first and a null
                    // timestamp asks for the full list, so only one full fetch follows each reset.
                    // Up to 5000 users are requested from offset 0.
                    String lastTimeStamp = (String) PrefsUtil2.getValue(mActivity, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", "");
                    if (MyApplication.getInstance().isContactsNeedReset()) {
                        MyApplication.getInstance().setContactsNeedReset(false);
                        lastTimeStamp = null;
                    }
                    response = request.getUserList(0, 5000, lastTimeStamp);
                    break;
                }
                case WHAT_GET_USERS_FROM_LOCAL: {
                    ContactDao dao = new ContactDao();
                    // Loads stored contacts into mContactList and into the application's contact
                    // cache used by row building and chat opening.
                    mContactList = dao.queryAllContacts(getActivity());
                    MyApplication.getInstance().loadContacts(mContactList);
                    response = "local_thread";
                    break;
                }
                case WHAT_SAVE_USERS: {
                    ContactDao dao = new ContactDao();
                    dao.saveContacts(getActivity(), mContactList);
                    response = "local_thread";
                    break;
                }
                case WHAT_QUERY_GROUPS: {
                    // An empty saved update time marks the first sync, so the following
                    // GroupAsyncTask shows its progress dialog.
                    String time = (String) PrefsUtil2.getValue(mActivity, MyApplication.getInstance().getCachedUserId() + "lastUpdateTime", "");
                    if (StringUtils.isEmpty(time)) {
                        isFirstSyncGroups = true;
                    }
                    response = request.getGroupList(time);
                    break;
                }
                // Rebuilds the list directly from here; the response stays null, so handleAction's
                // branch for this code is not reached through run.
                case WHAT_QUERY_GROUPS_LOCAL: {
                    initConversation();
                    break;
                }
                case WHAT_GET_SOLUTION_LIST: {
                    CrmRequests crmRequests = CrmRequests.getInstance();
                    response = crmRequests.getSolutionTypeList();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Starts the contact chain: network fetch, then save, then local reload.
     */
    private void refreshAddressList() {
        startThread(this, WHAT_GET_USERS_FROM_NET, false);
    }

    /**
     * Requests a group list change since the last saved update time.
     */
    private void refreshGroups() {
        startThread(this, WHAT_QUERY_GROUPS, false);

    }

    /**
     * True while the first group sync is running; set in run when no update time is stored and
     * cleared by GroupAsyncTask.
     */
    private boolean isFirstSyncGroups;

    /**
     * Set by pull-down so the next list rebuild skips recounting categories; reset after every
     * rebuild.
     */
    private boolean isPullDownToRefresh = false;

    /**
     * Handles each background result by request code; null responses are ignored entirely.
     */
    @Override
    public void handleAction(Message msg) {
        String responseStr = (String) msg.obj;
        JSONObject jObject;
        if (responseStr != null) {
            switch (msg.what) {
                // Stores the solution types in the application and dismisses the loading dialog
                // opened in initData; a JSON error leaves the dialog open.
                case WHAT_GET_SOLUTION_LIST: {
                    try {
                        jObject = new JSONObject(responseStr);
                        jObject = jObject.getJSONObject("Data");
                        String jsonStr = jObject.getJSONArray("SolutionList").toString();
                        MyApplication.getInstance().setSolutions(JsonUtil.parseArray(jsonStr, Solution.class));
                        UiHelper.dismissDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case WHAT_QUERY_GROUPS: {
                    try {
                        // Reads the server time when present; the raw response is passed to
                        // GroupAsyncTask regardless, which parses it again.
                        JSONObject jsonObject = new JSONObject(responseStr);
                        jsonObject = jsonObject.optJSONObject("Data");
                        if (jsonObject != null) {
                            groupLastUpdateTime = jsonObject.optString("ServiceTime");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    new GroupAsyncTask().execute(responseStr);
                    break;
                }

                // A successful reply saves the new timestamp, then parses the user array. A parse
                // error or an empty list falls back to the local database; a non-empty list is
                // saved first, and WHAT_SAVE_USERS then reloads locally. An unsuccessful reply
                // only shows its message.
                case WHAT_GET_USERS_FROM_NET: {
                    ApiResponse response = JsonUtil.parseObject(responseStr, ApiResponse.class);
                    if (response.isSuccess()) {
                        String timeStamp;
                        try {
                            jObject = new JSONObject(responseStr);
                            // The timestamp is stored before the user array is read, so it is kept
                            // even when that read fails.
                            timeStamp = jObject.getJSONObject("Data").getLong("TimeStamp") + "";
                            PrefsUtil2.putValue(mActivity, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", timeStamp);
                            jObject = new JSONObject(responseStr);
                            String result = jObject.getJSONObject("Data").getJSONArray("UserInfo").toString();
                            ContactDao dao = new ContactDao();
                            mContactList = dao.parseContacts(result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            startThread(this, WHAT_GET_USERS_FROM_LOCAL, false);
                            return;
                        }
                        if (!CollectionUtil.isEmpty(mContactList)) {
                            UiHelper.showCancelableDialog(mActivity, "", getString(R.string.updating_address_book));
                            startThread(this, WHAT_SAVE_USERS, false);
                        } else {
                            startThread(this, WHAT_GET_USERS_FROM_LOCAL, false);
                        }

                    } else {
                        UiHelper.showToast(getActivity(), response.getMessage());
                    }
                    break;
                }
                // Save finished: dismiss the updating dialog and reload contacts from the database
                // into the cache.
                case WHAT_SAVE_USERS: {
                    UiHelper.dismissDialog();
                    startThread(this, WHAT_GET_USERS_FROM_LOCAL, false);
                    LogUtil.info("test", "保存联系人成功");
                    break;
                }
                // Announces a join: the group name is resolved like getGroupNameById, and the
                // proposer is looked up among contacts by VoIP account; userName stays null when
                // no contact matches.
                case WHAT_GET_GROUP_INFO: {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        jsonObject = jsonObject.getJSONObject("Data");
                        jsonObject = jsonObject.getJSONObject("IMGroupInfo");
                        ChatGroup chatGroup = JsonUtil.parseObject(jsonObject.toString(), ChatGroup.class);
                        String groupName = chatGroup.getGroupName();
                        if ("新建群组".equals(groupName)) {
                            List<Contact> contactList = chatGroup.getUsers();
                            StringBuilder sb = new StringBuilder();
                            for (Contact c : contactList) {
                                String temp = c.getUser_name();
                                if (!StringUtils.isEmpty(temp)) {
                                    sb.append(temp + "、");
                                }
                            }
                            // If every member name is empty the builder is empty here; the
                            // resulting exception is caught below and no toast is shown.
                            sb.deleteCharAt(sb.length() - 1);
                            groupName = sb.toString();
                        }
                        String userName = null;
                        for (Contact c : mContactList) {
                            if (c.getVoipAccount().equals(proposerId)) {
                                userName = c.getUser_name();
                                break;
                            }
                        }
                        UiHelper.showShortToast(mActivity, userName + "加入\"" + groupName + "\"群");
                        UiHelper.dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case WHAT_QUERY_GROUPS_LOCAL: {
                    initConversation();
                    break;
                }
            }
        }
    }

    /**
     * Input for one filter pass: the category index and whether only the count is wanted.
     */
    public class FilterParam {
        public boolean isOnlyCalc;
        public int filerIndex;

        public FilterParam(int filerIndex) {
            super();
            this.filerIndex = filerIndex;
        }

        public FilterParam(int filerIndex, boolean isOnlyCalc) {
            super();
            this.filerIndex = filerIndex;
            this.isOnlyCalc = isOnlyCalc;
        }

    }

    /**
     * Filters mList for one category off the UI thread. Index 0 returns mList itself; 1 and 2 keep
     * rows whose stored group has type 1 or 2 or a project flag of "1", split by whether the
     * current user owns it; 3 keeps rows with groupType 3; 4 keeps rows with groupType 0. Any
     * other index yields an empty list.
     */
    private final class IMMsgAsyncTaskFilter extends AsyncTask<TabChatFragment.FilterParam, Void, FilterResult> {

        @Override
        protected FilterResult doInBackground(FilterParam... params) {
            List<IMConversation> reList = new ArrayList<>();
            FilterParam param = params[0];
            switch (param.filerIndex) {
                case 0:
                    reList = mList;
                    break;
                case 1:// 我的项目
                case 2:
                    // 参与项目
                    if (mList != null) {
                        for (IMConversation cont : mList) {
                            // Categories 1 and 2 read the group type from the database, unlike 3
                            // and 4 which use the row's own groupType. Example: a type 1 group
                            // owned by the current user counts under 1, not 2.
                            ChatGroup chartGroup = EnergonDao.getInstance().findChatGroupByBindId(cont.getContact());
                            if (chartGroup != null && (chartGroup.getGroupType() == 1 || chartGroup.getGroupType() == 2  || chartGroup.getProjectEnabled().equals("1"))) {
                                boolean isOwner = MyApplication.getInstance().getUserInfo().getUserID().equals(chartGroup.getGroupOwner());
                                if (param.filerIndex == 1) {
                                    if (isOwner) {
                                        reList.add(cont);
                                    }
                                } else {
                                    if (!isOwner) {
                                        reList.add(cont);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    // 产品管理
                    if (mList != null) {
                        for (IMConversation cont : mList) {
                            if (cont.getGroupType() == 3) {
                                reList.add(cont);
                            }
                        }
                    }
                    break;
                case 4:
                    // 协作沟通
                    if (mList != null) {
                        for (IMConversation cont : mList) {
                            if (cont.getGroupType() == 0) {
                                reList.add(cont);
                            }
                        }
                    }
                    break;
            }

            FilterResult rd = new FilterResult();
            rd.filterIndex = param.filerIndex;
            rd.list = reList;
            rd.isOnlyCalc = param.isOnlyCalc;

            return rd;
        }

        @Override
        protected void onPostExecute(FilterResult result) {
            // The count is stored for every pass. For display passes, a category list replaces the
            // adapter data and its button label, and index 0 only replaces the adapter data.
            mapCount.put(result.filterIndex, result.list.size());
            if (!result.isOnlyCalc) {
                if (result.filterIndex != 0) {
                    if (filterBtns != null && filterBtns.size() > 0) {
                        mAdapter.setConversations(result.list);
                        String title = filterBtns.get(result.filterIndex).getText().toString();
                        // Strips any previous count suffix before appending the new one. Example:
                        // a label ending in (3) with five results becomes the same text ending in
                        // (5).
                        int index = title.indexOf("(");
                        if (index == -1) {
                            index = title.length();
                        }

                        filterBtns.get(result.filterIndex)
                                .setText(title.substring(0, index) + String.format("(%s)", result.list.size()));
                    }

                } else {
                    mAdapter.setConversations(result.list);
                }
            }
        }

    }

    /**
     * Output of one filter pass, carrying the index and mode through to onPostExecute.
     */
    public class FilterResult {
        public int filterIndex;
        public List<IMConversation> list;
        public boolean isOnlyCalc;
    }

    /**
     * Category index to row count, filled by filter passes; the popup reads entries 1 to 4 when it
     * is first built.
     */
    private Map<Integer, Integer> mapCount = new HashMap<Integer, Integer>();

    /**
     * Switches the visible category: indices at or above the button count are ignored, otherwise
     * the buttons and title are updated, the index is stored and a display pass is started.
     * filterBtns must already exist, which happens when the filter popup is first opened.
     */
    private void filterChat(int index) {
        if (index < filterBtns.size()) {
            for (int i = 0; i < filterBtns.size(); i++) {
                filterBtns.get(i).setSelected(false);
            }
            String title = index == 1 ? "我的项目"
                    : (index == 2
                            ? "参与项目" : (index == 3 ? "产品管理" : (index == 4 ? "协作沟通" : "全部聊天")));
            mTitle.setText(title);
            filterBtns.get(index).setSelected(true);
            mChatFilterIndex = index;
            new IMMsgAsyncTaskFilter().execute(new FilterParam(index));
        }

    }

    /**
     * Single click handler for the title, header buttons, filter popup buttons and action popup
     * buttons, dispatching on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_title:
                // The filter popup is built on the first title tap; its labels take the counts
                // stored at that moment, and later filter passes update them.
                if (mFilterWindow == null) {
                    View popupView = View.inflate(mActivity, R.layout.popup_chat_filter, null);
                    mFilterWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mFilterWindow.setBackgroundDrawable(new ColorDrawable());
                    mFilterWindow.setOutsideTouchable(true);
                    mFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            mTitleImg.setImageResource(R.drawable.downward);

                        }
                    });

                    Button allMessageBtn = (Button) popupView.findViewById(R.id.btn_allMessage);
                    Button myProjectBtn = (Button) popupView.findViewById(R.id.btn_myProject);
                    myProjectBtn.setText(myProjectBtn.getText().toString() + String.format("(%s)", mapCount.get(1)));
                    Button relationalProjectBtn = (Button) popupView.findViewById(R.id.btn_relationalProject);
                    relationalProjectBtn.setText(relationalProjectBtn.getText().toString() + String.format("(%s)", mapCount.get(2)));
                    Button productManageBtn = (Button) popupView.findViewById(R.id.btn_productManage);
                    productManageBtn.setText(productManageBtn.getText().toString() + String.format("(%s)", mapCount.get(3)));
                    Button coordinationBtn = (Button) popupView.findViewById(R.id.btn_coordination);
                    coordinationBtn.setText(coordinationBtn.getText().toString() + String.format("(%s)", mapCount.get(4)));

                    allMessageBtn.setOnClickListener(this);
                    myProjectBtn.setOnClickListener(this);
                    relationalProjectBtn.setOnClickListener(this);
                    productManageBtn.setOnClickListener(this);
                    coordinationBtn.setOnClickListener(this);
                    filterBtns = new ArrayList<Button>();
                    filterBtns.add(allMessageBtn);
                    filterBtns.add(myProjectBtn);
                    filterBtns.add(relationalProjectBtn);
                    filterBtns.add(productManageBtn);
                    filterBtns.add(coordinationBtn);
                    // Building the popup also resets the view to the unfiltered category.
                    filterChat(0);

                }
                mFilterWindow.showAsDropDown(mRelTitle);
                mTitleImg.setImageResource(R.drawable.upward);
                break;
            // Filter views pass -1, 1 or 2; -1 matches no category case in the filter task and
            // produces an empty list.
            case R.id.product_history_filter: {
                showGroups(-1);
                break;
            }
            case R.id.customer_history_filter: {
                showGroups(1);
                break;
            }
            case R.id.learn_history_filter: {
                showGroups(2);
                break;
            }
            case R.id.head_left_btn:
                UiHelper.startActivity(mActivity, AddressBookActivity.class);
                break;
            case R.id.head_right_btn:
                showMoreWindow();
                break;
            // Each create action starts its screen and then closes the action popup.
            case R.id.btn_act_group:
                UiHelper.startActivity(getActivity(), CreateGroupActivity.class);
                mMoreWindow.dismiss();
                break;
            // Opens customer creation preset to the individual customer type, index 0, in add
            // mode.
            case R.id.btn_act_customer: {
                Bundle bundle = new Bundle();
                Option type = new Option();
                type.setIndexValue(0);
                type.setName("个人客户");
                bundle.putSerializable("CustomerType", type);
                bundle.putBoolean("isAdd", true);
                UiHelper.startActivityWithBundle(getActivity(), AddCustomerActivity.class, bundle);
                mMoreWindow.dismiss();
                break;
            }
            case R.id.btn_act_chance:
                UiHelper.startActivity(getActivity(), AddAgendaActivity.class);
                mMoreWindow.dismiss();
                break;
            case R.id.btn_act_application:
                UiHelper.startActivity(getActivity(), CreateApplicationActivity.class);
                mMoreWindow.dismiss();
                break;
            case R.id.btn_act_attend: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isOutside", true);
                UiHelper.startActivityWithBundle(getActivity(), AttendanceActivity.class, bundle);
                mMoreWindow.dismiss();
                break;
            }
            case R.id.btn_act_worklog:
                UiHelper.startActivity(getActivity(), SubmitWorklogActivity.class);
                mMoreWindow.dismiss();
                break;
            case R.id.add_chat_group: {
                UiHelper.startActivity(getActivity(), CreateGroupActivity.class);
                break;
            }
            case R.id.login_web:
                UiHelper.showShortToast(mActivity, "敬请期待");
                break;
            // Filter buttons switch the category and close the popup.
            case R.id.btn_allMessage:
                filterChat(0);
                mFilterWindow.dismiss();
                break;
            case R.id.btn_myProject:
                filterChat(1);
                mFilterWindow.dismiss();
                break;
            case R.id.btn_relationalProject:
                filterChat(2);
                mFilterWindow.dismiss();
                break;
            case R.id.btn_productManage:
                filterChat(3);
                mFilterWindow.dismiss();
                break;
            case R.id.btn_coordination:
                filterChat(4);
                mFilterWindow.dismiss();
                break;

        }
    }

    /**
     * Builds the action popup once, shows it over the host activity's parent view, and rebinds its
     * button listeners on every show.
     */
    private void showMoreWindow() {
        if (mMoreWindow == null) {
            mMoreWindow = new ActionPopupWindow(getActivity());
            mMoreWindow.initView();

        }
        mMoreWindow.show(((TabMainActivity) getActivity()).mParent, 0);
        View parent = mMoreWindow.getContentView();
        parent.findViewById(R.id.btn_act_group).setOnClickListener(this);
        parent.findViewById(R.id.btn_act_customer).setOnClickListener(this);
        parent.findViewById(R.id.btn_act_chance).setOnClickListener(this);
        parent.findViewById(R.id.btn_act_application).setOnClickListener(this);
        parent.findViewById(R.id.btn_act_attend).setOnClickListener(this);
        parent.findViewById(R.id.btn_act_worklog).setOnClickListener(this);
    }

    /**
     * Starts a display filter pass for an arbitrary index without updating title, selection or
     * mChatFilterIndex.
     */
    private void showGroups(int type) {
        new IMMsgAsyncTaskFilter().execute(new FilterParam(type));
    }

    /**
     * Marks the app as not loaded, shows a non-cancelable notice whose OK exits the app, then logs
     * out of IM. Each step catches its own exception, so logout still runs when the dialog cannot
     * be shown.
     */
    private void showConflictDialog() {
        MyApplication.getInstance().setLoaded(false);
        try {
            AlertDialog.Builder conflictBuilder = new AlertDialog.Builder(getActivity());
            conflictBuilder.setTitle(R.string.Logoff_notification);
            conflictBuilder.setMessage(R.string.connect_conflict);
            conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppUtil.getAppManager().AppExit(getActivity());
                }
            });
            conflictBuilder.setCancelable(false);
            conflictBuilder.create().show();
        } catch (Exception e) {
            EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
        }
        try {
            EMChatManager.getInstance().logout(null);
        } catch (Exception e) {
            EMLog.e(TAG, "---------em logout error" + e.getMessage());
        }

    }

    /**
     * Logs out of IM and marks the app as not loaded before showing a non-cancelable notice; OK
     * opens the login screen and finishes the host activity.
     */
    private void showAccountRemovedDialog() {
        EMChatManager.getInstance().logout(null);
        MyApplication.getInstance().setLoaded(false);
        String st5 = getResources().getString(R.string.Remove_the_notification);
        try {
            AlertDialog.Builder removedBuilder = new AlertDialog.Builder(getActivity());
            removedBuilder.setTitle(st5);
            removedBuilder.setMessage(R.string.em_user_remove);
            removedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }
            });
            removedBuilder.setCancelable(false);
            removedBuilder.create().show();
        } catch (Exception e) {
            EMLog.e(TAG, "---------color userRemovedBuilder error" + e.getMessage());
        }
    }

    /**
     * Redraws the rows and hides the network banner.
     */
    public void updateUnreadLabel() {
        mAdapter.notifyDataSetChanged();
        mChatNetErrorItem.setVisibility(View.GONE);
    }

}
