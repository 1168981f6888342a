/*
 * Shows the company address book: a sorted, letter-indexed contact list plus a left drawer that
 * filters it by department. Work runs as numbered tasks: run(taskId) does the fetch or database
 * step and returns a string, and handleAction switches on msg.what using the same ids 0 to 4 to
 * update the screen. Task 1 loads contacts for the current jobStatus from the local database, task
 * 0 fetches changed users since a stored timestamp, task 2 saves them and reloads task 1, and task
 * 3 loads the department tree for the drawer. Every change of the shown list goes through
 * refreshContactList, which sorts on a worker thread and posts messages to handler, which rebuilds
 * the adapter and side-bar index.
 */
package cn.obsaren.energon.ui.addressbook;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ContactAdapter;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.ContactSortComparator;
import cn.obsaren.energon.model.Department;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.common.SearchActivity;
import cn.obsaren.energon.widget.AnimatedExpandableListView;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.util.LogUtil;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import com.talvevo.lib.widget.addressbook.RightSideBar;
import com.talvevo.lib.widget.addressbook.StickyListHeadersListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.qcloud.suixinbo.utils.NetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录 Activity
 */
@SuppressLint("RtlHardcoded")
public class AddressBookActivity extends BaseActivity implements OnClickListener, NetTask {

    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.address_book_listview)
    private StickyListHeadersListView contactListView;
    @ViewInject(R.id.address_book_sidebar)
    private RightSideBar sideBar;
    @ViewInject(R.id.address_book_colleague)
    private Button colleagueButton;
    @ViewInject(R.id.address_book_department)
    private Button departmentButton;
    @ViewInject(R.id.address_book_open_filter)
    private ImageView openFilterIcon;
    @ViewInject(R.id.fl_search)
    private FrameLayout searchLayout;

    //filter view
    @ViewInject(R.id.left_drawer)
    private View leftDrawer;
    @ViewInject(R.id.close_contact_filter)
    private View closeFilterView;
    @ViewInject(R.id.contact_departs)
    private AnimatedExpandableListView departList;
    @ViewInject(R.id.iv_all_dept)
    private ImageView allDeptIcon;
    /**
     * Tracks whether the department list under the "all departments" row is shown; toggled only by
     * the iv_all_dept click.
     */
    private boolean departListExpanded = false;
    @ViewInject(R.id.rel_all)
    private RelativeLayout allLayout;

    /**
     * Cached row views for a sub-department (child) row in the drawer's expandable list, stored as
     * the row's tag for reuse.
     */
    private static class ChildViewHolder {
        TextView titleText;
        TextView hintText;
    }

    /**
     * Cached row views for a top-level department (group) row; expandIcon both shows and switches
     * the expanded state.
     */
    private static class GroupViewHolder {
        TextView titleText;
        ImageView expandIcon;
    }

    /**
     * Header row label whose text also records which list mode is active; isOftenContactMode reads
     * it back.
     */
    private TextView oftenContactText;
    /**
     * The list currently shown; replaced (not edited) by each filter before refreshContactList
     * sorts it and removes entries in place.
     */
    private List<Contact> contacts;
    /**
     * Full result of the last status query (task 1 or task 4); every filter copies from it, so it
     * is never changed by filtering.
     */
    private List<Contact> allContacts;
    /**
     * Changed users parsed from the task 0 response; task 2 writes exactly this list to the
     * database.
     */
    private List<Contact> updatedContacts;
    /**
     * Top-level departments from task 3; group positions in the drawer index into this list.
     */
    private List<Department> departments;
    private ContactAdapter contactAdapter;
    private DepartmentExpandableAdapter departAdapter;
    @ViewInject(R.id.head_right_btn)
    private TextView headRightText;

    /**
     * False until the first task 1 result has been shown; later loads play the flip animation, and
     * task 2 resets it so a post-save reload does not flip.
     */
    private boolean loaded = false;
    /**
     * Guards the one-time reset of the stored timestamp when the local database is empty, so an
     * empty load does not start task 0 again and again.
     */
    private boolean defaultTimeStampSet;

    private int jobStatus = 1;//1:在职  0:离职
    /**
     * Footer under the contact list showing how many contacts are listed; set by handler case 1.
     */
    private TextView countText;

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_book;
    }

    @Override
    protected void initData() {
        loaded = false;
        startThread(this, 3, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void initView() {
        findViewById(R.id.head_left_btn).setOnClickListener(this);
        // The inflated head view becomes list position 0, which is why click and side-bar
        // positions are shifted by one elsewhere.
        View view = View.inflate(this, R.layout.address_book_head, null);
        View newColleagueLayout = view.findViewById(R.id.new_colleague_layout);
        View oftenMeetText = view.findViewById(R.id.often_contact_layout);
        oftenContactText = (TextView) view.findViewById(R.id.often_contact);
        newColleagueLayout.setOnClickListener(this);
        oftenMeetText.setOnClickListener(this);
        contactListView.addHeaderView(view);
        contactListView.setDividerHeight(0);

        contactListView.setOnItemClickListener(contactItemClickListener);
        // Footer created in code rather than from a layout; its text is the contact count.
        countText = new TextView(this);
        countText.setTextColor(ContextCompat.getColor(this, R.color.gray));
        countText.setGravity(Gravity.CENTER);
        int padding = DensityUtil2.dpToPx(this, 10);
        countText.setPadding(0, padding, 0, padding);
        contactListView.addFooterView(countText);

        colleagueButton.setOnClickListener(this);
        departmentButton.setOnClickListener(this);

        colleagueButton.setSelected(true);
        // Software layering for the list on newer platforms; the flip animation later rotates this
        // same view around its Y axis.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            contactListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        openFilterIcon.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        closeFilterView.setOnClickListener(this);
        leftDrawer.setOnClickListener(this);
        allDeptIcon.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        headRightText.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();
        //加载本机数据
        startThread(this, 1);
        if (NetUtils.isNetworkAvailable(this)) {
            startThread(this, 0);
        }

        departList.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                contacts = new ArrayList<>();
                for (Contact contact : allContacts) {
                    Department d = departments.get(groupPosition);
                    collectDepartmentContacts(d, contacts, contact);
                }//end for
                refreshContactList(false);
                drawerLayout.closeDrawer(Gravity.LEFT);
                return true;
            }
        });
    }

    /**
     * Adds contact to contacts and returns true when its unit ID equals d's unit or that of any
     * descendant, searching depth-first and stopping at the first match so the contact is added
     * once. Example: d is A with sub-unit B, and the contact's unit is B; A does not match,
     * recursion into B matches, adds it and returns true through both levels. Returns false for a
     * null department or a blank unit ID.
     */
    public boolean collectDepartmentContacts(Department d, List<Contact> contacts, Contact contact) {
        if (d == null)
            return false;

        if (!StringUtils.isBlank(contact.getUnitID()) && contact.getUnitID().equals(d.getUnitID())) {
            contacts.add(contact);
            return true;
        } else {
            if (!CollectionUtil.isEmpty(d.getSubList())) {
                for (Department tmp : d.getSubList()) {
                    if (collectDepartmentContacts(tmp, contacts, contact))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * hasHeader is true only for full lists; department filters pass false, which hides the side
     * bar and skips building the letter index. Sorting and removal run on a new thread, then
     * messages 1 and then 2 go to handler in that order, so the adapter exists before the letters
     * arrive.
     */
    private void refreshContactList(final boolean hasHeader) {
        if (!hasHeader) {
            sideBar.setVisibility(View.INVISIBLE);
        } else {
            sideBar.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<Contact> tmpContacts = new ArrayList<>();
                tmpContacts.addAll(contacts);

                Contact currentUserContact = null;
                Contact robotContact = null;
                // Finds the signed-in user's own entry, matched by user ID ignoring case, so it
                // can be dropped from the shown list.
                for (Contact contact : contacts) {
                    if (contact.getUser_id().equalsIgnoreCase(MyApplication.getInstance().getUserInfo().getUserID())) {
                        currentUserContact = contact;
                    }

                    if (!StringUtils.isBlank(contact.getUserLevel()) && contact.getUserLevel().equals("999")) {//级别为999的账号不显示在通讯录
                        robotContact = contact;
                        continue;
                    }
                }

                // Removing a null reference leaves the list unchanged, so this is harmless when
                // the user's own entry is not in the list.
                contacts.remove(currentUserContact);
                if (robotContact != null && !StringUtils.isBlank(robotContact.getUser_id()))
                    contacts.remove(robotContact);

                // Sorting happens after the removals so the adapter and the index below see the
                // final order.
                Collections.sort(contacts, new ContactSortComparator());

                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);//刷新列表

                if (hasHeader) {//刷新列表索引
                    String head = "";
                    // Collects each distinct first letter; the set removes duplicates and
                    // Arrays.sort then puts them in ascending order for the side bar, e.g.
                    // contacts starting C, A, C give ["A","C"].
                    Set<String> letter = new HashSet<>();
                    for (Contact contact : contacts) {
                        letter.add(contact.getFirstLetter());
                    }

                    List<String> tmpLetters = new ArrayList<>();
                    for (String s : letter) {
                        tmpLetters.add(s);
                    }
                    String[] headers = new String[letter.size()];
                    for (int i = 0; i < headers.length; i++) {
                        headers[i] = tmpLetters.get(i);
                    }

                    Arrays.sort(headers);

                    for (String s : headers) {
                        head = head + s + ",";
                    }

                    Message headerMsg = new Message();
                    headerMsg.what = 2;
                    headerMsg.obj = headers;
                    handler.sendMessage(headerMsg);
                }//end if
            }//end run()
        }).start();
    }

    /**
     * 刷新联系人列表和字母索引
     */
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs on the thread that created this handler. Case 1 rebuilds the adapter from contacts
        // and then, on another thread, maps each letter to the adapter index of its first contact;
        // case 2 sets the side bar's letters; case 3 installs the touch listener with that map.
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    contactAdapter = new ContactAdapter(AddressBookActivity.this, contacts);
                    contactListView.setAdapter(contactAdapter);
                    countText.setText(String.format("%s位同事", contacts.size()));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!CollectionUtil.isEmpty(contacts)) {
                                // Only the first index of each letter is kept, so with adapter
                                // letters [A, A, B] the map is A to 0 and B to 2.
                                HashMap<String, Integer> letters = new HashMap<String, Integer>();
                                List<String> array = contactAdapter.getFirstLetters();
                                for (int i = 0; i < array.size(); i++) {
                                    if (!letters.containsKey(array.get(i))) {
                                        letters.put(array.get(i), i);
                                    }
                                }

                                Message message = new Message();
                                message.what = 3;
                                message.obj = letters;
                                handler.sendMessage(message);
                            }//end if
                        }
                    }).start();
                    break;
                case 2:
                    sideBar.setLetters((String[]) msg.obj);
                    break;
                case 3:
                    sideBar.setOnLetterTouchListener(new LetterTouchListener((HashMap<String, Integer>) msg.obj));
                    break;
            }
            return false;
        }
    });

    /**
     * Scrolls the list to the first contact of a touched side-bar letter; letters that have no map
     * entry are ignored.
     */
    private final class LetterTouchListener implements RightSideBar.OnLetterTouchListener {
        private HashMap<String, Integer> letters;

        LetterTouchListener(HashMap<String, Integer> letters) {
            this.letters = letters;
        }

        @Override
        public void onLetterTouch(String letter, int position) {
            // One is added because the head view takes list position 0, so the contact at adapter
            // index 2 is list row 3.
            if (letters.get(letter) != null)
                contactListView
                        .setSelection(letters.get(letter).intValue() + 1);
        }

        @Override
        public void onTouchUp() {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;
            case R.id.address_book_colleague:
                colleagueButton.setSelected(true);
                departmentButton.setSelected(false);
                break;
            case R.id.address_book_department:
                colleagueButton.setSelected(false);
                departmentButton.setSelected(true);
                break;
            case R.id.head_right_btn:
                // The label shows the status that will be switched to: when it reads the dimission
                // text, status becomes 0 and the label flips, otherwise status becomes 1. Either
                // way task 1 reloads contacts for the new status.
                if (headRightText.getText().equals(getString(R.string.dimission))) {
                    jobStatus = 0;
                    startThread(this, 1);
                    headRightText.setText(getString(R.string.be_on_the_job));
                } else {
                    jobStatus = 1;
                    startThread(this, 1);
                    headRightText.setText(getString(R.string.dimission));
                }
                break;
            case R.id.address_book_open_filter:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.fl_search:
                Bundle bundle = new Bundle();
                // Search type 6 is passed to SearchActivity as a bundle value; its meaning is
                // defined by SearchActivity.
                bundle.putInt("searchType", 6);
                UiHelper.startActivityWithBundle(this, SearchActivity.class, bundle);
                break;

            case R.id.close_contact_filter:
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;

            case R.id.rel_all:
                // Shows every loaded contact again, copied so later sorting and removal do not
                // touch allContacts; the side bar stays hidden because hasHeader is false.
                contacts = new ArrayList<>();
                contacts.addAll(allContacts);
                refreshContactList(false);
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.iv_all_dept:
                // Shows or hides the department list under "all"; the adapter is attached again on
                // showing once task 3 has built it.
                if (departListExpanded) {
                    departListExpanded = false;
                    departList.setVisibility(View.GONE);
                    allDeptIcon.setImageResource(R.drawable.expand);
                } else {
                    departListExpanded = true;
                    departList.setVisibility(View.VISIBLE);
                    if (departAdapter != null)
                        departList.setAdapter(departAdapter);
                    allDeptIcon.setImageResource(R.drawable.no_expand);
                }
                break;
            case R.id.often_contact_layout:
                // The label text picks the mode: if it starts with the often-contact string, the
                // label becomes the all-contacts text and contacts are read from the database;
                // otherwise the label goes back and allContacts itself is shown, not a copy. Both
                // paths rebuild the list with the letter index.
                if (isOftenContactMode()) {
                    oftenContactText.setText(R.string.all_contact);
                    contacts = loadLocalContacts();
                    Drawable img = ContextCompat.getDrawable(this, R.drawable.new_colleague_icon);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    oftenContactText.setCompoundDrawables(img, null, null, null);
                } else {
                    oftenContactText.setText(R.string.ofen_contact);
                    contacts = allContacts;
                    Drawable img = ContextCompat.getDrawable(this, R.drawable.often_contact_icon);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    oftenContactText.setCompoundDrawables(img, null, null, null);
                }
                refreshContactList(true);
                break;
        }
    }

    /**
     * 从数据库中加载数据
     */
    private List<Contact> loadLocalContacts() {
        // Reads every stored Contact ordered by firstLetter then user_name; a database error or
        // null result gives an empty list, so callers never get null.
        List<Contact> localContacts;
        DbUtils dbUtils = MyApplication.getInstance().getDbUtils();
        try {
            localContacts = dbUtils.findAll(Selector.from(Contact.class).orderBy("firstLetter,user_name"));
        } catch (DbException e) {
            localContacts = null;
            e.printStackTrace();
        }
        if (localContacts == null) {
            localContacts = new ArrayList<>();
        }
        return localContacts;
    }

    private boolean isOftenContactMode() {
        // Derives the mode from the label text instead of a flag, so any change to these string
        // resources changes this check.
        return oftenContactText.getText().toString().startsWith(getString(R.string.ofen_contact));
    }

    @Override
    public String run(int taskId) {
        String response;
        switch (taskId) {
            case 0:
                // The timestamp is stored per user by prefixing the cached user ID to the key, so
                // switching accounts does not reuse another user's sync point; the default is the
                // empty string.
                String lastTimeStamp = (String) PrefsUtil2.getValue(this, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", "");
                // Fetches users changed since lastTimeStamp, with paging arguments 0 and 5000.
                response = ImGroupRequests.getInstance().getUserList(0, 5000, lastTimeStamp);
                break;
            case 1:
                ContactDao contactDao = new ContactDao();
                // Loads contacts matching jobStatus (1 or 0) from the local database into
                // allContacts for handleAction case 1 to copy.
                allContacts = contactDao.queryContactsByStatus(this, jobStatus);
                response = "local_thread";
                break;
            case 2:
                ContactDao contactDao1 = new ContactDao();
                // Writes the changed users from the last sync into the local database.
                contactDao1.saveContacts(this, updatedContacts);
                response = "local_thread";
                break;
            case 3:
                response = UserRequest.getInstance().getDepartmentList();
                break;
            case 4:
                response = ImGroupRequests.getInstance().getUserList(0, 5000, null, jobStatus);
                break;
            default:
                response = null;
                break;
        }
        return response;
    }

    @Override
    public void handleAction(Message msg) {
        // msg.obj is the string returned by run for the same task id.
        String result = (String) msg.obj;
        UiHelper.dismissDialog();
        switch (msg.what) {
            case 0:
                ApiResponse apiResponse = JsonUtil.parseObject(result, ApiResponse.class);
                if (!apiResponse.isSuccess()) {
                    UiHelper.showToast(this, apiResponse.getMessage());
                    break;
                }
                String timeStamp;
                String userInfo;
                try {
                    // The timestamp and user array both come from the response's Data object; if
                    // either is missing the whole update is dropped and the old timestamp stays.
                    timeStamp = String.valueOf(new JSONObject(result).getJSONObject("Data").getLong("TimeStamp"));
                    userInfo = new JSONObject(result).getJSONObject("Data").getJSONArray("UserInfo").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
                ContactDao contactDao = new ContactDao();
                updatedContacts = contactDao.parseContacts(userInfo);
                // A save (task 2) starts only when there are changed users, with a dialog that
                // handleAction case 2 dismisses.
                if (!CollectionUtil.isEmpty(updatedContacts)) {//更新数据库
                    UiHelper.showCancelableDialog(mActivity, "", getString(R.string.updating_address_book));
                    startThread(this, 2, false);
                }
                // The new timestamp is stored even when no users changed, so the next sync asks
                // only for later changes.
                PrefsUtil2.putValue(this, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", timeStamp);
                break;
            case 1:
                // A fresh copy of allContacts is shown so filtering never changes allContacts; a
                // null or empty result gives an empty list.
                contacts = new ArrayList<>();
                if (!CollectionUtil.isEmpty(allContacts))
                    contacts.addAll(allContacts);
                if (loaded)
                    flipViews(contactListView, contactListView, 500);
                loaded = true;
                refreshContactList(true);
                if (jobStatus == 1) {
                    // Only in-service contacts (status 1) are handed to the application object;
                    // the resigned list is never stored there.
                    MyApplication.getInstance().loadContacts(contacts);//保存在职人员
                }
                // An empty local database means nothing has synced yet: a default timestamp from a
                // fixed date is stored and task 0 runs once to fill the database.
                if (CollectionUtil.isEmpty(allContacts) && !defaultTimeStampSet) {
                    defaultTimeStampSet = true;
                    PrefsUtil2.putValue(this, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", "" + DateUtil.parseDate("1970-01-01 01:01:01", "yyyy-MM-dd").getTime());
                    startThread(this, 0);
                }
                break;
            case 2:
                UiHelper.dismissDialog();
                LogUtil.error("test", "保存联系人成功");
                // Clearing loaded makes the following task 1 result show without the flip, then
                // task 1 reloads from the database that now holds the saved users.
                loaded = false;
                startThread(this, 1);
                break;
            case 3:
                try {
                    ApiResponse apiResponse4 = JsonUtil.parseObject(result, ApiResponse.class);
                    if (!apiResponse4.isSuccess()) {
                        break;
                    }
                    // Departments are parsed from Data.DepartmentList; a null or empty result
                    // becomes an empty list so the adapter's counts work on it.
                    JSONObject Data = new JSONObject(result).getJSONObject("Data");
                    JSONArray departmentList = Data.getJSONArray("DepartmentList");
                    departments = JsonUtil.parseList(departmentList.toString(), Department.class);
                    if (CollectionUtil.isEmpty(departments))
                        departments = new ArrayList<>();

                    // The adapter is attached right away; the iv_all_dept toggle only shows or
                    // hides the list and attaches it again.
                    departAdapter = new DepartmentExpandableAdapter(this, departList);
                    departAdapter.setDepartments(departments);
                    departList.setAdapter(departAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    startThread(this, 1);
                }
                break;
            case 4:
                ApiResponse apiResponse5 = JsonUtil.parseObject(result, ApiResponse.class);
                if (!apiResponse5.isSuccess()) {
                    UiHelper.showToast(this, apiResponse5.getMessage());
                    break;
                }
                String jobAbleUserInfo;
                try {
                    // Task 4 reads the user list straight from the server for jobStatus without
                    // touching the local database or the stored timestamp.
                    jobAbleUserInfo = new JSONObject(result).getJSONObject("Data").getJSONArray("UserInfo").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
                ContactDao jobDao = new ContactDao();
                allContacts = jobDao.parseContacts(jobAbleUserInfo);
                // When the response has no users, contacts keeps its previous value instead of
                // being emptied.
                if (!CollectionUtil.isEmpty(allContacts)) {
                    contacts = new ArrayList<>();
                    contacts.addAll(allContacts);
                }
                flipViews(contactListView, contactListView, 500);
                refreshContactList(true);
                break;
        }
    }

    /**
     * 组形成员点击事件监听器
     */
    private AdapterView.OnItemClickListener contactItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Bundle bundle = new Bundle();
            // One is subtracted because the head view is at position 0, so list position 1 is
            // adapter contact 0.
            Contact contact = (Contact) contactAdapter.getContacts().get(position - 1);//减去头部的高度
            bundle.putSerializable("contact", contact);
            UiHelper.startActivityWithBundle(AddressBookActivity.this,
                    DetailContactActivity.class, bundle);
        }
    };

    /**
     * Flips a view around its Y axis: view1 turns to 90 degrees in half the time, is hidden, view2
     * is set to -90 degrees and shown, then turns back to 0 in the other half. With time 500 each
     * half lasts 250 ms. Callers pass the same list view as both views, so the list seems to turn
     * over and come back.
     */
    public void flipViews(final View view1, final View view2, final int time) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator x1 = ObjectAnimator.ofFloat(view1, "rotationY", new float[]{90.0f}).setDuration((time / 2));
            ObjectAnimator x2 = ObjectAnimator.ofInt(view1, "visibility", new int[]{View.GONE}).setDuration((0));
            ObjectAnimator x3 = ObjectAnimator.ofFloat(view2, "rotationY", new float[]{-90.0f}).setDuration((0));
            ObjectAnimator x4 = ObjectAnimator.ofInt(view2, "visibility", new int[]{View.VISIBLE}).setDuration((0));
            ObjectAnimator x5 = ObjectAnimator.ofFloat(view2, "rotationY", new float[]{0.0f}).setDuration((time / 2));

            animatorSet.playSequentially(x1, x2, x3, x4, x5);
            animatorSet.start();
        } else {
            // The second half starts from the first half's end listener, so hiding view1 and
            // placing view2 at -90 happen between the two rotations; the listener is cleared for
            // the second animation so it does not run again.
            view1.animate().rotationY(90).setDuration(time / 2).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    view1.setVisibility(View.GONE);
                    view2.setRotationY(-90);
                    view2.setVisibility(View.VISIBLE);

                    view2.animate().rotationY(0).setDuration(time / 2).setListener(null);
                }
            });
        }
    }

    /**
     * Two-level drawer list: groups are the top-level departments and children are each group's
     * direct sub-departments from getSubList. setDepartments must be called before the list asks
     * for counts or views.
     */
    private class DepartmentExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;
        private AnimatedExpandableListView listView;
        private List<Department> departments;

        public Object getChild(int groupPosition, int childPosition) {
            return getChildDepartment(groupPosition, childPosition);
        }

        DepartmentExpandableAdapter(Context context, AnimatedExpandableListView listView) {
            inflater = LayoutInflater.from(context);
            this.listView = listView;
        }

        public void setDepartments(List<Department> departments) {
            this.departments = departments;
        }

        public Department getChildDepartment(int groupPosition, int childPosition) {
            return departments.get(groupPosition).getSubList().get(childPosition);
        }

        /**
         * Child and group IDs are their positions, which are stable only while the department list
         * is not replaced.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            final Department child = getChildDepartment(groupPosition, childPosition);
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.textTitle);
                holder.hintText = (TextView) convertView.findViewById(R.id.textHint);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            holder.titleText.setText(child.getUnitName());
            // A child click shows only contacts whose unit ID equals this sub-department's
            // exactly, unlike a group click, which also includes every unit below; contacts with a
            // blank unit are skipped. The sub-department is looked up again from the activity's
            // department list by position when clicked.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String unitId = AddressBookActivity.this.departments.get(groupPosition).getSubList().get(childPosition).getUnitID();
                    contacts = new ArrayList<>();
                    for (Contact contact : allContacts) {
                        if (StringUtils.isBlank(contact.getUnitID()))
                            continue;

                        if (contact.getUnitID().equals(unitId))
                            contacts.add(contact);
                    }

                    refreshContactList(false);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            });
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return departments.get(groupPosition).getSubList().size();
        }

        public Department getGroupDepartment(int groupPosition) {
            return departments.get(groupPosition);
        }

        public Object getGroup(int groupPosition) {
            return getGroupDepartment(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return departments.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            Department group = getGroupDepartment(groupPosition);
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.group_item, parent, false);

                holder.titleText = (TextView) convertView.findViewById(R.id.textTitle);
                holder.expandIcon = (ImageView) convertView.findViewById(R.id.expand_icon);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // The icon shows the expanded state given at bind time; the click below uses that same
            // captured isExpanded to pick expanding or collapsing with animation, then swaps the
            // icon at once.
            if (isExpanded)
                holder.expandIcon.setImageResource(R.drawable.no_expand);
            else
                holder.expandIcon.setImageResource(R.drawable.expand);

            final GroupViewHolder viewHolder = holder;
            holder.expandIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isExpanded) {
                        listView.expandGroupWithAnimation(groupPosition);
                        viewHolder.expandIcon.setImageResource(R.drawable.no_expand);
                    } else {
                        listView.collapseGroupWithAnimation(groupPosition);
                        viewHolder.expandIcon.setImageResource(R.drawable.expand);
                    }
                }
            });

            holder.titleText.setText(group.getUnitName());
            return convertView;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

}
