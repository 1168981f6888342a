/*
 * Lets the user choose one contact as the owner and returns it in the "contact" extra with
 * RESULT_OK. The showType extra picks the source: the local contact database through run(1), or
 * members of the group bound to GlobalDefaults.projectBindGroupId. Both paths end in
 * buildLetterIndex, which sorts contacts on a worker thread and posts to messageHandler: message 1
 * rebuilds the adapter, then spawns a thread that finds the preselected row (message 3) and the
 * first row of each letter (message 4), and message 2 passes the sorted letters to the side bar.
 * The contacts field is shared by these worker threads and the main-thread handler, and positions
 * in it are what the adapter selection refers to.
 */
package cn.obsaren.energon.ui.crm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ContactSelectAdapter2;
import cn.obsaren.energon.global.GlobalDefaults;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.ContactSortComparator;
import cn.obsaren.energon.model.GroupMember;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.LogUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择责任人：显示全部联系人，或显示群组成员。
 */
public class SelectOwnerActivity extends SwipBaseActivity implements NetTask {
    /**
     * Callers pass the ordinal in the "showType" extra, and showType is compared against these
     * ordinals.
     */
    public enum SelectOwnerShowType {
        TYPE_ALL,
        TYPE_GROUP
    }

    @ViewInject(R.id.head_title)
    private TextView titleView;

    @ViewInject(R.id.create_group_listview)
    private StickyListHeadersListView listView;

    @ViewInject(R.id.create_group_sidebar)
    private RightSideBar sideBar;

    /**
     * Replaced by run case 1, by loadGroupMembers and by handleAction case 0, then sorted in
     * place; confirm indexes it with the adapter's selected position, so it must be the same list
     * the adapter was built from.
     */
    private List<Contact> contacts;
    private ContactSelectAdapter2 adapter;
    /**
     * When both are given, a non-blank contactId decides the preselection and contactName is
     * ignored.
     */
    private String contactId;
    private String contactName;
    private String title;
    private boolean containsUser;// 是否包含用户
    /**
     * Any other incoming value matches neither branch in afterViewInit, so nothing is loaded.
     */
    private int showType = SelectOwnerShowType.TYPE_ALL.ordinal();


    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so every
     * case here runs on that thread while the worker threads only post messages.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onDestroy nulls listView, so messages posted by still-running threads after destroy
            // are dropped here.
            if (listView == null) {
                return;
            }
            switch (msg.what) {
                case 1:// 刷新列表
                    // A fresh adapter is built on each message 1, so any earlier selection is
                    // discarded and recomputed by the thread below.
                    adapter = new ContactSelectAdapter2(SelectOwnerActivity.this, contacts);
                    listView.setAdapter(adapter);
                    // Captured so the thread reads letters from the adapter it was started for,
                    // even if the field is later replaced or cleared.
                    final ContactSelectAdapter2 currentAdapter = adapter;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // -1 means no preselection; confirm treats -1 as nothing chosen.
                            int pos = -1;
                            if (!StringUtils.isBlank(contactId)) {
                                for (Contact contact : contacts) {
                                    // The id match ignores case, e.g. "AB12" matches "ab12"; the
                                    // name match below is exact.
                                    if (contact.getUser_id().toLowerCase()
                                            .equals(contactId.toLowerCase())) {
                                        pos = contacts.indexOf(contact);
                                        break;
                                    }
                                }
                            } else if (!StringUtils.isBlank(contactName)) {
                                for (Contact contact : contacts) {
                                    if (contact.getUser_name().equals(contactName)) {
                                        pos = contacts.indexOf(contact);
                                        break;
                                    }
                                }
                            }
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = pos;
                            messageHandler.sendMessage(msg);

                            // Keeps only the first index per letter, e.g. letters [A, A, B] give
                            // {A=0, B=2}, so a side bar touch jumps to the start of that letter's
                            // group.
                            HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
                            List<String> letters = currentAdapter.getLetters();
                            for (int i = 0; i < letters.size(); i++) {
                                if (!indexMap.containsKey(letters.get(i))) {
                                    indexMap.put(letters.get(i), i);
                                }
                            }
                            Message msg1 = new Message();
                            msg1.what = 4;
                            msg1.obj = indexMap;
                            messageHandler.sendMessage(msg1);
                        }
                    }).start();
                    break;
                case 2:
                    sideBar.setLetters((String[]) msg.obj);
                    break;
                case 3:
                    // Message 3 is posted only after message 1 has set the adapter, so the field
                    // is set here unless onDestroy already cleared listView.
                    adapter.setSelectedPosition((Integer) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    sideBar.setOnLetterTouchListener(new LetterIndexListener(
                            (HashMap<String, Integer>) msg.obj));
                    break;
                case 5:
                    // The group path reaches the shared sort-and-index step here, on the main
                    // thread after members were loaded.
                    buildLetterIndex();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_owner;
    }

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        contactId = getIntent().getStringExtra("contactId");
        contactName = getIntent().getStringExtra("contactName");
        title = getIntent().getStringExtra("title");
        containsUser = getIntent().getBooleanExtra("isContainsUser", false);
        // Defaults to TYPE_ALL when the extra is absent.
        showType = getIntent().getIntExtra("showType", SelectOwnerShowType.TYPE_ALL.ordinal());
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        if (!StringUtils.isBlank(title))
            titleView.setText(title);

        listView.setDividerHeight(0);

        if (Build.VERSION.SDK_INT > 11)
            listView.setLayerType(1, null);

    }

    @Override
    protected void onDestroy() {
        // Clearing the adapter and list view makes later handler messages return early.
        super.onDestroy();
        adapter = null;
        if (listView != null) {
            int childer = listView.getChildCount();
            for (int i = 0; i < childer; i++) {
                View v = listView.getChildAt(i);
                if (v != null) {
                }
            }
            listView = null;
        }
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();

        if (showType == SelectOwnerShowType.TYPE_ALL.ordinal()) {
            // Id 1 reads contacts from the local database; its result arrives in handleAction case
            // 1.
            startThread(this, 1);
        } else if (showType == SelectOwnerShowType.TYPE_GROUP.ordinal()) {
            loadGroupMembers();
        }
    }

    private void loadGroupMembers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The group is looked up by GlobalDefaults.projectBindGroupId as its bind id. If the
                // group or its members are missing, contacts is left unchanged and message 5 is
                // still sent. With null contacts, the sort in buildLetterIndex throws, the error
                // is swallowed, and the list stays empty.
                ChatGroup group = EnergonDao.getInstance().findChatGroupByBindId(GlobalDefaults.projectBindGroupId);

                if (group != null && group.getMembers() != null) {
                    // Built in member order with one lookup per member; ordering comes later from
                    // the sort in buildLetterIndex.
                    contacts = new ArrayList<>();
                    Contact contact;
                    for (GroupMember member : group.getMembers()) {
                        contact = ContactDao.findContact(member.MemberId);
                        contacts.add(contact);
                    }

                }
                // Message 5 is sent whether or not the group was found.
                Message msg = new Message();
                msg.what = 5;
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    @OnClick(R.id.head_left_btn)
    public void finish(View v) {
        terminate(v);
    }

    @OnClick(R.id.head_right_btn)
    public void confirm(View v) {
        // Covers both a list that never loaded and a loaded list with nothing picked.
        if (adapter == null || adapter.getSelectedPosition() == -1) {
            UiHelper.showShortToast(mActivity, "请选择机会责任人");
            return;
        }
        Intent intent = new Intent();
        // The selected position refers to the sorted contacts list the current adapter was built
        // from.
        intent.putExtra("contact", contacts.get(adapter.getSelectedPosition()));
        setResult(Activity.RESULT_OK, intent);
        terminate(v);
    }


    @Override
    public String run(int id) {
        ImGroupRequests requests = ImGroupRequests.getInstance();
        String json = null;
        // Used only for the timing logs in each branch.
        long startTime = System.currentTimeMillis();
        switch (id) {
            case 0:
                // 请求网络数据
                json = requests.getUserList(0,
                        5000,
                        (String) PrefsUtil2.getValue(
                                this,
                                MyApplication.getInstance()
                                        .getCachedUserId() + "lastTimeStamp", ""));
                LogUtil.error("test", "请求网络数据花费时间" + (System.currentTimeMillis() - startTime) + "毫秒");
                break;
            case 1:
                // 查询本地数据库
                ContactDao cDao = new ContactDao();
                contacts = cDao.queryAllContacts(this);
                // This marker tells handleAction to skip API response parsing for local results.
                json = "local_thread";
                LogUtil.error("test", "查询本地数据库花费时间" + (System.currentTimeMillis() - startTime) + "毫秒");
                break;
            case 2:
                // 存储联系人
                ContactDao dao = new ContactDao();
                dao.saveContacts(this, contacts);
                json = "local_thread";
                LogUtil.error("test", "存储联系人花费时间" + (System.currentTimeMillis() - startTime) + "毫秒");
                break;
        }
        return json;
    }

    @Override
    public void handleAction(Message paramMessage) {
        String json = (String) paramMessage.obj;

        // Only network results go through ApiResponse; a failed one shows the server message and
        // stops.
        if (!json.equals("local_thread")) {
            ApiResponse response = JsonUtil.fromJson(json, ApiResponse.class);
            if (!response.isSuccess()) {
                UiHelper.dismissDialog();
                UiHelper.showToast(this, response.getMessage());
                return;
            }
        }

        long startTime = System.currentTimeMillis();
        switch (paramMessage.what) {
            case 0:
                String timeStamp = null;
                String userJson = null;
                try {
                    try {
                        // A missing or non-numeric TimeStamp is tolerated and leaves timeStamp
                        // null, which is then stored as is.
                        timeStamp = String.valueOf(new JSONObject(json).getJSONObject("Data")
                                .getLong("TimeStamp"));
                    } catch (Exception e) {
                        timeStamp = null;
                    }
                    userJson = new JSONObject(json).getJSONObject("Data").getJSONArray("UserInfo")
                            .toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 获取网络失败时，载入本地数据
                    startThread(this, 1);
                    return;
                }

                if (StringUtils.isBlank(userJson)) {
                    UiHelper.showToastRes(this, R.string.fail_to_get_users);
                    return;
                }

                ContactDao dao = new ContactDao();
                contacts = dao.parseContacts(userJson);
                LogUtil.error("test", "解析网络数据花费时间" + (System.currentTimeMillis() - startTime)
                        + "毫秒");

                // 保存本次获取的时间戳
                PrefsUtil2.putValue(this, MyApplication
                        .getInstance().getCachedUserId() + "lastTimeStamp", timeStamp);

                // 存储联系人数据到本地数据库
                startThread(this, 2, false);

                buildLetterIndex();
                break;
            case 1:
                // With no local contacts nothing is built, so the list stays without an adapter
                // and confirm reports that nothing is chosen.
                if (!CollectionUtil.isEmpty(contacts)) {
                    buildLetterIndex();
                }

                break;
            case 2:
                // Returning here skips the timing bookkeeping because saving changes nothing on
                // screen.
                LogUtil.error("test", "保存联系人成功");
                return;
        }
    }

    /**
     * Sorts contacts in place with ContactSortComparator, then posts message 1 before computing
     * letters, so the list appears before the side bar is ready. If sorting throws, for example on
     * a null list, the thread exits silently and no messages are sent. Letters are the distinct
     * first letters, sorted, e.g. contacts starting B, A, B give ["A", "B"], posted as message 2.
     */
    private void buildLetterIndex() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Collections.sort(contacts, new ContactSortComparator());
                } catch (Exception e) {
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                messageHandler.sendMessage(msg);

                String[] letters = null;
                // The set removes duplicate letters; its iteration order is arbitrary, which is
                // why the array is sorted afterwards.
                Set<String> set = new HashSet<String>();
                for (Contact c : contacts) {
                    set.add(c.getFirstLetter());
                }

                List<String> list = new ArrayList<String>();
                for (String s : set) {
                    list.add(s);
                }

                // 新建letters
                letters = new String[set.size()];

                for (int i = 0; i < letters.length; i++) {
                    letters[i] = list.get(i);
                }

                Arrays.sort(letters);

                String indexs = null;

                for (String s : letters) {
                    indexs += s + ",";
                }

                Message msg1 = new Message();
                msg1.what = 2;
                msg1.obj = letters;
                messageHandler.sendMessage(msg1);
            }
        }).start();
    }

    /**
     * Maps a touched side bar letter to the first list row holding that letter, using the map
     * built from the adapter's letters.
     */
    private final class LetterIndexListener implements RightSideBar.OnLetterTouchListener {

        private HashMap<String, Integer> letterPositions;

        public LetterIndexListener(HashMap<String, Integer> letterPositions) {
            this.letterPositions = letterPositions;
        }

        @Override
        public void onLetterTouch(String letter, int position) {
            // Letters with no entry in the map are ignored, leaving the list where it is.
            if (this.letterPositions.get(letter) != null)
                listView.setSelection(this.letterPositions.get(letter));
        }

        @Override
        public void onTouchUp() {

        }
    }

}
