/*
 * Shows one work log with its author, type, post time, text, image grid, first voice clip,
 * reviewer and copy list, and lets the user read and add review comments below it. The record
 * either comes whole in the launching Intent or is fetched by id through the NetTask path, where
 * run() performs request type 0, 1 or 2 (fetch, add review, delete) and handleAction() parses the
 * JSON reply for the same type. bindWorklog() fills the header views and then starts
 * ReviewLoadTask, which loads reviews off the UI thread, may mark the log as reviewed, and sets
 * the input hint from the user's role. The shared state is the worklog field, the reviews list
 * read by ReviewAdapter, and pendingReview, which sendReview() builds before request type 1 is
 * started.
 */
package cn.obsaren.energon.ui.worklog;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.api.WorklogRequest;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.VoicePlayer;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.model.worklog.ReviewBase;
import cn.obsaren.energon.model.worklog.WorklogCc;
import cn.obsaren.energon.model.worklog.WorklogImage;
import cn.obsaren.energon.model.worklog.WorklogRecord;
import cn.obsaren.energon.model.worklog.WorklogReviewRecord;
import cn.obsaren.energon.model.worklog.WorklogType;
import cn.obsaren.energon.model.worklog.WorklogVoice;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridImageInfo;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;
import cn.obsaren.energon.reslib.widget.ninegrid.preview.NineGridPreviewAdapter;
import cn.obsaren.energon.ui.addressbook.ContactListActivity;
import cn.obsaren.energon.ui.addressbook.DetailContactActivity;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.user.MySelfActivity;
import cn.obsaren.energon.widget.MyTextView;
import cn.obsaren.energon.widget.easemobichat.adapter.EmojiGridAdapter;
import cn.obsaren.energon.widget.easemobichat.adapter.ExpressionPagerAdapter;
import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;
import cn.obsaren.energon.widget.easemobichat.widget.ExpandGridView;
import cn.obsaren.energon.widget.easemobichat.widget.PasteEditText;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorklogDetailActivity extends BaseActivity implements View.OnClickListener, NetTask {
    /**
     * Footer holding the comment input; it is hidden when skipType is 1 or when the current user
     * is neither author, reviewer nor on the copy list.
     */
    @ViewInject(R.id.footer)
    LinearLayout footerLayout;

    @ViewInject(R.id.parent)
    private LinearLayout parentLayout;
    @ViewInject(R.id.head_left_btn)
    private ImageView headLeftButton;
    @ViewInject(R.id.head_right_btn)
    private TextView headRightButton;

    private ImageView authorAvatar;
    private TextView authorName;
    private TextView worklogType;
    private TextView postTime;
    private TextView reviewerName;
    private TextView ccCount;
    private MyTextView contentText;
    private NineGridView imageGrid;
    private LinearLayout voiceLayout;
    private TextView voiceDuration;
    private ImageView reviewStateIcon;
    private RelativeLayout headerLayout;
    @ViewInject(R.id.iv_emoticons_normal)
    private ImageView emoticonsNormal;
    @ViewInject(R.id.iv_emoticons_checked)
    private ImageView emoticonsChecked;

    // 显示表情的布局
    @ViewInject(R.id.ll_face_container)
    private LinearLayout faceContainer;

    // 显示表情的viewpager
    @ViewInject(R.id.vPager)
    private ViewPager facePager;

    @ViewInject(R.id.et_sendmessage)
    private PasteEditText inputEdit;
    @ViewInject(R.id.btn_send)
    private Button sendButton;
    @ViewInject(R.id.listview_review)
    private ListView reviewList;
    @ViewInject(R.id.line_comment)
    private LinearLayout commentLine;

    /**
     * The record being shown; null until the Intent supplies it or the type-0 request returns, and
     * every click and load path below reads it without a null check.
     */
    private WorklogRecord worklog;
    /**
     * Id used by the fetch (type 0) and delete (type 2) requests; taken from the record when one
     * was passed in.
     */
    private String worklogId;
    /**
     * Review built by sendReview() and read later by run() type 1 and by handleAction() type 1, so
     * it must be set before that request starts.
     */
    private ReviewBase pendingReview;
    private ReviewAdapter reviewAdapter;
    /**
     * Backing list for ReviewAdapter; ReviewLoadTask replaces the whole list and a successful send
     * appends one entry.
     */
    private List<WorklogReviewRecord> reviews;

    /**
     * Emoji names ee_1 to ee_35, split over the two emoji pages by createExpressionPage().
     */
    private List<String> expressionNames;

    /**
     * Second list header; the scroll listener shows commentLine once the list has scrolled past
     * the first header.
     */
    private View secondHeaderView;

    /**
     * Launch mode from the Intent extra "skipType": 1 hides the footer and takes reviews from the
     * record itself instead of the local database.
     */
    private int skipType = 0;

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_worklog_detail;
    }

    @Override
    protected void initData() {
        // Two ways in: a serialized WorklogRecord under "worklogRecord", or only a "worklogId", in
        // which case the record is fetched with request type 0.
        Intent intent = getIntent();
        skipType = intent.getIntExtra
                ("skipType", 0);
        worklog = (WorklogRecord) intent.getSerializableExtra("worklogRecord");
        if (worklog == null) {
            worklogId = intent.getStringExtra("worklogId");
            // Binding then waits for handleAction() case 0, since worklog is still null here.
            startThread(this, 0);
        } else {
            worklogId = worklog.getWorklog_id();
        }
    }

    @Override
    protected void initView() {
        headLeftButton.setOnClickListener(this);
        headRightButton.setOnClickListener(this);
        emoticonsNormal.setOnClickListener(this);
        emoticonsChecked.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Tapping the background closes the soft keyboard.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiHelper.hideKeyboard(parentLayout);
            }
        });

        // The first header carries the log itself; its reviewer and copy-list rows open contact
        // lists through onClick().
        View headView1 = View.inflate(this, R.layout.worklog_detail_head_view, null);
        headView1.findViewById(R.id.ll_assistant).setOnClickListener(this);
        headView1.findViewById(R.id.ll_reviewer).setOnClickListener(this);
        secondHeaderView = View.inflate(this, R.layout.worklog_detail_head_view2, null);

        // Both headers are added before setAdapter, so list positions 0 and 1 are the headers and
        // review rows start at position 2.
        reviewList.addHeaderView(headView1);
        reviewList.addHeaderView(secondHeaderView);

        authorAvatar = (ImageView) headView1.findViewById(R.id.iv_author);
        authorName = (TextView) headView1.findViewById(R.id.tv_author);
        worklogType = (TextView) headView1.findViewById(R.id.tv_workLogType);
        postTime = (TextView) headView1.findViewById(R.id.tv_postTime);
        reviewerName = (TextView) headView1.findViewById(R.id.tv_reviewer);
        ccCount = (TextView) headView1.findViewById(R.id.tv_assistant);
        contentText = (MyTextView) headView1.findViewById(R.id.tv_worklog_content);
        imageGrid = (NineGridView) headView1.findViewById(R.id.nineGrid);
        voiceLayout = (LinearLayout) headView1.findViewById(R.id.ll_minutes);
        voiceDuration = (TextView) headView1.findViewById(R.id.tv_minutes);
        reviewStateIcon = (ImageView) headView1.findViewById(R.id.iv_review_state);
        headerLayout = (RelativeLayout) headView1.findViewById(R.id.header);

        reviews = new ArrayList<>();
        reviewAdapter = new ReviewAdapter();
        reviewList.setAdapter(reviewAdapter);

        // The first argument of onScroll is the first visible position; at 1 or more the first
        // header is off screen and the comment divider line is shown.
        reviewList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                int top = secondHeaderView.getTop();
                if (i >= 1) {
                    commentLine.setVisibility(View.VISIBLE);
                } else {
                    commentLine.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // Binds at once only when the record came with the Intent; otherwise bindWorklog() runs
        // after the fetch reply.
        if (worklog != null) {
            bindWorklog();
        }
        // The emoji pager is built here whether or not the record is already known.
        setupExpressionPager();

        // Tapping the input closes the emoji panel and puts back the unchecked emoji icon, so the
        // keyboard and the panel are not shown together.
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emoticonsNormal.setVisibility(View.VISIBLE);
                emoticonsChecked.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_btn:
                terminate(headLeftButton);
                break;
            // The right header button is shown only by bindWorklog() for an unreviewed log written
            // by the current user; tapping it sends the delete request, type 2.
            case R.id.head_right_btn:

                startThread(this, 2);
                break;
            case R.id.btn_send:
                sendReview();
                break;
            case R.id.ll_reviewer:
                Bundle bundle = new Bundle();
                bundle.putString("title", "批阅人");
                // The single reviewer is looked up among the contacts and wrapped in a one-element
                // list so ContactListActivity gets the same extras as for the copy list.
                Contact contact = MyApplication.getInstance().findContact(worklog.getReviewer());
                List<Contact> reviewer = new ArrayList<>();
                reviewer.add(contact);
                bundle.putSerializable("contactList", (Serializable) reviewer);
                UiHelper.startActivity(WorklogDetailActivity.this, ContactListActivity.class, bundle);
                break;
            case R.id.ll_assistant:
                bundle = new Bundle();
                List<WorklogCc> cclist = worklog.getCclist();
                // The copy list may be empty on the record while its JSON text is filled, so it is
                // rebuilt from getCcJSON() in that case.
                if (CollectionUtil.isEmpty(cclist)) {
                    if (!StringUtils.isBlank(worklog.getCcJSON())) {

                        cclist = JsonUtil.parseList(worklog.getCcJSON(), WorklogCc.class);
                    }
                }
                // Each copy-list entry is mapped to a contact by user id, in the same order as the
                // list.
                List<Contact> ccer = new ArrayList<Contact>();
                for (WorklogCc worklogCc : cclist) {
                    ccer.add(MyApplication.getInstance().findContact(worklogCc.getUserId()));
                }
                bundle.putString("title", "抄送人");
                bundle.putSerializable("contactList", (Serializable) ccer);
                UiHelper.startActivity(WorklogDetailActivity.this, ContactListActivity.class, bundle);
                break;
            // The two emoji icons act as a toggle: one is visible at a time, and the panel is open
            // exactly when the checked icon shows.
            case R.id.iv_emoticons_normal: // 点击显示表情框
                emoticonsNormal.setVisibility(View.GONE);
                emoticonsChecked.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.VISIBLE);
                UiHelper.hideKeyboard(headLeftButton);
                break;
            case R.id.iv_emoticons_checked: // 点击隐藏表情框
                emoticonsNormal.setVisibility(View.VISIBLE);
                emoticonsChecked.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                UiHelper.hideKeyboard(headLeftButton);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(16)
            public void onGlobalLayout() {
                headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Runs on the NetTask worker with the type given to startThread(); returns the raw reply
     * string, or null for an unknown type, which handleAction() receives as msg.obj.
     */
    @Override
    public String run(int type) {

        String result = null;

        switch (type) {
            case 0:
                result = WorklogRequest.getInstance().queryWorklogById(worklogId);
                break;
            case 1:
                result = WorklogRequest.getInstance().addWorklogReview(pendingReview);
                break;

            case 2:
                result = WorklogRequest.getInstance().deleteWorklog(worklogId);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Replies share one envelope: IsSuccess must be true and ResultCode 0, otherwise the Message
     * text is shown as a toast; on success the Data object is handled according to msg.what, using
     * the same codes as run().
     */
    @Override
    public void handleAction(Message msg) {
        String result = (String) msg.obj;
        try {
            JSONObject root = new JSONObject(result);
            boolean result_flag = root.optBoolean("IsSuccess");
            int result_code = root.optInt("ResultCode");
            String errMsg = root.optString("Message");
            if (result_flag && result_code == 0) {
                JSONObject data = root.optJSONObject("Data");
                // A successful reply without a Data object is ignored silently, including any open
                // sending dialog.
                if (data == null)
                    return;
                switch (msg.what) {
                    case 0:
                        // Fetch reply: the record is parsed from the JSON string under pWorklog
                        // and bound, which also starts loading reviews.
                        worklog = JsonUtil.parseObject(data.optString("pWorklog"), WorklogRecord.class);
                        bindWorklog();

                        break;
                    case 1:

                        // Send reply: the input is cleared, and the server's ReviewId is taken
                        // from pCreateReview to build a local copy of the new review.
                        inputEdit.setText(null);
                        JSONObject object = data.optJSONObject("pCreateReview");
                        String reviewId = object.optString("ReviewId");

                        // The local record mirrors pendingReview and uses the current time in the
                        // yyyy-MM-dd HH:mm:ss form that the review rows display.
                        WorklogReviewRecord reviewRecord = new WorklogReviewRecord();
                        reviewRecord.setWorklog_id(worklog.getWorklog_id());
                        reviewRecord.setWorklog_author(worklog.getAuthor());
                        reviewRecord.setReviewer(pendingReview.getReviewer());
                        reviewRecord.setPost_time(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
                        reviewRecord.setReview_content(pendingReview.getReviewContent());
                        reviewRecord.setReview_voice("");
                        reviewRecord.setVoice_length(0);
                        reviewRecord.setReview_id(reviewId);
                        reviewRecord.setCommitState(1);
                        reviewRecord.setIsSync(0);
                        reviewRecord.setKeepState(0);
                        // The review is stored locally so a later ReviewLoadTask, which reads the
                        // database when skipType is not 1, finds it.
                        EnergonDao.getInstance().saveWorklogReview(reviewRecord);

                        // If the new review counts as visible to the log's reviewer, the log is
                        // marked reviewed in the database.
                        if (EnergonDao.getInstance().isReviewVisibleTo(worklog, reviewRecord, worklog.getReviewer()))
                            EnergonDao.getInstance().markWorklogReviewed(reviewRecord.getWorklog_id());

                        // Closes the dialog opened by sendReview() only on this success path.
                        UiHelper.dismissDialog();
                        reviews.add(reviewRecord);
                        reviewAdapter.notifyDataSetChanged();
                        // Selection is by list position, which includes the two header views.
                        reviewList.setSelection(reviews.size());

                        // When the sender is the reviewer, reviews are reloaded so the review
                        // state and its icon can change to reviewed.
                        UserInfo u = MyApplication.getInstance().getUserInfo();
                        if (u.getUserID().toLowerCase().equals(worklog.getReviewer().toLowerCase())) {
                            new ReviewLoadTask().execute();
                        }
                        // Announces new worklog data to any receiver registered for this action.
                        sendBroadcast(new Intent(
                                "cn.obsaren.energon.worklog_new_sync_data"));
                        break;
                    // Delete reply: the nested Data.IsSuccess must also be true before the local
                    // copy is removed and the activity closes with RESULT_OK.
                    case 2:

                        boolean r = data.optBoolean("IsSuccess");
                        if (r) {
                            EnergonDao.getInstance().deleteWorklogById(worklogId);
                            setResult(RESULT_OK);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                UiHelper.showShortToast(this, errMsg);
            }

        } catch (JSONException e) {
            // A reply that is not valid JSON is logged and its parser message shown as a toast.
            e.printStackTrace();
            UiHelper.showShortToast(this, e.getMessage());
        }
    }

    /**
     * 初始化表情控件
     */
    private void setupExpressionPager() {
        // 35 names make two pages, 20 on the first and 15 on the second.
        expressionNames = createEmojiNames(35);
        List<View> views = new ArrayList<View>();

        // 表情分页
        View gv1 = createExpressionPage(1);
        // Page 2 takes the names after index 19, whatever the list length.
        View gv2 = createExpressionPage(2);

        views.add(gv1);
        views.add(gv2);
        facePager.setAdapter(new ExpressionPagerAdapter(views));
    }

    /**
     * 创建分页
     */
    private View createExpressionPage(int page) {

        // Builds one grid page of emoji plus a trailing delete key; clicks insert the emoji into
        // inputEdit or delete backwards from the cursor.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        // Page 1 gets indices 0 to 19 (ee_1 to ee_20); page 2 gets 20 to the end (ee_21 to ee_35
        // with 35 names); any other page number gets only the delete key.
        if (page == 1) {
            list.addAll(expressionNames.subList(0, 20));
        } else if (page == 2) {
            list.addAll(expressionNames.subList(20, expressionNames.size()));
        }
        // The delete key is always the last cell, so page 1 has 21 cells and page 2 has 16.
        list.add("delete_expression");

        final EmojiGridAdapter gridAdapter = new EmojiGridAdapter(WorklogDetailActivity.this, 1, list);
        gv.setAdapter(gridAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell value is the emoji name, or the delete marker.
                String filename = (String) gridAdapter.getItem(position);

                try {
                    if (!filename.equals("delete_expression")) { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("cn.obsaren.energon.widget.easemobichat.utils.SmileUtils");
                        // Reads the public static field of SmileUtils whose name is the cell's
                        // emoji name and passes its value to getSmiledText; a name with no such
                        // field throws and is caught below.
                        Field field = clz.getField(filename);
                        inputEdit.append(SmileUtils.getSmiledText(WorklogDetailActivity.this, (String) field.get(null)));
                    } else { // 删除文字或者表情
                        // Delete key: nothing happens on empty text or with the cursor at position
                        // 0.
                        if (!TextUtils.isEmpty(inputEdit.getText())) {

                            int selectionStart = inputEdit.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = inputEdit.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                // Removes a whole emoji token when the text before the cursor ends
                                // in one: for "ab[xy]" with the cursor at 6, "[" is found at 2,
                                // "[xy]" is checked with SmileUtils.containsKey, and if it is a
                                // key characters 2 to 6 are removed.
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString())) {
                                        inputEdit.getEditableText().delete(i, selectionStart);
                                    } else {
                                        // The bracketed text is not a known key, so only the one
                                        // character before the cursor is removed.
                                        inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                } else {
                                    // No "[" before the cursor, so one character is removed.
                                    inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Reflection and editing errors are only logged; the click then does nothing.
                    e.printStackTrace();
                }
            }
        });
        return view;

    }

    /**
     * 创建表情名称列表
     */
    public List<String> createEmojiNames(int size) {
        // Names follow the ee_<n> pattern from 1 to size inclusive; size 0 gives an empty list.
        List<String> list = new ArrayList<String>();

        for (int i = 1; i <= size; i++) {
            String itemName = "ee_" + i;
            list.add(itemName);

        }
        return list;
    }

    /**
     * Checks the input, builds pendingReview and starts request type 1 behind a cancelable dialog;
     * handleAction() case 1 completes the send.
     */
    private void sendReview() {
        // Keyboard and emoji panel are closed first, even when the content is then rejected.
        UiHelper.hideKeyboard(parentLayout);
        faceContainer.setVisibility(View.GONE);
        String content = inputEdit.getText().toString();
        // Blank content shows a toast and sends nothing.
        if (StringUtils.isBlank(content)) {
            UiHelper.showToast(this, "内容不可为空");
            return;
        }

        // The reviewer field of the new review is always the current user, whatever role they
        // hold.
        String currentUserId = MyApplication.getInstance().getUserInfo().getUserID();
        pendingReview = new ReviewBase();
        pendingReview.setReviewContent(content);
        pendingReview.setReviewer(currentUserId);

        // The addressee is the other party: when the current user wrote the log (compared ignoring
        // case) it is the log's reviewer, otherwise the log's author.
        if (currentUserId.toLowerCase().equals(worklog.getAuthor().toLowerCase())) {
            pendingReview.setWorklogAuthor(worklog.getReviewer());
        } else {
            pendingReview.setWorklogAuthor(worklog.getAuthor());
        }
        pendingReview.setWorklogId(worklog.getWorklog_id());
        pendingReview.setIndex(0);

        // The third startThread argument is false for this request only; the fetch and delete
        // calls use the two-argument form.
        UiHelper.showCancelableDialog(this, null, getString(R.string.sending));
        startThread(this, 1, false);
    }

    /**
     * Fills the first header from worklog, then starts ReviewLoadTask; this order matters because
     * that task's updateUi() builds the input hint from the author and reviewer names set here.
     */
    private void bindWorklog() {
        if (worklog != null) {

            // The reviewer name stays hidden unless the reviewer is found among the contacts.
            reviewerName.setVisibility(View.GONE);
            UserInfo u = MyApplication.getInstance().getUserInfo();
            // The current user's own name and avatar come from UserInfo, because the author is
            // looked up as a contact only when it is someone else.
            if (u.getUserID().toLowerCase().equals(worklog.getAuthor().toLowerCase())) {
                authorName.setText(u.getUserName());
                if (!StringUtils.isBlank(u.getHighImageUrl())) {
                    GlideImageLoader2.load(mActivity, authorAvatar,u.getHighImageUrl());
                }
            } else {
                // An author missing from the contacts leaves the name and avatar views unchanged.
                Contact contact = MyApplication.getInstance().findContact(worklog.getAuthor());
                if (contact != null) {
                    authorName.setText(contact.getUser_name());
                    if (!StringUtils.isBlank(contact.getHighImageUrl())) {
                        GlideImageLoader2.loadWithPlaceholder(mActivity, authorAvatar, contact.getHighImageUrl(), 5);

                    }
                }
            }
            Contact contact = MyApplication.getInstance().findContact(worklog.getReviewer());
            if (contact != null) {
                reviewerName.setText(contact.getUser_name());
                reviewerName.setVisibility(View.VISIBLE);
            }
            worklogType.setText(WorklogType.getText(worklog.getWorklog_type()));
            // The post time has its T separator replaced by a space and is cut to 19 characters,
            // the length of yyyy-MM-dd HH:mm:ss, so it must be at least 19 characters long.
            postTime.setText(worklog.getPost_time().replace("T", " ").substring(0, 19));
            String content = worklog.getWorklog_content();
            contentText.setSmiledText(content);

            List<WorklogImage> imageList = worklog.getImageList();
            List<WorklogVoice> voiceList = worklog.getVoiceList();
            List<WorklogCc> cclist = worklog.getCclist();
            // Images, voices and copies each fall back to their JSON text when the list on the
            // record is empty.
            if (CollectionUtil.isEmpty(imageList) && !StringUtils.isBlank(worklog.getImageJSON())) {
                imageList = JsonUtil.parseList(worklog.getImageJSON(), WorklogImage.class);
            }
            if (CollectionUtil.isEmpty(voiceList) && !StringUtils.isBlank(worklog.getVoiceJSON())) {
                voiceList = JsonUtil.parseList(worklog.getVoiceJSON(), WorklogVoice.class);
            }

            if (CollectionUtil.isEmpty(cclist) && !StringUtils.isBlank(worklog.getCcJSON())) {
                cclist = JsonUtil.parseList(worklog.getCcJSON(), WorklogCc.class);
            }
            // Each image id gives two URLs, a thumbnail and a large image, from different size
            // arguments to buildImageUrl; an empty list still sets an adapter with no images.
            ArrayList<NineGridImageInfo> images = new ArrayList<>();
            if (!CollectionUtil.isEmpty(imageList)) {
                for (WorklogImage image : imageList) {
                    NineGridImageInfo imageInfo = new NineGridImageInfo();
                    imageInfo.setThumbnailUrl(FileRequest.getInstance().buildImageUrl(image.getImage_id(), 140));

                    imageInfo.setBigImageUrl(FileRequest.getInstance().buildImageUrl(image.getImage_id(), 0));

                    images.add(imageInfo);
                }
            }
            imageGrid.setAdapter(new NineGridPreviewAdapter(this, images));

            // Only the first voice entry is shown, and only when its length is above zero.
            if (!CollectionUtil.isEmpty(voiceList)) {
                int duration = voiceList.get(0).getVoice_length();
                if (duration > 0) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceLayout.setTag(voiceList.get(0).getVoice_id());
                    // The length is shown as a number followed by two apostrophes, for example 12
                    // becomes "12''".
                    voiceDuration.setText(String.format("%s''", duration));
                    voiceDuration.setTag(voiceList.get(0).getVoice_id());

                    String url = FileRequest.getInstance().buildAudioUrl(voiceList.get(0).getVoice_id());
                    // The VoicePlayer gets the audio URL and the voice state icon, looked up on
                    // the activity's content view, and handles playback on click.
                    voiceLayout.setOnClickListener(new VoicePlayer(url, findViewById(R.id.iv_voice_state), this));
                }
            }

            // With copies the row shows their count; with none, the row's parent is hidden
            // entirely.
            if (cclist != null && cclist.size() > 0) {
                ccCount.setText(String.format("%s个抄送人", cclist.size()));
            } else {
                ((ViewGroup) ccCount.getParent()).setVisibility(View.GONE);
            }

            // Each bind starts a new load, so a fetched record gets its reviews once its fields
            // are set.
            new ReviewLoadTask().execute();

            // Launch mode 1 hides the comment footer here, before updateUi() might hide it again
            // for users with no role.
            if (skipType == 1) {
                footerLayout.setVisibility(View.GONE);
            }
            // Delete is offered only for an unreviewed log whose author matches the cached user id
            // exactly, with case counted here.
            if (worklog.getReviewState() == 0 && worklog.getAuthor().equals(MyApplication.getInstance().getCachedUserId())) {
                headRightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads reviews on a background thread through doInBackground and loadReviews(), then on the
     * UI thread replaces reviews, refreshes the list and calls updateUi().
     */
    private class ReviewLoadTask extends AsyncTask<Void, Object, Void> {

        /**
         * Filled in the background and handed to the UI thread in onPostExecute; never null after
         * loadReviews().
         */
        private List<WorklogReviewRecord> loadedReviews;

        @Override
        protected void onPostExecute(Void aVoid) {
            // The adapter reads the reviews field each time, so swapping the list and notifying is
            // enough to redraw.
            reviews = loadedReviews;
            reviewAdapter.notifyDataSetChanged();
            updateUi(aVoid);
        }

        /**
         * Runs on the background thread and touches no views; an empty or missing result becomes
         * an empty list.
         */
        protected Void loadReviews(Void... voids) {
            // Launch mode 1 uses the reviews carried on the record; otherwise they are read from
            // the local database by log id.
            if (skipType == 1)
                loadedReviews = worklog.getReviewList();
            else
                loadedReviews = EnergonDao.getInstance().findWorklogReviews(worklog.getWorklog_id());
            if (CollectionUtil.isEmpty(loadedReviews))
                loadedReviews = new ArrayList<WorklogReviewRecord>();
            // An unreviewed log becomes reviewed, in memory and in the database, at the first
            // review found visible to the current user, and the loop stops there.
            if (worklog.getReviewState() == 0 && !CollectionUtil.isEmpty(loadedReviews)) {
                for (WorklogReviewRecord review : loadedReviews) {
                    if (EnergonDao.getInstance().isReviewVisibleTo(worklog, review, MyApplication.getInstance().getUserInfo().getUserID()))
                    {
                        worklog.setReviewState(1);
                        EnergonDao.getInstance().markWorklogReviewed(worklog.getWorklog_id());
                        break;
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after loading: sets the review state icon and then picks the input
         * hint from the current user's role.
         */
        protected void updateUi(Void aVoid) {
            if (worklog.getReviewState() == 1) {
                reviewStateIcon.setImageResource(R.drawable.review_state1);
            } else {
                reviewStateIcon.setImageResource(R.drawable.review_state0);
            }
            // Ids are compared in lower case; the copy-list check is a substring search in the
            // lower-cased JSON text, and it stays empty when there is no JSON.
            String ccJSON = "";
            String authorId = MyApplication.getInstance().getUserInfo().getUserID().toLowerCase();
            String author = worklog.getAuthor().toLowerCase();
            String reviewer = worklog.getReviewer().toLowerCase();
            if (worklog.getCcJSON() != null && !StringUtils.isBlank(worklog.getCcJSON())) {
                ccJSON = worklog.getCcJSON().toLowerCase();
            }

            // Starts from the current hint, which is kept if the current user is neither author
            // nor reviewer nor copied.
            CharSequence hint = inputEdit.getHint();
            // The author replies to the reviewer and the reviewer to the author, each using the
            // name text already shown in the header.
            if (authorId.equals(author)) {

                hint = "回复:" + reviewerName.getText();
            } else if (authorId.equals(reviewer)) {
                hint = "回复:" + authorName.getText();
            } else if (ccJSON.contains(authorId)) {
                // A copied user gets a general prompt instead of a named reply.
                hint = "说点什么吧...";
            } else {
                // Anyone with no role on the log cannot comment, so the footer is hidden.
                footerLayout.setVisibility(View.GONE);
            }
            inputEdit.setHint(hint);
        }

        /**
         * Delegates to loadReviews() on the worker thread; the returned null is what onPostExecute
         * passes on to updateUi().
         */
        @Override
        protected Void doInBackground(Void... voids) {
            return loadReviews(voids);
        }
    }

    /**
     * List rows for the reviews; positions here are review indexes, since ListView handles the two
     * header views.
     */
    private class ReviewAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getReviewAt(i);
        }

        @Override
        public int getCount() {
            // Reads the activity's current list, which ReviewLoadTask may replace.
            return reviews.size();
        }

        public WorklogReviewRecord getReviewAt(int i) {
            return reviews.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses rows through ReviewViewHolder, binds avatar, name, time and emoji text, and sets
         * a tap to open the reviewer's profile and a long press to mention them.
         */
        @Override
        public View getView(int i, View view, ViewGroup parent) {

            final WorklogReviewRecord review = getReviewAt(i);

            ReviewViewHolder holder;
            // A new row is inflated only when there is no recycled view; recycled rows keep their
            // holder in the tag.
            if (view == null) {
                view = LayoutInflater.from(WorklogDetailActivity.this).inflate(R.layout.item_comment, parent, false);
                holder = new ReviewViewHolder();
                holder.avatarView = (ImageView) view.findViewById(R.id.img_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.contentView = (MyTextView) view.findViewById(R.id.tv_content);
                view.setTag(holder);
            } else {
                holder = (ReviewViewHolder) view.getTag();
            }
            // A null review leaves the row's text as it was, but the long-press listener below is
            // still set.
            if (review != null) {
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUserProfile(review.getReviewer());
                    }
                });
                UserInfo u = MyApplication.getInstance().getUserInfo();
                Contact contact = null;
                // The current user's own reviews take name and avatar from UserInfo; other
                // reviewers come from the contacts, and one not found leaves the name and avatar
                // unchanged.
                if (u.getUserID().toLowerCase().equals(review.getReviewer().toLowerCase())) {
                    contact = new Contact();
                    contact.setHighImageUrl(u.getHighImageUrl());
                    contact.setUser_name(u.getUserName());
                } else {
                    contact = MyApplication.getInstance().findContact(review.getReviewer());
                }
                if (contact != null) {
                    holder.nameView.setText(contact.getUser_name());

                    String avatarUrl = contact.getHighImageUrl();
                    if (!StringUtils.isBlank(avatarUrl)) {
                        GlideImageLoader2.loadWithPlaceholder(mActivity, holder.avatarView, avatarUrl, 5);
                    } else {
                        holder.avatarView.setImageResource(R.drawable.touxiang);
                    }
                }
                // Times longer than 19 characters are cut to 19 first and then T becomes a space,
                // so a server time with a T separator shows in the same form as a locally built
                // one.
                String time = review.getPost_time();
                if (time.length() > 19)
                    time = time.substring(0, 19);
                time = time.replace('T', ' ');
                holder.timeView.setText(time);
                String content = review.getReview_content();
                holder.contentView.setSmiledText(content);
            }
            // The long press reads the name view at press time, so it inserts whatever name the
            // row then shows.
            final TextView nameView = holder.nameView;

            holder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    insertMention(nameView.getText().toString());
                    return true;
                }
            });
            return view;
        }

    }

    /**
     * Holds the four child views of a review row so getView() does not look them up again.
     */
    private class ReviewViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public MyTextView contentView;
    }

    public void insertMention(String name) {
        if (!StringUtils.isBlank(name)) {
            StringBuilder sb = new StringBuilder(inputEdit.getText().toString());
            sb.append("@").append(name).append(" ");
            inputEdit.setText(sb);
            inputEdit.setSelection(sb.length());
        }
    }

    /**
     * Opens the user's own profile screen when the id matches the current user, ignoring case, and
     * the contact detail screen for anyone else.
     */
    private void openUserProfile(String user) {

        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        // A null UserInfo falls through to the contact detail screen.
        if (userInfo != null && user.equalsIgnoreCase(userInfo.getUserID())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("userInfo", userInfo);
            UiHelper.startActivity(WorklogDetailActivity.this, MySelfActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", user);
            UiHelper.startActivity(WorklogDetailActivity.this, DetailContactActivity.class, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops references to the list, adapter, record, header and reviews once the activity is
        // destroyed.
        reviewList = null;
        reviewAdapter = null;
        worklog = null;
        headerLayout = null;
        reviews = null;
    }
}
