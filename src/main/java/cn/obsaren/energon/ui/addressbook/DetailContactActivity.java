/*
 * Shows one address-book person's details and lets the user open chat, conference, mail, dialing,
 * superior, partner, work log, report, attendance, work record and performance screens for that
 * person. The person comes from a serialized Contact extra, from the application's contact cache
 * by user_id, or from network request 0 when the cache misses; loadContact then fills the views
 * and starts LoadPartnersTask. Network work goes through the NetTask pair run and handleAction,
 * keyed by ids 0 (user info), 1 (work log count) and 2 (last login time). A background thread
 * computes the signed-in user's subordinate ids and signals handler, which reveals the log and
 * attendance rows and starts request 1 only when the shown person is among them. The contact field
 * is shared by all these paths and stays null until one of them sets it.
 */
package cn.obsaren.energon.ui.addressbook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.api.WorklogRequest;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.model.worklog.QueryWorklogRecord;
import cn.obsaren.energon.ui.CommonWebViewActivity;
import cn.obsaren.energon.ui.attend.AttendanceRecordActivity;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.conf.StartConfActivity;
import cn.obsaren.energon.ui.performance.PerformanceActivity;
import cn.obsaren.energon.ui.user.MySelfActivity;
import cn.obsaren.energon.ui.user.WorkflowActivity;
import cn.obsaren.energon.ui.worklog.QueryWorklogActivity;
import cn.obsaren.energon.widget.easemobichat.video.util.BackgroundTask;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.mylistener.AnimationEndListener;
import com.talvevo.lib.widget.mylistener.LoadCallback;
import com.talvevo.lib.widget.photoview.PhotoView;
import com.talvevo.lib.widget.photoview.PhotoViewAttacher;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录中的人员详细信息界面
 */
public class DetailContactActivity extends BaseActivity implements OnClickListener, NetTask {
    /**
     * Divider made visible together with the log and attendance rows, once the shown person is
     * found to be a subordinate.
     */
    @ViewInject(R.id.worklog_line)
    private View worklogLine;
    @ViewInject(R.id.tv_log_num)
    private TextView logNumText;
    @ViewInject(R.id.pb_log)
    private ProgressBar logProgress;
    /**
     * Made visible only by a request 2 reply that carries a non-empty time.
     */
    @ViewInject(R.id.tv_lastLoginTime)
    private TextView lastLoginText;
    /**
     * Subordinate user ids of the signed-in user. They are written by the thread started in
     * afterViewInit and read by handler after that thread posts its message, and the field is null
     * until then.
     */
    private List<String> lowerUserIds;
    /**
     * Same-division colleagues plus, when divisions match, the signed-in user. Each
     * LoadPartnersTask run rebuilds it, and the partner row click hands it to ContactListActivity.
     */
    private ArrayList<Contact> partners;

    @ViewInject(R.id.detail_contact_finish)
    private ImageView finishButton;
    @ViewInject(R.id.detail_contact_save)
    private Button saveButton;
    @ViewInject(R.id.detail_contact_email_layout)
    private View emailLayout;
    @ViewInject(R.id.detail_contact_tel_layout)
    private View telLayout;
    @ViewInject(R.id.detail_contact_avatar)
    private ImageView avatarView;
    @ViewInject(R.id.detail_contact_name)
    private TextView nameText;
    @ViewInject(R.id.detail_contact_gender)
    private ImageView genderIcon;
    @ViewInject(R.id.detail_contact_email)
    private TextView emailText;
    @ViewInject(R.id.detail_contact_tel)
    private TextView telText;
    @ViewInject(R.id.detail_contact_department)
    private TextView departmentText;
    @ViewInject(R.id.detail_contact_job)
    private TextView jobText;
    @ViewInject(R.id.detail_contact_chat)
    private TextView chatText;
    @ViewInject(R.id.detail_contact_conference)
    private TextView conferenceText;

    /**
     * The person shown. Every click branch and requests 1 and 2 read it, so initData or the reply
     * to request 0 must set it before they run.
     */
    private Contact contact;

    /**
     * Taken from the user_id extra and used only as the argument of request 0 when the cache has
     * no matching contact.
     */
    private String userId;

    /**
     * Full-screen avatar overlay. Its visibility decides whether the back key hides it or finishes
     * the screen.
     */
    @ViewInject(R.id.detail_contact_big_avatar)
    private PhotoView bigAvatar;

    @ViewInject(R.id.detail_contact_higher_name)
    private TextView superiorNameText;
    @ViewInject(R.id.detail_contact_call_notice)
    private TextView callNoticeText;

    @ViewInject(R.id.detail_contact_higher_layout)
    private RelativeLayout superiorLayout;

    @ViewInject(R.id.detail_contact_log_layout)
    private RelativeLayout logLayout;

    @ViewInject(R.id.detail_contact_report_layout)
    private RelativeLayout reportLayout;

    @ViewInject(R.id.detail_attend_layout)
    private RelativeLayout attendLayout;

    @ViewInject(R.id.detail_work_record_layout)
    private RelativeLayout workRecordLayout;

    @ViewInject(R.id.detail_performance_layout)
    private RelativeLayout performanceLayout;

    @ViewInject(R.id.self_working_partner_layout)
    private View partnerLayout;

    @ViewInject(R.id.ll_partner_images)
    private LinearLayout partnerImagesLayout;

    /**
     * Receives the single empty message from the subordinate thread on the thread that created the
     * activity, so touching views here is allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The check is made once. If request 0 has not yet filled contact, the condition fails
            // and the log and attendance rows stay hidden for this screen. The contact id is
            // lowercased before contains, so a match needs the list to hold the id in lower case.
            if (!CollectionUtil.isEmpty(lowerUserIds) && contact != null && !StringUtils.isEmpty(contact.getUser_id()) && lowerUserIds.contains(contact.getUser_id().toLowerCase())) {
                logLayout.setVisibility(View.VISIBLE);
                attendLayout.setVisibility(View.VISIBLE);
                worklogLine.setVisibility(View.VISIBLE);
                // Request 1 fetches work log data, and handleAction shows its total as the log
                // count.
                startThread(DetailContactActivity.this, 1, false);
            }
            // Returning false lets the Handler fall back to its own handleMessage, which is not
            // overridden here and so does nothing.
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_contact;
    }

    @Override
    protected void initData() {
        // The contact extra takes precedence over user_id. With neither key present, contact stays
        // null and loadContact is never called.
        Bundle b = getIntent().getExtras();

        if (b.containsKey("contact")) {
            contact = (Contact) getIntent().getExtras().getSerializable("contact");
            loadContact();
        } else if (b.containsKey("user_id")) {
            userId = b.getString("user_id");
            // The cache is tried first. A miss falls back to request 0, whose reply builds the
            // Contact and calls loadContact.
            contact = MyApplication.getInstance().findContact(userId);
            if (contact != null) loadContact();
            else startThread(this, 0);
        }
    }

    @Override
    protected void afterViewInit() {
        // 判断下属是否有值，然后判断当前联系人是否是下属
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cached contacts are copied into a fresh list before being handed to
                // ContactDao on this worker thread.
                List<Contact> subordinates = new ArrayList<>();
                subordinates.addAll(MyApplication.getInstance().getContacts());
                // Only lowerUserIds is assigned here. Views are left to handler, which is reached
                // through the message sent next.
                lowerUserIds = ContactDao.getSubordinateIds(subordinates, MyApplication.getInstance().getUserInfo().getUserID().toLowerCase());
                handler.sendEmptyMessage(0);
            }
        }).start();

        // contact is still null here while request 0 is pending; its reply starts request 2.
        if (contact != null && !isContactActive(contact)) {
            // For a departed person the chat button is greyed and relabelled. isContactActive also
            // shows its toast here, as soon as the screen starts.
            chatText.setBackgroundColor(getResources().getColor(R.color.lightgrey));
            chatText.setText("已离职");
        }
        // 获取最后登录时间
        if (contact != null) startThread(this, 2, false);
    }

    // 加载通讯录中人员详细信息
    private void loadContact() {
        // The high image URL drives the small avatar. With no URL, the view keeps whatever image
        // the layout gives it.
        String imageUrl = contact.getHighImageUrl();
        if (!StringUtils.isEmpty(imageUrl))
            GlideImageLoader2.loadWithOptions(mActivity, avatarView, imageUrl, 5,
                    R.drawable.touxiang, R.drawable.touxiang, null);

        nameText.setText(contact.getUser_name());
        departmentText.setText(contact.getDivision());
        // Gender code "1" shows the male icon, and any other value, null included, shows the
        // female icon.
        if ("1".equals(contact.getUser_gender())) {
            genderIcon.setImageResource(R.drawable.male);
        } else {
            genderIcon.setImageResource(R.drawable.female);
        }
        telText.setText(contact.getUser_telephone());
        emailText.setText(contact.getUser_email());
        jobText.setText(contact.getJob());
        // Superior name and cellphone are written only when non-empty; otherwise the layout's text
        // stays.
        if (!StringUtils.isEmpty(contact.getSuperiorName()))
            superiorNameText.setText(contact.getSuperiorName());
        if (!StringUtils.isEmpty(contact.getUser_cellphone()))
            callNoticeText.setText(contact.getUser_cellphone());

        // Partners are rebuilt on each loadContact call, which runs once, either from initData or
        // from the request 0 reply.
        new LoadPartnersTask().execute();
    }

    @Override
    protected void initView() {
        finishButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The save button is wired but hidden, so saveToAddressBook is reached only if the button
        // is made visible again.
        saveButton.setVisibility(View.GONE);//保存到手机本地通讯录
        chatText.setOnClickListener(this);
        conferenceText.setOnClickListener(this);
        telLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        // A tap anywhere on the full-screen avatar slides it away.
        bigAvatar.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                hideBigAvatar();
            }
        });

        partnerLayout.setOnClickListener(this);
        logLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        attendLayout.setOnClickListener(this);
        workRecordLayout.setOnClickListener(this);
        performanceLayout.setOnClickListener(this);
        superiorLayout.setOnClickListener(this);
    }

    private void hideBigAvatar() {
        // The view is set GONE only when the exit animation ends, so it stays visible while
        // animating. onKeyDown reads that visibility to choose between hiding it and finishing.
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.out_from_bottom);
        anim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                bigAvatar.setVisibility(View.GONE);
            }
        });
        bigAvatar.startAnimation(anim);
    }

    /**
     * Status "0" counts as departed: the method toasts that the person cannot chat or join
     * meetings and returns false. A null or any other status counts as active. The toast appears
     * on every call, so it repeats at screen start and on each chat or conference tap.
     */
    private boolean isContactActive(Contact contact) {
        boolean active = true;
        if (contact.getUser_status() != null && contact.getUser_status().equals("0")) {
            UiHelper.showToast(this, contact.getUser_name() + "已离职,不可对话或会议");
            active = false;
        }

        return active;
    }

    @Override
    public void onClick(View v) {
        // Shared variable for the branches that open another screen; each such branch creates its
        // own Bundle.
        Bundle b = null;

        switch (v.getId()) {
            case R.id.detail_contact_finish:
                terminate(v);
                break;
            case R.id.detail_contact_save:
                saveToAddressBook();
                UiHelper.showToastRes(this, R.string.insert_to_local_addressbook_success);
                break;
            case R.id.detail_contact_chat:
                if (isContactActive(contact)) {
                    b = new Bundle();
                    // The chat bundle carries the VoIP account as groupId, the whole contact, its
                    // user id and chat type 1.
                    b.putString("groupId", contact.getVoipAccount());
                    b.putSerializable("chatter", contact);
                    b.putString("userId", contact.getUser_id());
                    b.putInt("chatType", 1);
                    // ChatActivity opens when the app's notify count is 0 or 1; other counts take
                    // neither branch.
                    if (MyApplication.getInstance().getNotifyCount() == 0)
                        UiHelper.startActivityWithBundle(this, ChatActivity.class, b);
                    else if (MyApplication.getInstance().getNotifyCount() == 1) {
                        UiHelper.startActivityWithBundle(this, ChatActivity.class, b);
                    }
                }
                break;
            case R.id.detail_contact_conference:
                if (isContactActive(contact)) {
                    // The conference list holds two entries. The signed-in user comes first, built
                    // from UserInfo with only VoIP account, name and gender, followed by the shown
                    // contact.
                    b = new Bundle();
                    ArrayList<Contact> list = new ArrayList<>();
                    UserInfo userInfo = MyApplication.getInstance().getUserInfo();
                    Contact contact1 = new Contact();
                    contact1.setVoipAccount(userInfo.getVoipAccount());
                    contact1.setUser_name(userInfo.getUserName());
                    contact1.setUser_gender(userInfo.getUser_gender());
                    list.add(contact1);
                    list.add(contact);
                    b.putSerializable("contacts", list);
                    UiHelper.startActivityWithBundle(this, StartConfActivity.class, b);
                }
                break;
            case R.id.detail_contact_email:
            case R.id.detail_contact_email_layout:
                // The email text id and the email layout id share this branch.
                UiHelper.sendEmail(this, contact.getUser_email());
                break;
            case R.id.detail_contact_tel_layout:
                UiHelper.dialPhone(this, contact.getUser_telephone());
                break;
            case R.id.detail_contact_avatar:
                String imageUrl = contact.getHighImageUrl();
                if (!StringUtils.isEmpty(imageUrl)) {
                    bigAvatar.setVisibility(View.VISIBLE);

                    String url = imageUrl;
                    // When the URL has an underscore, the part from the last underscore up to the
                    // last dot is cut out before loading the large image. For example,
                    // photo_200.jpg becomes photo_ cut to photo plus .jpg, giving photo.jpg. URLs
                    // without an underscore load unchanged.
                    if (url.contains("_")) {
                        String url1 = url.substring(0, url.lastIndexOf("_"));
                        String url2 = url.substring(url.lastIndexOf("."), url.length());
                        url = url1 + url2;
                    }

                    GlideImageLoader2.loadWithOptions(mActivity, bigAvatar, url, 0, R.drawable.touxiang, R.drawable.touxiang, new LoadCallback(url){

                    });
                    // The large avatar slides in from the bottom. hideBigAvatar, reached by a tap
                    // or the back key, reverses it.
                    Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.in_from_bottom);
                    bigAvatar.startAnimation(anim);
                }
                break;
            case R.id.detail_contact_higher_layout:
                // A cached superior opens another instance of this screen. If the superior id is
                // the signed-in user's, compared ignoring case, MySelfActivity opens instead.
                // Otherwise the tap does nothing.
                if (!StringUtils.isEmpty(contact.getSuperiorID())) {
                    b = new Bundle();
                    Contact superior = MyApplication.getInstance().findContact(contact.getSuperiorID());
                    if (superior != null) {
                        b.putSerializable("contact", superior);
                        UiHelper.startActivityWithBundle(this, DetailContactActivity.class, b);
                    } else if (contact.getSuperiorID().toLowerCase().equals(MyApplication.getInstance().getUserInfo().getUserID().toLowerCase())) {
                        // 若是自己，需要特殊处理
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userInfo", MyApplication.getInstance().getUserInfo());
                        UiHelper.startActivityWithBundle(this, MySelfActivity.class, bundle);
                    }
                }
                break;
            case R.id.self_working_partner_layout:
                b = new Bundle();
                // The partners list built by LoadPartnersTask goes to ContactListActivity. Before
                // any task run has assigned it, the value passed is null.
                b.putSerializable("contactList", partners);
                UiHelper.startActivityWithBundle(this, ContactListActivity.class, b);
                break;
            case R.id.detail_contact_log_layout:
                // 跳转日志列表
                if (!StringUtils.isEmpty(contact.getUser_id())) {
                    b = new Bundle();
                    // The work log list is opened for this person by user id and name.
                    b.putString("userid", contact.getUser_id());
                    b.putString("username", contact.getUser_name());
                    UiHelper.startActivityWithBundle(this, QueryWorklogActivity.class, b);
                }
                break;
            case R.id.detail_contact_report_layout:
                // 跳转报表
                if (!StringUtils.isEmpty(contact.getUser_id())) {
                    // For user id u1 and customer id c1, the page URL is ApiConfig.activeUrl
                    // followed by ?UserId=u1&CustomerId=c1, shown in the common web view.
                    String url = ApiConfig.activeUrl + "?UserId=" + contact.getUser_id() + "&CustomerId=" +
                            CoreApp.getInstance().getLoginCustomerID();
                            b = new Bundle();
                    b.putString("url", url);
                    UiHelper.startActivityWithBundle(mActivity, CommonWebViewActivity.class, b);
                }
                break;
            case R.id.detail_attend_layout:
                // 跳转考勤
                if (contact != null) {
                    b = new Bundle();
                    // Attendance opens only when contact is set, while the work record branch
                    // below reads contact directly.
                    b.putString("userId", contact.getUser_id());
                    UiHelper.startActivityWithBundle(this, AttendanceRecordActivity.class, b);
                }
                break;
            case R.id.detail_work_record_layout:
                // 跳转工作记录
                b = new Bundle();
                b.putString("userId", contact.getUser_id());
                UiHelper.startActivityWithBundle(mActivity, WorkflowActivity.class, b);
                break;
            case R.id.detail_performance_layout:
                // 跳转绩效考核
                if (MyApplication.getInstance().getCachedUserId().equals(contact.getSuperiorID())) {
                    // Performance opens only when the signed-in user's cached id exactly equals
                    // the contact's superior id. This comparison is case-sensitive, unlike the
                    // superior row check. Otherwise a short toast says only subordinates' reviews
                    // can be viewed.
                    b = new Bundle();
                    b.putString("userId", contact.getUser_id());
                    UiHelper.startActivityWithBundle(mActivity, PerformanceActivity.class, b);
                } else {
                    UiHelper.showShortToast(this, "只能查看自己下属的绩效考核");
                }
                break;
        }
    }

    // add to the addressbook
    private void saveToAddressBook() {
        // An empty raw contact row is inserted first. The id parsed from the returned URI links
        // the three data rows below to it.
        ContentValues values = new ContentValues();
        Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // 获取Id
        long contactId = ContentUris.parseId(rawContactUri);
        // 通过URI和Id, 将值插入系统的联系人数据库中

        values.clear();
        // The name row uses the structured-name MIME type and stores the user name as the given
        // name.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        // 内容类型
        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
        // 添加姓名
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getUser_name());
        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        // The same ContentValues is cleared before each row, so no column carries over from the
        // previous row.
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // The telephone is stored with the mobile phone type.
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getUser_telephone());
        // 设置为手机号码
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        // The email is stored with the work email type.
        values.put(ContactsContract.CommonDataKinds.Email.DATA, contact.getUser_email());
        values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Override
    public String run(int id) {
        // Runs the request chosen by id and returns its raw response string; ids other than 0, 1
        // and 2 return null. Requests 1 and 2 read contact, so they must start only after it is
        // set.
        String result = null;

        switch (id) {
            case 0:
                result = ImGroupRequests.getInstance().getUserInfo(userId);
                break;
            case 1:
                // Request 1 asks for this user's work logs with arguments 0 and 15. Only the total
                // count from the reply is used.
                result = WorklogRequest.getInstance().loadWorklogs(null, contact.getUser_id(), 0, 15);
                break;
            case 2:
                result = UserRequest.getInstance().queryLastLogin(contact.getUser_id());
                break;
        }

        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // handleAction switches on msg.what using the same ids that run uses, and reads the
        // response string from msg.obj.
        String result = (String) msg.obj;
        try {
            JSONObject root = new JSONObject(result);
            // A reply counts as good only when IsSuccess is true and ResultCode is 0; otherwise
            // its Message is toasted. A good reply without a Data object is ignored without any
            // message.
            boolean success = root.optBoolean("IsSuccess", false);
            int resultCode = root.optInt("ResultCode");
            if (success && resultCode == 0) {
                JSONObject data = root.optJSONObject("Data");
                if (data != null) {
                    String userInfo = "";
                    switch (msg.what) {
                        case 0:
                            userInfo = "GetUserInfo";
                            // getString throws JSONException for any missing field, which stops
                            // the build and ends in the catch toast. By then contact already holds
                            // the partly filled new object.
                            JSONObject obj = data.optJSONObject(userInfo);
                            contact = new Contact();
                            contact.setUser_id(obj.getString("UserID"));
                            contact.setUser_name(obj.getString("UserName"));
                            contact.setUser_gender(obj.getString("UserGender"));
                            contact.setDivision(obj.getString("Dept"));
                            contact.setJob(obj.getString("JobFunc"));
                            contact.setVoipAccount(obj.getString("VoipAccount"));
                            contact.setUser_email(obj.getString("UserEmail"));
                            contact.setUser_telephone(obj.getString("UserTelephone"));
                            contact.setHighImageUrl(obj.getString("HighImageUrl"));
                            // 上级
                            contact.setSuperiorName(obj.getString("SuperiorName"));
                            contact.setSuperiorID(obj.getString("SuperiorID"));
                            // Views are filled from the new contact before the last login request
                            // uses its user id.
                            loadContact();
                            startThread(this, 2, false);
                            break;
                        case 1:
                            String key = "pQueryWorkLogRecord";
                            String json = data.getString(key);
                            QueryWorklogRecord record = JsonUtil.parseObject(json, QueryWorklogRecord.class);
                            // The progress bar hides in every case. The count text is made visible
                            // only when a record is parsed; with none, it still gets the text for
                            // 0 logs but is not made visible here.
                            logProgress.setVisibility(View.GONE);
                            int num = 0;
                            if (record != null) {
                                logNumText.setVisibility(View.VISIBLE);
                                num = record.getTotalWorklog();
                            }
                            // num为0表示无日志
                            logNumText.setText(String.format("共%s条日志", num));
                            break;
                        case 2:
                            // A LastLoginTime in the form yyyy-MM-ddTHH:mm:ss, with at least 19
                            // characters, has its T replaced by a space and is cut to its first 19
                            // characters, giving yyyy-MM-dd HH:mm:ss. An empty value leaves the
                            // row hidden.
                            String time = data.optString("LastLoginTime");
                            if (!StringUtils.isEmpty(time)) {
                                String time1 = time.replace("T", " ");
                                lastLoginText.setText(String.format("最后登录时间：%s", time1.substring(0, 19)));
                                lastLoginText.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            } else {
                UiHelper.showShortToast(this, root.optString("Message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON parse errors are logged and toasted with the exception message.
            UiHelper.showShortToast(this, e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the large avatar if it is shown; otherwise it finishes with the
        // slide-out-right transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (bigAvatar.getVisibility() == View.VISIBLE) {
                hideBigAvatar();
            } else {
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
            }
        }
        // True is returned for every key, so no key event reaches the default handling.
        return true;
    }

    /**
     * 加载合作伙伴，只加载同部门的
     */
    private class LoadPartnersTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Partners are contacts whose division matches the shown person's, ignoring case, and
         * whose user id differs from theirs. Null entries and entries with a null division are
         * skipped. The loop variable shadows the contact field, which is why the field is reached
         * as DetailContactActivity.this.contact.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // 合作伙伴：同部门的其他人员
            List<Contact> contacts = MyApplication.getInstance().getContacts();
            // A fresh list replaces the field on each run, so earlier results are dropped.
            partners = new ArrayList<>();
            if (!CollectionUtil.isEmpty(contacts) && contact != null) {
                for (Contact contact : contacts) {
                    if (contact != null) {
                        if (contact.getDivision() != null && contact.getDivision().equalsIgnoreCase(DetailContactActivity.this.contact.getDivision()) &&
                                !contact.getUser_id().equalsIgnoreCase(DetailContactActivity.this.contact.getUser_id())) {
                            partners.add(contact);
                        }
                    }
                }
            }

            // 将自己加进去
            UserInfo userInfo = MyApplication.getInstance().getUserInfo();
            // The signed-in user is appended as a minimal Contact holding name, id, image URL and
            // division, when their division equals the shown person's ignoring case. Viewing a
            // same-division colleague therefore lists yourself too.
            if (DetailContactActivity.this.contact != null && userInfo.getDivision() != null && DetailContactActivity.this.contact.getDivision() != null &&
                    userInfo.getDivision().equalsIgnoreCase(DetailContactActivity.this.contact.getDivision())) {
                Contact myself = new Contact();
                myself.setUser_name(userInfo.getUserName());
                myself.setUser_id(userInfo.getUserID());
                myself.setHighImageUrl(userInfo.getHighImageUrl());
                myself.setDivision(userInfo.getDivision());

                partners.add(myself);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // 加载写入
            partnerImagesLayout.removeAllViews();
            // The row was cleared first so that repeated runs do not stack views. Each partner
            // with a non-empty user id gets one inflated avatar-and-name cell.
            for (Contact partner : partners) {
                if (partner != null) {
                    // Each cell is built in its own try, so an error for one partner is logged and
                    // the remaining partners still render.
                    try {
                        if (!StringUtils.isEmpty(partner.getUser_id())) {
                            View view = View.inflate(DetailContactActivity.this, R.layout.working_partner, null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.iv_avatar);
                            imageView.setFocusable(false);
                            TextView textView = (TextView) view.findViewById(R.id.tv_name);
                            if (!StringUtils.isEmpty(partner.getHighImageUrl())) {
                                // Partners with an image URL load it through GlideImageLoader2
                                // with a placeholder; the others show the default avatar drawable.
                                GlideImageLoader2.loadWithPlaceholder(mActivity, imageView, partner.getHighImageUrl(), 2);
                            } else {
                                imageView.setImageResource(R.drawable.touxiang);
                            }
                            textView.setText(partner.getUser_name());
                            partnerImagesLayout.addView(view);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.onPostExecute(aVoid);
        }
    }
}
