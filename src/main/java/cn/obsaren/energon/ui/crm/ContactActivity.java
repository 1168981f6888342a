/*
 * Shows the user's saved CRM contacts as an alphabetised, sectioned list with a letter side bar,
 * plus a filter popup, a search popup and buttons to add or open a contact. After setup, task 0
 * loads every CrmContactRecord from EnergonDao and returns a tag string. handleAction matches on
 * that tag and calls populateContacts. populateContacts sorts the records, derives one index
 * letter per record, builds the adapter, fills the side bar with the distinct letters and maps
 * each letter to its first list position. A refresh broadcast or the refresh button re-runs the
 * same load, so the list is rebuilt from scratch each time.
 */
package cn.obsaren.energon.ui.crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.MultiSelectFilterAdapter;
import cn.obsaren.energon.adapter.ContactListAdapter;
import cn.obsaren.energon.adapter.OptionFilterAdapter;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PinyinUtil;
import cn.obsaren.energon.model.crm.CrmContact;
import cn.obsaren.energon.model.crm.CrmContactRecord;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.common.SearchActivity;
import cn.obsaren.energon.widget.chat.MyListView;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.addressbook.RightSideBar;
import com.talvevo.lib.widget.addressbook.StickyListHeadersListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 联系人列表
 */

public class ContactActivity extends SwipBaseActivity implements View.OnClickListener, NetTask {
    /**
     * Fields marked ViewInject are bound by view id to views in R.layout.activity_contact through
     * the xUtils annotation.
     */
    @ViewInject(R.id.head_left_btn)
    private ImageView leftButton;
    @ViewInject(R.id.head_search_btn)
    private FrameLayout searchButton;
    @ViewInject(R.id.head_search_text)
    private TextView searchText;
    @ViewInject(R.id.head_right_btn)
    private ImageView rightButton;

    @ViewInject(R.id.contact_filter_type)
    private TextView filterTypeView;
    @ViewInject(R.id.contact_filter_num)
    private TextView filterNumView;
    @ViewInject(R.id.contact_search)
    private ImageView searchIcon;

    @ViewInject(R.id.contact_listview)
    private StickyListHeadersListView contactListView;

    @ViewInject(R.id.right_sidebar)
    private RightSideBar sideBar;

    @ViewInject(R.id.tv_empty_msg)
    private TextView emptyMsgView;

    @ViewInject(R.id.line_network_state)
    protected LinearLayout networkStateLayout;
    @ViewInject(R.id.tv_error_msg)
    protected TextView errorMsgView;
    @ViewInject(R.id.btn_refresh)
    protected Button refreshButton;

    /**
     * Both popups are built on the first tap of their trigger and then reused for every later tap.
     */
    private PopupWindow filterPopup;
    private PopupWindow searchPopup;

    /**
     * These views belong to the search popup, so they are assigned only once the popup has been
     * built in onClick.
     */
    private EditText searchEdit;
    private TextView searchNotice;
    private ImageView searchNoticeIcon;
    private TextView searchCancelButton;

    /**
     * After populateContacts runs, contactLetters holds the index letter of the record at the same
     * position in contactRecords, so the two lists must keep the same order and length.
     */
    private List<CrmContactRecord> contactRecords;
    private List<String> contactLetters;

    private String[] sideLetters;   //右滑字母栏的字母顺序
    private HashMap<String, Integer> letterPositions;//每个字母对应的位置

    /**
     * Replaced with a new adapter on every load; nothing is updated in place.
     */
    private ContactListAdapter contactAdapter;

    /**
     * 不检测网络状态
     */
    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in afterViewInit; the receiver stays registered for the
        // activity's whole lifetime.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void initView() {
        super.initView();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        filterTypeView.setOnClickListener(this);
        filterNumView.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        searchText.setText("搜索联系人");

        contactListView.setEmptyView(findViewById(R.id.emptyView));
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id is used as the index into contactRecords, so it must equal
                // the record's position in the sorted list rather than the row position, which can
                // differ because of the sticky headers.
                int positionInList = (int) parent.getItemIdAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("contact", contactRecords.get(positionInList).toDetailContact());
                bundle.putBoolean("isEdit", true);
                UiHelper.startActivityWithBundle(mActivity, AddContactActivity.class, bundle);
            }
        });
    }

    @Override
    protected void afterViewInit() {
        IntentFilter contactRefresh = new IntentFilter("com.talvevo.contact.refresh");
        // Any broadcast with this action reloads the list through refreshReceiver, for example
        // after a contact has been added or edited elsewhere.
        registerReceiver(refreshReceiver, contactRefresh);

        // Task 0 reads from the local database; its tag comes back through handleAction.
        startThread(this, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;
            case R.id.head_right_btn:
                UiHelper.startActivity(mActivity, AddContactActivity.class);
                break;
            case R.id.contact_filter_type:
                // The filter popup is as wide as the screen and drops down under the filter type
                // label.
                if (filterPopup == null) {
                    View filterView = View.inflate(this, R.layout.popup_customer_condition_filter, null);
                    MyListView firstRow = (MyListView) filterView.findViewById(R.id.popup_customer_first);
                    MyListView secondRow = (MyListView) filterView.findViewById(R.id.popup_customer_second);
                    filterView.findViewById(R.id.customer_clear).setOnClickListener(this);
                    filterView.findViewById(R.id.customer_confirm).setOnClickListener(this);

                    firstRow.setAdapter(new OptionFilterAdapter(mActivity));
                    secondRow.setAdapter(new MultiSelectFilterAdapter(mActivity));

                    filterPopup = new PopupWindow(filterView, (int) DensityUtil2.getScreenWidth(this),LayoutParams.WRAP_CONTENT);
                    // PopupWindow only dismisses on an outside touch when a background drawable is
                    // set, so this empty drawable makes setOutsideTouchable take effect.
                    filterPopup.setBackgroundDrawable(new BitmapDrawable());
                    filterPopup.setOutsideTouchable(true);
                    filterPopup.setFocusable(true);
                }
                filterPopup.showAsDropDown(filterTypeView);
                break;
            case R.id.contact_search:
                if (searchPopup == null) {
                    View searchView = View.inflate(this, R.layout.popup_search_customer, null);

                    searchPopup = new PopupWindow(searchView, (int) DensityUtil2.getScreenWidth(this), LayoutParams.WRAP_CONTENT);
                    searchPopup.setBackgroundDrawable(new ColorDrawable());
                    searchPopup.setOutsideTouchable(true);
                    searchPopup.setFocusable(true);

                    searchEdit = (EditText) searchView.findViewById(R.id.chat_search_et);
                    searchNotice = (TextView) searchView.findViewById(R.id.chat_search_notice);
                    searchNoticeIcon = (ImageView) searchView.findViewById(R.id.chat_search_icon);
                    searchCancelButton = (TextView) searchView.findViewById(R.id.search_customer_cancel);

                    searchEdit.setOnFocusChangeListener(searchFocusListener);
                    searchCancelButton.setOnClickListener(this);
                    searchView.findViewById(R.id.search_customer_blank).setOnClickListener(this);
                }
                searchPopup.showAsDropDown(searchIcon);
                break;
            // Both the cancel label and the blank area under the search popup close it, hiding the
            // keyboard first so it does not stay open after the popup is gone.
            case R.id.search_customer_cancel:
            case R.id.search_customer_blank:
                UiHelper.hideKeyboard(searchEdit);
                searchPopup.dismiss();
                break;
            case R.id.btn_refresh:
                // Re-runs the same local load as afterViewInit, for example after the network
                // error bar has been shown.
                startThread(this, 0, true);
                break;
            case R.id.head_search_btn:
                Bundle bundle = new Bundle();
                bundle.putInt("searchType", 4);
                UiHelper.startActivityWithBundle(this, SearchActivity.class, bundle);
                break;
        }
    }

    /**
     * While the search field has focus the icon is shown in place of the hint text, and the hint
     * returns once focus is lost.
     */
    private View.OnFocusChangeListener searchFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean isFocused) {
            //获取焦点
            if (isFocused) {
                searchNoticeIcon.setVisibility(View.VISIBLE);
                searchNotice.setVisibility(View.GONE);
            } else {
                searchNoticeIcon.setVisibility(View.GONE);
                searchNotice.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public String run(int i) {
        String result = null;
        switch (i) {
            case 0:
                contactRecords = EnergonDao.getInstance().findAll(CrmContactRecord.class);
                result = "get_contactList_from_local";
                break;
        }

        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // msg.obj must be a non-null String, because contains is called on it straight away.
        String actionRet = (String) msg.obj;
        if (actionRet.contains("netWorkIsNotAvailable")) {
            networkStateLayout.setVisibility(View.VISIBLE);
        } else if (actionRet.startsWith("statusCode_")) {
            errorMsgView.setText(actionRet);
            networkStateLayout.setVisibility(View.VISIBLE);
        } else if ("get_contactList_from_local".equals(actionRet)) {
            populateContacts();
        }
    }

    /**
     * 刷新数据
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talvevo.contact.refresh".equals(intent.getAction())) {
                // Runs the same load as the first screen setup, so the whole list, side bar and
                // letter map are rebuilt.
                startThread(ContactActivity.this, 0, false);
            }
        }
    };

    /**
     * 处理联系人数据
     */
    private void populateContacts() {
        //有数据的时候生成RightSideBar
        if (!CollectionUtil.isEmpty(contactRecords)) {
            contactLetters = new ArrayList<String>();
            // 调用sort方法进行正向排序
            Collections.sort(contactRecords, new ContactNameComparator());

            // The set keeps one entry per letter for the side bar, while contactLetters keeps one
            // entry per record.
            Set<String> letters = new HashSet<>();

            for (CrmContact contact : contactRecords) {
                // Only the first character of the name picks the index letter; a null or empty
                // name is filed under "#".
                String name = contact.getName();
                String indexLetter = TextUtils.isEmpty(name) ? "#" : PinyinUtil.getIndexLetter(name.substring(0, 1));
                letters.add(indexLetter);
                contactLetters.add(indexLetter);
            }

            // Messages sent to the handler are queued on its looper and run after this method
            // returns, so they see the fields as they stand at the end of the method.
            handler.sendEmptyMessage(0);
            contactAdapter = new ContactListAdapter(mActivity, contactRecords, true,contactLetters);
            contactListView.setAdapter(contactAdapter);
            emptyMsgView.setVisibility(View.INVISIBLE);
            if (CollectionUtil.isEmpty(contactRecords)) {
                emptyMsgView.setVisibility(View.VISIBLE);
            }

            //右边字母栏
            sideLetters = new String[letters.size()];
            letters.toArray(sideLetters);
            // Plain string order puts "#" before any ASCII letter, because the character code of
            // '#' is lower than that of 'A'.
            Arrays.sort(sideLetters);
            handler.sendEmptyMessage(1);
            sideBar.setLetters(sideLetters);

            //每个字母对应的位置
            letterPositions = new HashMap<>();
            // Each letter is mapped to the first index where it appears. For example, section
            // letters [A, A, B, D, D] give {A=0, B=2, D=3}, so touching D scrolls to index 3.
            List<String> sectionLetters = contactAdapter.getSectionLetters();
            for (int count = 0; count < sectionLetters.size(); count++) {
                if (!letterPositions.containsKey(sectionLetters.get(count))) {
                    letterPositions.put(sectionLetters.get(count), count);
                }
            }
            handler.sendEmptyMessage(2);
            sideBar.setOnLetterTouchListener(new LetterTouchListener(letterPositions));
        } else {
            contactLetters = new ArrayList<String>();
            contactAdapter = new ContactListAdapter(mActivity, new ArrayList<CrmContactRecord>(), true, contactLetters);
            contactListView.setAdapter(contactAdapter);
            emptyMsgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity. What 0 attaches the current
     * adapter and then builds a fresh one from the current records; 1 pushes sideLetters to the
     * side bar; 2 installs a touch listener over letterPositions.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    contactListView.setAdapter(contactAdapter);
                    emptyMsgView.setVisibility(View.INVISIBLE);
                    contactAdapter = new ContactListAdapter(mActivity, contactRecords, true,contactLetters);
                    if (CollectionUtil.isEmpty(contactRecords)) {
                        emptyMsgView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    sideBar.setLetters(sideLetters);
                    break;
                case 2:
                    sideBar.setOnLetterTouchListener(new LetterTouchListener(letterPositions));
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    /**
     * Holds the map it was given, so a later load installs a new listener rather than changing
     * this one.
     */
    private final class LetterTouchListener implements RightSideBar.OnLetterTouchListener {
        private HashMap<String, Integer> positions;

        public LetterTouchListener(HashMap<String, Integer> positionMap) {
            this.positions = positionMap;
        }

        @Override
        public void onLetterTouch(String letter, int index) {
            // Letters without an entry, such as side bar letters no contact uses, are ignored
            // instead of causing a scroll.
            if (null != positions.get(letter)) {
                contactListView.setSelection(positions.get(letter));
            }
        }

        @Override
        public void onTouchUp() {

        }
    }

    /**
     * Raw Comparator, so a list holding anything other than CrmContact objects fails with a
     * ClassCastException during the sort.
     */
    public class ContactNameComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            CrmContact contact1 = (CrmContact) arg0;
            CrmContact contact2 = (CrmContact) arg1;
            return compareByName(contact1, contact2);
        }

        public int compareByName(CrmContact contact1, CrmContact contact2) {
            // A Chinese-locale Collator is fetched on each comparison; a null name is compared as
            // an empty string, so contacts without a name sort first.
            Collator collator = Collator.getInstance(Locale.CHINESE);
            return collator.compare(contact1.getName() == null ? "" : contact1.getName(),
                    contact2.getName() == null ? "" : contact2.getName());
        }
    }
}
