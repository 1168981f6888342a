/*
 * Shows the members of one chat group as a selectable list and returns the choice to the caller.
 * initData takes the group id from a serialized ChatGroup extra or, failing that, a plain groupId
 * string. afterViewInit then runs background task 0, and handleAction parses that request's
 * response from msg.obj into the contacts list and the adapter. Tapping a row toggles it in the
 * adapter, and the confirm button turns the selected positions into the result Intent before the
 * screen closes.
 */
package cn.obsaren.energon.ui.addressbook;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ContactAdapter2;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectContactActivity extends BaseActivity implements View.OnClickListener, NetTask {

    private ListView contactListView;
    private ContactAdapter2 adapter;
    /**
     * Assigned in handleAction in the same order as the adapter rows, so a selected position
     * indexes it directly.
     */
    private List<Contact> contacts; // 群组中的联系人列表
    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_contact;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        ChatGroup group = (ChatGroup) intent.getSerializableExtra("group");
        if (group != null) {
            groupId = group.getChatGroupID();
        } else {
            groupId = intent.getStringExtra("groupId");
        }
    }

    @Override
    protected void initView() {
        contactListView = (ListView) findViewById(R.id.lv_contact);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has rows only after handleAction has set the adapter, so adapter is
                // non-null here.
                adapter.toggleSelection(position);
            }
        });
    }

    @Override
    protected void afterViewInit() {
        startThread(this, 0, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Confirming before the member list has loaded is treated as a cancel.
                if (adapter == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    List<Integer> selectedPositions = adapter.getSelectedPositions();
                    // With nothing selected no result is set, but the screen still finishes below.
                    if (selectedPositions.size() > 0) {
                        Intent data = new Intent();
                        // Selecting every member is reported as is@All true with no contacts
                        // extra; e.g. 5 of 5 selected gives only is@All, while 3 of 5 gives is@All
                        // false plus those 3 contacts.
                        if (selectedPositions.size() == contacts.size()) {
                            data.putExtra("is@All", true);
                        } else {
                            data.putExtra("is@All", false);
                            List<Contact> selectedContacts = new ArrayList<Contact>();
                            for (Integer i : selectedPositions) {
                                selectedContacts.add(contacts.get(i));
                            }
                            data.putExtra("contacts", (Serializable) selectedContacts);
                        }
                        setResult(RESULT_OK, data);
                    }
                }
                break;

            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                break;
        }
        // Reached from both buttons, so either click closes the screen after its result is set.
        finish();
    }

    @Override
    public String run(int index) {
        // Task 0 requests the group's users with an empty second argument; any other index returns
        // null.
        return index == 0 ? ImGroupRequests.getInstance().getGroupUsers(groupId, "") : null;
    }

    @Override
    public void handleAction(Message msg) {
        try {
            JSONObject result = new JSONObject((String) msg.obj);
            // Success needs both IsSuccess true and ResultCode 0; anything else toasts the
            // response's Message.
            if (result.optBoolean("IsSuccess")
                    && result.optInt("ResultCode") == 0) {
                JSONObject data = result.optJSONObject("Data");
                JSONArray userArray = data == null ? null : data.optJSONArray("IMGroupUsers");
                // A missing Data object or IMGroupUsers array becomes an empty string, so the
                // blank check skips building the list and adapter stays null.
                String s = userArray == null ? "" : userArray.toString();
                if (!StringUtils.isBlank(s)) {
                    List<GroupUser> groupUsers = JsonUtil.parseArray(s, GroupUser.class);
                    contacts = new ArrayList<Contact>();
                    for (GroupUser groupUser : groupUsers) {
                        Contact contact = groupUser.toContact();
                        contacts.add(contact);
                    }
                    adapter = new ContactAdapter2(SelectContactActivity.this, contacts);
                    contactListView.setAdapter(adapter);
                }
            } else {
                UiHelper.showShortToast(this, result.optString("Message"));
            }
        } catch (JSONException e) {
            // Unparseable response text is logged and reported with a generic toast, leaving the
            // list empty.
            e.printStackTrace();
            UiHelper.showShortToast(this, "数据异常");
        }
    }
}
