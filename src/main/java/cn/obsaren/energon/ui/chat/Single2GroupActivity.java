/*
 * Lets the user pick contacts to add to a given set of group members and then creates the group on
 * the server. Work is split into numbered tasks: run(i) produces a string for task i, and
 * handleAction switches on msg.what with the same numbers and reads that string from msg.obj. Once
 * the views are ready, task 2 loads contacts from the local database; confirming starts task 1,
 * which creates the group and opens it in ChatActivity. A broadcast receiver keeps the confirm
 * button's count and enabled state in step with the adapter's selection.
 */
package cn.obsaren.energon.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import cn.obsaren.core.util.AppUtil;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ContactAdapter3;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Single2GroupActivity extends SwipBaseActivity implements NetTask {

    @ViewInject(R.id.create_group_listview)
    private StickyListHeadersListView contactListView;
    @ViewInject(R.id.create_group_sidebar)
    private RightSideBar sideBar;
    @ViewInject(R.id.create_group_confirm_btn)
    private Button confirmButton;

    private ContactAdapter3 adapter;
    /**
     * Contacts shown in the picker; filled by the local query in task 2 or the server parse in
     * task 0, and written back to the database by task 3.
     */
    private List<Contact> contacts;

    private ChatGroup group;

    /**
     * Members passed in under the "users" extra; their ids go first in the create request, and
     * they are also handed to the adapter.
     */
    private List<GroupUser> users;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void initData() {
        // Starts at zero selected; the receiver below updates this count as the selection changes.
        confirmButton.setText(getString(R.string.create_group_num, 0));
        // Without extras users stays null, yet task 1 iterates it, so callers must pass a
        // GroupUsers under "users".
        if (getIntent() != null && getIntent().getExtras() != null) {
            users = ((GroupUsers) getIntent().getExtras().getSerializable("users")).getUsers();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void initView() {
        // Applies to API levels above 11 and makes the list draw through a software layer.
        if (Build.VERSION.SDK_INT > 11) {
            contactListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Registered for the life of the screen and released in onDestroy; without the unregister
        // the receiver would keep the activity alive.
        IntentFilter intentFilter = new IntentFilter("com.talvevo.qixin.create_group");
        registerReceiver(createGroupReceiver, intentFilter);
    }

    private BroadcastReceiver createGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            // Ignored until refreshContactList has built the adapter, because the selection is
            // kept there.
            if ("com.talvevo.qixin.create_group".equals(action) && adapter != null) {
                SparseArray<Contact> selectedContacts = adapter.getSelectedContacts();
                confirmButton.setText(getString(R.string.create_group_num, selectedContacts.size()));
                // Example: two selected contacts show a count of 2 and enable the button; zero
                // disables it, so confirm cannot start an empty create.
                if (selectedContacts.size() > 0) {
                    confirmButton.setBackgroundResource(R.drawable.create_group_confirm_selector);
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.shape_create_group_disable);
                    confirmButton.setEnabled(false);
                }
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(createGroupReceiver);
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();
        // Task 2 reads contacts from the local database, so the list is built without a network
        // call.
        startThread(this, 2);
    }

    /**
     * Ends the screen through terminate when the bound view is clicked.
     */
    @OnClick(2131755540)
    public void finish(View v) {
        terminate(v);
    }

    @OnClick(R.id.create_group_confirm_btn)
    public void confirm(View v) {
        // Task 1 reads the adapter's selection, so it relies on refreshContactList having built
        // the adapter.
        startThread(this, 1);
    }

    @Override
    public String run(int i) {
        String json = null;
        ImGroupRequests requests = ImGroupRequests.getInstance();
        switch (i) {
            case 0:
                // Sends the time stamp saved after the previous successful fetch, or an empty
                // string when none is saved, with the fixed arguments 0 and 5000.
                String timeStamp = (String) PrefsUtil2.getValue(this, "lastTimeStamp", "");
                json = requests.getUserList(0, 5000, timeStamp);
                break;
            case 1:
                SparseArray<Contact> selectedContacts = adapter.getSelectedContacts();
                // Ids in order: the passed-in members first, then each selected contact; two
                // members and three selections give five ids.
                List<String> userList = new ArrayList<>();
                for (GroupUser groupUser : users) {
                    userList.add(groupUser.getUserID());
                }
                for (int index = 0; index < selectedContacts.size(); index++) {
                    userList.add(selectedContacts.valueAt(index).getUser_id());
                }
                // The group gets a fixed name; the server reply is parsed in handleAction case 1.
                json = requests.createGroup("新建群组", userList);
                break;
            case 2:
                ContactDao contactDao = new ContactDao();
                contacts = contactDao.queryAllContacts(this);
                // Local tasks return this marker instead of JSON so handleAction skips the API
                // response check.
                json = "local_thread";
                break;
            case 3:
                contactDao = new ContactDao();
                contactDao.saveContacts(this, contacts);
                json = "local_thread";
                break;
            default:
                break;
        }
        return json;
    }


    @Override
    public void handleAction(Message msg) {
        String json = (String) msg.obj;
        String lastTimeStamp;
        Contact contact;
        // Any other result is treated as an API reply; a failed reply closes any dialog, shows the
        // server message and returns before the switch.
        if (!json.equals("local_thread")) {
            ApiResponse response = JsonUtil.fromJson(json, ApiResponse.class);
            if (!response.isSuccess()) {
                UiHelper.dismissDialog();
                UiHelper.showToast(this, response.getMessage());
                return;
            }
        }

        switch (msg.what) {
            case 0:
                lastTimeStamp = null;
                try {
                    // A missing or malformed time stamp is ignored and leaves lastTimeStamp null.
                    lastTimeStamp = String.valueOf(new JSONObject(json).getJSONObject("Data").getLong("TimeStamp"));
                } catch (Exception e) {
                }
                try {
                    json = new JSONObject(json).getJSONObject("Data").getJSONArray("UserInfo").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the reply has no user array, falls back to the local contacts through
                    // task 2.
                    startThread(this, 2);
                    break;
                }
                if (StringUtils.isBlank(json)) {
                    UiHelper.showToastRes(this, R.string.fail_to_get_users);
                    return;
                } else {
                    contacts = new ContactDao().parseContacts(json);
                    // The time stamp is stored only after the array parsed, and task 3 then writes
                    // the parsed contacts to the local database.
                    PrefsUtil2.putValue(this, "lastTimeStamp", lastTimeStamp);
                    startThread(this, 3, false);
                }

                // the current user is not offered as a group member
                contact = null;
                // Compares voip accounts with the signed-in user and keeps the first match for
                // removal.
                for (Contact each : contacts) {
                    if (each.getVoipAccount().equals(MyApplication.getInstance().getUserInfo().getVoipAccount())) {
                        contact = each;
                        break;
                    }
                }

                contacts.remove(contact);
                refreshContactList();
                break;
            case 1:
                // Closes the single chat info and chat screens so the new group chat takes their
                // place.
                AppUtil.getAppManager().finishActivity(SingleChatInfoActivity.class);
                AppUtil.getAppManager().finishActivity(ChatActivity.class);
                try {
                    // If the reply lacks IMGroupInfo, the error is logged and the whole reply is
                    // parsed as the group instead.
                    json = new JSONObject(json).getJSONObject("Data").getJSONObject("IMGroupInfo").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                group = JsonUtil.fromJson(json, ChatGroup.class);

                Bundle bundle = new Bundle();
                // ChatActivity receives both the bound group id and the whole group object.
                bundle.putString("groupId", group.getBindGroupID());
                bundle.putSerializable("group", group);
                UiHelper.startActivityWithBundle(this, ChatActivity.class, bundle);
                finish();
                break;
            case 2:
                // With no local contacts the list is not built, so the adapter stays null and the
                // receiver ignores selection broadcasts.
                if (!CollectionUtil.isEmpty(contacts)) {
                    refreshContactList();
                }
                break;
            case 3:
                // Reached when the save started from case 0 finishes; it only logs.
                LogUtil.error("test", "保存联系人成功");
                break;
        }
    }

    /**
     * Rebuilds the sidebar letters and the adapter from contacts, then maps each letter to its
     * first row in the list.
     */
    private void refreshContactList() {
        // The set drops duplicate letters; sorting the array gives the sidebar alphabetical order
        // whatever the HashSet iteration order.
        Set<String> firstLetters = new HashSet<>();
        for (Contact contact : contacts) {
            firstLetters.add(contact.getFirstLetter());
        }
        List<String> firstLetterList = new ArrayList<>();
        for (String firstLetter : firstLetters) {
            firstLetterList.add(firstLetter);
        }
        String[] sections = new String[firstLetters.size()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = firstLetterList.get(i);
        }
        Arrays.sort(sections);
        sideBar.setLetters(sections);
        adapter = new ContactAdapter3(
                this, contacts, users);
        contactListView.setAdapter(adapter);

        HashMap<String, Integer> positions = new HashMap<>();
        List<String> sectionList = adapter.getFirstLetters();
        // Keeps only the first index per letter; letters [A, A, B] map A to 0 and B to 2.
        for (int i = 0; i < sectionList.size(); i++) {
            if (!positions.containsKey(sectionList.get(i))) {
                positions.put(sectionList.get(i), i);
            }
        }
        sideBar.setOnLetterTouchListener(new LetterTouchHandler(positions));
    }

    /**
     * Scrolls the list to the first row of the touched letter; letters not in the map are ignored.
     */
    private final class LetterTouchHandler implements RightSideBar.OnLetterTouchListener {

        private HashMap<String, Integer> positions;

        public LetterTouchHandler(HashMap<String, Integer> positions) {
            this.positions = positions;
        }

        @Override
        public void onLetterTouch(String letter, int position) {
            if (positions.get(letter) != null) {
                contactListView.setSelection(positions.get(letter));
            }
        }

        @Override
        public void onTouchUp() {
        }
    }
}
