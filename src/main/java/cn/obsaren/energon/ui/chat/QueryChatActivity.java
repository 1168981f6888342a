/*
 * Searches the contacts and chat groups passed in the "queryData" extra as the user types, and
 * opens a chat with the chosen result. initData loads the two source lists and initView wires the
 * search box. Each non-empty edit or Enter press then starts a SearchTask that filters off the UI
 * thread. The task's onPostExecute stores its results in matchedContacts and matchedGroups and
 * fills the contact and group lists, whose click handlers read those fields at click time. The
 * overlay follows the search box's focus and is hidden once results come back.
 */
package cn.obsaren.energon.ui.chat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ContactSearchAdapter;
import cn.obsaren.energon.adapter.GroupSearchAdapter;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.QueryChatModel;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.widget.chat.MyListView;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.mylistener.SimpleTextWatcher;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryChatActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.chat_overlay)
    private LinearLayout overlay;
    @ViewInject(R.id.chat_search_et)
    private EditText searchEdit;
    @ViewInject(R.id.chat_search_icon)
    private ImageView searchIcon;
    @ViewInject(R.id.chat_search_notice)
    private TextView searchNotice;
    @ViewInject(R.id.head_right_btn)
    private TextView rightButton;
    @ViewInject(R.id.chat_search_result_layout)
    private View searchResultLayout;
    @ViewInject(R.id.chat_search_contact_notice)
    private TextView contactNotice;
    @ViewInject(R.id.chat_search_contact_listview)
    private MyListView contactListView;
    @ViewInject(R.id.chat_search_group_notice)
    private TextView groupNotice;
    @ViewInject(R.id.chat_search_group_listview)
    private MyListView groupListView;
    @ViewInject(R.id.chat_search_conversion_notice)
    private TextView conversionNotice;
    @ViewInject(R.id.chat_search_conversion_listview)
    private MyListView conversionListView;
    @ViewInject(R.id.chat_search_empty_view)
    private TextView emptyView; // 找不到结果

    private QueryChatModel queryData;
    private List<ChatGroup> chatGroups;
    private List<Contact> contacts;

    /**
     * Results of the latest finished search. The item click handlers index into these by position,
     * so they must be the same lists the adapters were built from.
     */
    private ArrayList<ChatGroup> matchedGroups;
    private ArrayList<Contact> matchedContacts;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_query_chat;
    }

    @Override
    protected void initData() {
        // The extra may be missing. Then queryData is null and both lists stay null until the
        // fallbacks below.
        queryData = (QueryChatModel) getIntent().getSerializableExtra("queryData");
        if (queryData != null) {
            chatGroups = queryData.getChatGroupList();
            contacts = queryData.getContactList();
        }

        // A fresh empty list lets SearchTask iterate chatGroups and contacts without checks of its
        // own; a search then simply finds nothing.
        if (CollectionUtil.isEmpty(chatGroups))
            chatGroups = new ArrayList<>();
        if (CollectionUtil.isEmpty(contacts))
            contacts = new ArrayList<>();
    }

    @Override
    protected void initView() {
        searchEdit.setOnFocusChangeListener(focusListener);
        searchEdit.addTextChangedListener(textWatcher);
        // Enter hides the keyboard and searches the current text unless it is blank. Returning
        // false leaves the key event to the EditText's normal handling.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String key = searchEdit.getText().toString();
                    UiHelper.hideKeyboard(v);
                    if (!StringUtils.isBlank(key)) {
                        new SearchTask().execute(key);
                    }
                }
                return false;
            }
        });
        rightButton.setOnClickListener(this);
        overlay.setOnClickListener(this);

        // Section headings stay hidden until a search result decides which sections have entries.
        groupNotice.setVisibility(View.GONE);
        contactNotice.setVisibility(View.GONE);
        conversionNotice.setVisibility(View.GONE);
    }

    @Override
    protected void afterViewInit() {
        // Focusing the box at start fires focusListener, which shows the search icon and the
        // overlay in place of the hint text.
        searchEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_right_btn:
                // Closes through the base class, then sets the bottom slide animations for the
                // exit.
                terminate(rightButton);

                overridePendingTransition(R.anim.in_from_bot, R.anim.down_from_bot);
                break;
            case R.id.chat_overlay:
                // Tapping the overlay only hides it; focus and the typed text are left as they
                // are.
                overlay.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * While the box has focus, the search icon replaces the hint and the overlay covers the
     * content; losing focus reverses all three.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                searchNotice.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
            } else {
                searchNotice.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Every non-empty edit starts its own SearchTask, so typing "abc" runs three searches, and
     * each replaces the shown results when it finishes. Clearing the text starts none and leaves
     * the last results on screen.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (!TextUtils.isEmpty(s)) {
                searchResultLayout.setVisibility(View.VISIBLE);
                new SearchTask().execute(s.toString());
            }
        }
    };

    /**
     * Matching is a case-insensitive substring test. A contact matches on user name, and the
     * current user is excluded by id. A group matches on its name or, failing that, on any
     * member's user name. Results are built in the task and handed to matchedContacts and
     * matchedGroups in onPostExecute.
     */
    public class SearchTask extends AsyncTask<String, Void, Void> {

        private ArrayList<Contact> foundContacts;
        private ArrayList<ChatGroup> foundGroups;

        /**
         * 后台搜索
         */
        @Override
        protected Void doInBackground(String... params) {
            String keyword = params[0];
            // With an empty keyword neither found list is created, and onPostExecute then keeps
            // the previous results.
            if (!TextUtils.isEmpty(keyword)) {
                // Lowercasing the keyword and each name makes the test case-insensitive. For
                // example "Li" matches a contact named "Lily", and it matches a group named "Team"
                // through its member "Alice".
                keyword = keyword.toLowerCase();

                // 搜索联系人
                String myId = MyApplication.getInstance().getUserInfo().getUserID();
                foundContacts = new ArrayList<Contact>();
                Contact contact;
                for (Iterator<Contact> it = contacts.iterator(); it.hasNext(); ) {
                    contact = it.next();
                    // The id check also ignores case, so the current user's own entry is left out
                    // of foundContacts.
                    if (contact.getUser_name().toLowerCase().contains(keyword) &&
                            !contact.getUser_id().toLowerCase().equals(myId.toLowerCase())) {
                        foundContacts.add(contact);
                    }
                }

                // 搜索群组
                foundGroups = new ArrayList<ChatGroup>();
                ChatGroup chatGroup;
                for (Iterator<ChatGroup> it = chatGroups.iterator(); it.hasNext(); ) {
                    chatGroup = it.next();
                    if (chatGroup.getGroupName().toLowerCase().contains(keyword)) {
                        foundGroups.add(chatGroup);
                    } else {
                        // 在群名中匹配不上，尝试在群成员中匹配
                        List<Contact> users = chatGroup.getUsers();
                        // The break after the first matching member adds each group at most once.
                        // A group with no members can match only by name.
                        if (!CollectionUtil.isEmpty(users)) {
                            for (Iterator<Contact> it2 = users.iterator(); it2.hasNext(); ) {
                                contact = it2.next();
                                if (contact.getUser_name().toLowerCase().contains(keyword)) {
                                    foundGroups.add(chatGroup);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the lists are hidden while searching; their headings keep their state until
            // onPostExecute sets both.
            contactListView.setVisibility(View.GONE);
            groupListView.setVisibility(View.GONE);
            conversionListView.setVisibility(View.GONE);
        }

        /**
         * 搜索完毕，展现结果
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Both found lists are created together, so a null foundContacts means no search ran,
            // and the earlier matches are kept.
            if (foundContacts != null) {
                matchedContacts = foundContacts;
                matchedGroups = foundGroups;
            }
            searchResultLayout.setVisibility(View.VISIBLE);
            // No hits in either list: show the empty message and hide every section.
            if (CollectionUtil.isEmpty(matchedContacts) && CollectionUtil.isEmpty(matchedGroups)) {
                // 非常尴尬，找不到结果了

                emptyView.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.GONE);

                setContactVisible(false);
                setConversionVisible(false);
                setGroupVisible(false);
            } else {
                // Requesting focus can make focusListener show the overlay, so the overlay is
                // hidden after it.
                searchEdit.requestFocus();
                overlay.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                // 联系人显示
                if (!CollectionUtil.isEmpty(matchedContacts)) {
                    String myId = MyApplication.getInstance().getUserInfo().getUserID();
                    // 移除自己
                    Iterator<Contact> it = matchedContacts.iterator();
                    // Removes the first contact whose id equals the user id exactly, compared with
                    // case, unlike the filter in doInBackground. The break is required, because
                    // removing through the list during iteration would make the next it.next()
                    // throw ConcurrentModificationException.
                    Contact self;
                    while (it.hasNext()) {
                        self = it.next();
                        if (self.getUser_id().equals(myId)) {
                            matchedContacts.remove(self);
                            break;
                        }
                    }

                    // The section is hidden first and shown only if contacts remain after the
                    // removal.
                    setContactVisible(false);
                    if (!CollectionUtil.isEmpty(matchedContacts)) {
                        setContactVisible(true);
                        // The adapter receives the current search text along with the list.
                        ContactSearchAdapter adapter = new ContactSearchAdapter(QueryChatActivity.this, matchedContacts, searchEdit.getText().toString());
                        contactListView.setAdapter(adapter);
                        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                // The user id is sent lowercased, with chatType 1 and the Contact
                                // itself. Finishing afterwards closes the search screen, so
                                // leaving the chat does not return here.
                                Contact contact = matchedContacts.get(position);
                                bundle.putString("userId", contact.getUser_id().toLowerCase());
                                bundle.putInt("chatType", 1);
                                bundle.putSerializable("chatter", contact);
                                UiHelper.startActivityWithBundle(QueryChatActivity.this, ChatActivity.class, bundle);

                                finish();
                            }
                        });
                    }
                } else
                    setContactVisible(false);

                // 群组显示
                if (CollectionUtil.isEmpty(matchedGroups)) {
                    setGroupVisible(false);
                } else {
                    setGroupVisible(true);
                    GroupSearchAdapter adapter = new GroupSearchAdapter(QueryChatActivity.this, matchedGroups, searchEdit.getText().toString());
                    groupListView.setAdapter(adapter);
                    groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle = new Bundle();
                            // A group chat is opened with the group's bind id plus the ChatGroup
                            // object; no chatType is put in this case.
                            ChatGroup chatGroup = matchedGroups.get(position);
                            bundle.putString("groupId", chatGroup.getBindGroupID());
                            bundle.putSerializable("group", chatGroup);
                            UiHelper.startActivityWithBundle(QueryChatActivity.this, ChatActivity.class, bundle);

                            finish();
                        }
                    });
                }
            }
            super.onPostExecute(aVoid);
        }

    }

    /**
     * 是否显示联系人
     */
    private void setContactVisible(boolean isVisible) {
        // These helpers switch a section's list and its heading together.
        if (isVisible) {
            contactListView.setVisibility(View.VISIBLE);
            contactNotice.setVisibility(View.VISIBLE);
        } else {
            contactListView.setVisibility(View.GONE);
            contactNotice.setVisibility(View.GONE);
        }
    }

    private void setGroupVisible(boolean isVisible) {
        if (isVisible) {
            groupListView.setVisibility(View.VISIBLE);
            groupNotice.setVisibility(View.VISIBLE);
        } else {
            groupListView.setVisibility(View.GONE);
            groupNotice.setVisibility(View.GONE);
        }
    }

    /**
     * This is only called with false in this class, which keeps the conversation section hidden.
     */
    private void setConversionVisible(boolean isVisible) {
        if (isVisible) {
            conversionListView.setVisibility(View.VISIBLE);
            conversionNotice.setVisibility(View.VISIBLE);
        } else {
            conversionListView.setVisibility(View.GONE);
            conversionNotice.setVisibility(View.GONE);
        }
    }
}
