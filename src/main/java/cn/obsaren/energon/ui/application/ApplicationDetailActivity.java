/*
 * Shows one approval request passed in through the intent and lets the current user act on it.
 * initData parses the record's JSON body into a typed body chosen by the record's type code, and
 * afterViewInit binds the proposer, reviewer counts, comments, status and per-type detail rows
 * from that body. Each action follows one path: onClick opens an input screen for a result (revoke
 * skips this), onActivityResult stores the text or target user in fields and starts a task code,
 * run calls the matching ApplicationApi method, and handleAction reads the JSON reply. On success
 * handleAction updates the body and record, re-serializes the body into the record, rebinds the
 * affected views, saves the record locally and sets RESULT_OK. The record, the body, inputText and
 * the target-user fields are the state shared between these steps.
 */
package cn.obsaren.energon.ui.application;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ApplicationApi;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.application.Application;
import cn.obsaren.energon.model.application.ApplicationComment;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.BusinessApplication;
import cn.obsaren.energon.model.application.ExpenseApplication;
import cn.obsaren.energon.model.application.FillClockApplication;
import cn.obsaren.energon.model.application.LoanApplication;
import cn.obsaren.energon.model.application.OtherApplication;
import cn.obsaren.energon.model.application.OvertimeApplication;
import cn.obsaren.energon.model.application.VacationApplication;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridImageInfo;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;
import cn.obsaren.energon.reslib.widget.ninegrid.preview.NineGridPreviewAdapter;
import cn.obsaren.energon.ui.addressbook.ContactListActivity;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.crm.EditContentActivity;
import cn.obsaren.energon.ui.crm.SelectOwnerActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click listener for the action buttons and the NetTask whose run and
 * handleAction carry out the network calls.
 */
public class ApplicationDetailActivity extends BaseActivity implements View.OnClickListener, NetTask {

    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.scroller)
    private ScrollView scrollView;

    @ViewInject(R.id.iv_proposerAvatar)
    private ImageView proposerAvatar;
    @ViewInject(R.id.tv_proposerName)
    private TextView proposerNameText;
    @ViewInject(R.id.tv_applicationType)
    private TextView applicationTypeText;
    @ViewInject(R.id.tv_proposeTime)
    private TextView proposeTimeText;
    @ViewInject(R.id.iv_state)
    private ImageView stateImage;
    @ViewInject(R.id.tv_ccCount)
    private TextView ccCountText;
    @ViewInject(R.id.tv_approverCount)
    private TextView approverCountText;

    @ViewInject(R.id.ll_contentContainer)
    private LinearLayout contentContainer;

    @ViewInject(R.id.tv_approveInfoTip)
    private TextView approveInfoTipText;
    @ViewInject(R.id.vg_approverInfo)
    private ViewGroup approverInfoGroup;

    @ViewInject(R.id.tv_commentInfoTip)
    private TextView commentInfoTipText;
    @ViewInject(R.id.lv_comments)
    private ListView commentListView;

    @ViewInject(R.id.rl_agree)
    private FrameLayout agreeButton;
    @ViewInject(R.id.rl_disagree)
    private FrameLayout disagreeButton;
    @ViewInject(R.id.rl_revoke)
    private FrameLayout revokeButton;
    @ViewInject(R.id.rl_turnTrial)
    private FrameLayout turnTrialButton;
    @ViewInject(R.id.rl_reply)
    private FrameLayout replyButton;

    /**
     * Stored record received through the intent; it holds the id, type code, state, proposer,
     * flags and the body as JSON, and is saved again after each successful action.
     */
    private ApplicationDao applicationRecord;
    private Application applicationBody; // 对应各自类型

    /**
     * Acting user's id; it is sent with approve, reject, reassign and reply calls and recorded as
     * the author of new comments.
     */
    private String userId;

    // region VacationApplication

    private static final String[] businessItemNames = { "行程一", "行程二", "行程三", "行程四", "行程五", "行程六", "行程七", "行程八", "行程九", "行程十" };
    /**
     * Labels are picked by a sub-item's position in its list, so the first expense item gets the
     * first label, the second the second, and so on; the business and overtime arrays work the
     * same way.
     */
    private static final String[] expenseItemNames = { "报销事项一", "报销事项二", "报销事项三", "报销事项四", "报销事项五", "报销事项六", "报销事项七",
            "报销事项八", "报销事项九", "报销事项十"};
    private static final String[] overtimeItemNames = { "事项一", "事项二", "事项三", "事项四", "事项五", "事项六", "事项七", "事项八", "事项九", "事项十"};

    /**
     * Vacation type options, read from the local store or fetched from the server in
     * setVacationTypeText, matched against a body's numeric vacation type.
     */
    private List<Option> vacationTypes;

    // endregion

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The intent may omit the user id; in that case the cached id of the signed-in user is
        // used instead.
        userId = intent.getStringExtra("userId");
        userId = userId == null ? MyApplication.getInstance().getCachedUserId() : userId;
        // The record is expected as a Serializable extra; every later step reads its id, type and
        // body JSON.
        applicationRecord = (ApplicationDao) intent.getSerializableExtra("applicationDao");

        // Type codes 1 to 7 select the body class and the title text; for example, code 3 parses
        // the JSON as ExpenseApplication. Any other code leaves the body null.
        switch (applicationRecord.getType()) {
            case 1:
                applicationBody = JsonUtil.parseObject(applicationRecord.getBodyJson(), VacationApplication.class);
                applicationTypeText.setText("请假申请");
                break;
            case 2:
                applicationBody = JsonUtil.parseObject(applicationRecord.getBodyJson(), BusinessApplication.class);
                applicationTypeText.setText("出差申请");
                break;
            case 3:
                applicationBody = JsonUtil.parseObject(applicationRecord.getBodyJson(), ExpenseApplication.class);
                applicationTypeText.setText("报销申请");
                break;
            case 4:
                applicationBody = JsonUtil.parseObject(applicationRecord.getBodyJson(), LoanApplication.class);
                applicationTypeText.setText("借款申请");
                break;
            case 5:
                applicationBody = JsonUtil.parseObject(applicationRecord.getBodyJson(), OvertimeApplication.class);
                applicationTypeText.setText("加班申请");
                break;
            case 6:
                applicationBody = JsonUtil.parseObject(applicationRecord.getBodyJson(), FillClockApplication.class);
                applicationTypeText.setText(getText(R.string.fillclock));
                break;
            case 7:
                applicationBody = JsonUtil.parseObject(applicationRecord.getBodyJson(), OtherApplication.class);
                applicationTypeText.setText(getString(R.string.other));
                break;
        }

        // A null body, from an unknown type code or JSON that does not parse, shows a toast and
        // terminates the screen.
        if (applicationBody == null) {
            UiHelper.showToast(this, "审批不存在");
            terminate(null);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_application_detail2;
    }

    @Override
    protected void initView() {
        backButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
        revokeButton.setOnClickListener(this);
        turnTrialButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
    }

    /**
     * Binding order: the approver counts are set first, then the approver tip and group are
     * hidden, so only the count texts stay visible for reviewers.
     */
    @Override
    protected void afterViewInit() {
        bindProposerInfo();
        bindApproverInfo();
        hideApproverInfo();
        bindComments();
        bindStateViews();
        bindSubItems();
    }

    // region OnClick

    @Override
    public void onClick(View view) {
        Bundle bundle;

        // Request codes passed to the input screens are 0 agree, 1 reject, 2 reassign and 3 reply;
        // onActivityResult maps them to task codes 0, 1, 3 and 4.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_agree:
                bundle = new Bundle();
                bundle.putString("title", "同意理由");
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 0);
                break;

            case R.id.rl_disagree:
                bundle = new Bundle();
                bundle.putString("title", "拒绝理由");
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 1);
                break;

            case R.id.rl_revoke:
                // Revoking needs no input, so task code 2 starts right away without opening
                // another screen.
                startThread(this, 2);
                break;

            case R.id.rl_turnTrial:
                bundle = new Bundle();
                bundle.putString("title", "审批人");
                UiHelper.startActivityForResultWithBundle(mActivity, SelectOwnerActivity.class, bundle, 2);
                break;

            case R.id.rl_reply:
                bundle = new Bundle();
                bundle.putString("title", "回复");
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 3);
                break;
        }
    }

    // endregion

    // region Thread

    private String inputText;

    private String targetUserId;
    private String targetUserName;

    @Override
    public String run(int what) {

        ApplicationApi api = ApplicationApi.getInstance();
        String response = null;

        // Task codes: 0 approve, 1 reject, 2 revoke, 3 reassign, 4 reply. The text, target user
        // and ids come from fields set before the task starts. An unknown code returns null.
        switch (what) {
            case 0:
                response = api.approve(applicationRecord.getId(), inputText, userId, applicationRecord.getType());
                break;
            case 1:
                response = api.reject(applicationRecord.getId(), inputText, userId, applicationRecord.getType());
                break;
            case 2:
                response = api.revoke(applicationRecord.getId(), applicationRecord.getType());
                break;
            case 3:
                // Reassigning also sends the proposer from the body and the chosen target user id.
                response = api.addReviewer(applicationRecord.getId(), applicationBody.getProposer(), targetUserId, userId, applicationRecord.getType());
                break;
            case 4:
                response = api.addComment(applicationRecord.getId(), inputText, userId, applicationRecord.getType());
                break;
        }

        return response;
    }

    @Override
    public void handleAction(Message msg) {
        // A null response becomes an empty JSON object; IsSuccess then reads false, and the else
        // branch shows the fallback retry toast because Message is empty.
        String response = msg.obj != null ? (String) msg.obj : "{}";
        try {
            JSONObject result = new JSONObject(response);
            boolean isSuccess = result.optBoolean("IsSuccess");
            int resultCode = result.optInt("ResultCode");
            String message = result.optString("Message");

            // Success needs both IsSuccess true and ResultCode 0. The msg.what codes are read with
            // the same meanings as the task codes in run.
            if (isSuccess && resultCode == 0) {
                JSONObject data = result.optJSONObject("Data");
                // Every action except reassign reads Data, so a missing Data object ends handling
                // silently for them; reassign only shows a toast and closes.
                if (msg.what != 3 && data == null) {
                    return;
                }
                ApplicationComment comment;
                List<ApplicationComment> comments;
                switch (msg.what) {

                    // 同意
                    case 0:
                        // Audit result 1 on the body and state 1 on the record are set together.
                        // Once the state is no longer 0, bindStateViews hides the agree, reject,
                        // reassign and revoke buttons.
                        applicationBody.setAuditResult(1);
                        applicationBody.setAuditor(userId);

                        comment = new ApplicationComment();
                        // The new comment takes its id from the server reply and its time from the
                        // device clock, formatted by DateUtil.
                        comment.setCommentId(data.optString("CommentID"));
                        comment.setContent(inputText);
                        comment.setCreateBy(userId);
                        comment.setCreateTime(DateUtil.formatDateTime(new Date()));

                        // The comment is appended to the list the body returns. bindComments
                        // passes that same list to the adapter once, and later only calls
                        // notifyDataSetChanged, so the new row appears.
                        comments = applicationBody.getCommentList();
                        comments.add(comment);
                        applicationBody.setCommentList(comments);

                        applicationRecord.setState(1);
                        // The body is re-serialized into the record before saving, so the stored
                        // JSON includes the new audit result and comment.
                        applicationRecord.setBodyJson(JsonUtil.toJson(applicationBody));
                        bindStateViews();
                        bindComments();

                        EnergonDao.getInstance().save(applicationRecord);
                        // RESULT_OK tells the calling screen that the record changed.
                        setResult(RESULT_OK);

                        break;

                    // 拒绝
                    case 1:
                        // Rejection mirrors approval with audit result and state 2, and also hides
                        // the approver info block again.
                        applicationBody.setAuditResult(2);
                        applicationBody.setAuditor(userId);

                        comment = new ApplicationComment();
                        comment.setCommentId(data.optString("CommentID"));
                        comment.setContent(inputText);
                        comment.setCreateBy(userId);
                        comment.setCreateTime(DateUtil.formatDateTime(new Date()));

                        comments = applicationBody.getCommentList();
                        comments.add(comment);
                        applicationBody.setCommentList(comments);

                        applicationRecord.setState(2);
                        applicationRecord.setBodyJson(JsonUtil.toJson(applicationBody));
                        bindStateViews();
                        bindComments();
                        hideApproverInfo();

                        EnergonDao.getInstance().save(applicationRecord);
                        setResult(RESULT_OK);

                        break;

                    // 撤回
                    case 2:
                        // Revoking sets audit result and state 3, sets no auditor, and adds no
                        // comment.
                        applicationBody.setAuditResult(3);
                        applicationRecord.setState(3);
                        applicationRecord.setBodyJson(JsonUtil.toJson(applicationBody));
                        bindStateViews();

                        EnergonDao.getInstance().save(applicationRecord);
                        setResult(RESULT_OK);

                        break;

                    // 转审
                    case 3:
                        // Reassigning shows the target's name and closes the screen; it changes
                        // nothing locally and sets no result.
                        UiHelper.showShortToast(mActivity, "已转审给：" + targetUserName);
                        finish();

                        break;

                    // 回复
                    case 4:
                        // A reply adds a comment but leaves the audit result and state unchanged.
                        // The comment id is read from the key CommentId.
                        comment = new ApplicationComment();
                        comment.setCommentId(data.optString("CommentId"));
                        comment.setContent(inputText);
                        comment.setCreateBy(userId);
                        comment.setCreateTime(DateUtil.formatDateTime(new Date()));

                        comments = applicationBody.getCommentList();
                        comments.add(comment);
                        applicationBody.setCommentList(comments);
                        applicationRecord.setBodyJson(JsonUtil.toJson(applicationBody));

                        bindComments();

                        EnergonDao.getInstance().save(applicationRecord);
                        setResult(RESULT_OK);

                        break;
                }
            } else {
                // A failed reply shows the server's Message, or a generic retry text when Message
                // is empty.
                UiHelper.showShortToast(mActivity, message.isEmpty() ? "请重试!" : message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A response that is not valid JSON shows a data-error toast, and nothing is changed.
            UiHelper.showShortToast(mActivity, "数据异常");
        }
    }

    // endregion

    // region ActivityResult

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled input screens are ignored. A missing "value" extra becomes an empty string, so
        // approve, reject and reply can send empty text.
        if (resultCode == RESULT_OK) {
            inputText = data.getStringExtra("value");
            inputText = inputText == null ? "" : inputText;

            Contact contact;

            switch (requestCode) {

                // 同意
                case 0:
                    startThread(this, 0);
                    break;

                // 拒绝
                case 1:
                    startThread(this, 1);
                    break;

                // 转审
                case 2:

                    // The owner picker returns a Contact. A null user id becomes an empty string,
                    // and a null name becomes a placeholder shown in the success toast.
                    contact = (Contact) data.getSerializableExtra("contact");
                    targetUserId = contact.getUser_id();
                    targetUserId = targetUserId == null ? "" : targetUserId;
                    targetUserName = contact.getUser_name();
                    targetUserName = targetUserName == null ? "不存在的人" : targetUserName;

                    startThread(this, 3);
                    break;

                // 回复
                case 3:
                    startThread(this, 4);
                    break;
            }
        }
    }

    // endregion

    // region UI bind

    private void bindProposerInfo() {
        // The proposer is resolved from the app's contact cache by id, and the avatar falls back
        // to the sample avatar while loading or on error.
        Contact contact = MyApplication.getInstance().findContact(applicationRecord.getProposer());

        GlideImageLoader2.loadWithPlaceholderAndError(this, proposerAvatar, contact.getHighImageUrl(),
                0, R.drawable.sample_avatar, R.drawable.sample_avatar);
        proposerNameText.setText(contact.getUser_name());

        String proposeTime = applicationRecord.getProposeDate();
        // A timestamp in yyyy-MM-ddTHH:mm:ss.fff form becomes yyyy-MM-dd HH:mm:ss.fff, and cutting
        // to 19 characters drops the fraction. Shorter strings are left whole.
        proposeTime = proposeTime.contains("T") ? proposeTime.replace("T", " ") : proposeTime;
        proposeTime = proposeTime.length() > 19 ? proposeTime.substring(0, 19) : proposeTime;
        proposeTimeText.setText(proposeTime);
    }

    private void bindApproverInfo() {
        if (applicationBody == null) {
            return;
        }

        List<ApplicationReviewer> reviewerList = applicationBody.getReviewerList();
        // Without a reviewer list, both count texts are hidden and no click handlers are set.
        if (reviewerList == null) {
            approverCountText.setVisibility(View.GONE);
            ccCountText.setVisibility(View.GONE);
            return;
        }

        final List<ApplicationReviewer> approvers = new ArrayList<>();
        final List<ApplicationReviewer> ccList = new ArrayList<>();
        for (ApplicationReviewer reviewer : reviewerList) {
            if (reviewer.getAuditorType() == 1) { // 1 审核人，其余为抄送人
                approvers.add(reviewer);
            } else {
                ccList.add(reviewer);
            }
        }
        // A count text is shown only when its group is non-empty. For example, two approvers and
        // no copy recipients show only the approver count, reading 2.
        approverCountText.setVisibility(approvers.isEmpty() ? View.GONE : View.VISIBLE);
        ccCountText.setVisibility(ccList.isEmpty() ? View.GONE : View.VISIBLE);
        approverCountText.setText(String.format("%s个批阅人", approvers.size()));
        ccCountText.setText(String.format("%s个抄送人", ccList.size()));

        // 跳转审批人列表
        approverCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact list titled with the approver label. Each approver id is
                // resolved to a Contact at click time, from the list built when binding.
                Bundle bundle = new Bundle();
                bundle.putString("title", "批阅人");
                List<Contact> contactList = new ArrayList<>();
                for (ApplicationReviewer reviewer : approvers) {
                    contactList.add(MyApplication.getInstance().findContact(reviewer.getUserId()));
                }
                bundle.putSerializable("contactList", (Serializable) contactList);
                UiHelper.startActivityWithBundle(mActivity, ContactListActivity.class, bundle);
            }
        });

        // 跳转抄送人列表
        ccCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the approver handler, but for the copy recipients collected in ccList.
                Bundle bundle = new Bundle();
                bundle.putString("title", "抄送人");
                List<Contact> contactList = new ArrayList<>();
                for (ApplicationReviewer reviewer : ccList) {
                    contactList.add(MyApplication.getInstance().findContact(reviewer.getUserId()));
                }
                bundle.putSerializable("contactList", (Serializable) contactList);
                UiHelper.startActivityWithBundle(mActivity, ContactListActivity.class, bundle);
            }
        });
    }

    private void hideApproverInfo() {
        // Hides the approval-info tip and the group below it; it is called after binding and again
        // after a rejection.
        approveInfoTipText.setVisibility(View.GONE);
        approverInfoGroup.setVisibility(View.GONE);
    }

    /**
     * Created on the first bind with comments and reused afterwards. Its data is the body's
     * comment list instance, so that list must be changed in place.
     */
    private CommentAdapter commentAdapter;

    private void bindComments() {
        if (applicationBody == null) {
            return;
        }

        List<ApplicationComment> comments = applicationBody.getCommentList();
        // With no comments, both the comments tip and the list are hidden; otherwise both are
        // shown.
        if (comments == null || comments.isEmpty()) {
            commentInfoTipText.setVisibility(View.GONE);
            commentListView.setVisibility(View.GONE);
        } else {
            commentInfoTipText.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.VISIBLE);
            if (commentAdapter == null) {
                commentAdapter = new CommentAdapter(this, applicationBody.getCommentList());
                commentListView.setAdapter(commentAdapter);
            } else {
                commentAdapter.notifyDataSetChanged();
            }

            // 滑到底部
            new Handler().post(new Runnable() {
                public void run() {
                    // Posted to the main thread's queue so the scroll runs after the list has laid
                    // out its new rows, bringing the latest comment into view.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    private void bindStateViews() {
        if (applicationBody == null) {
            return;
        }

        // State 0 is pending, 1 approved, 2 rejected and 3 revoked; each picks its own status
        // image, and any other value uses the pending image.
        int state = applicationRecord.getState();
        stateImage.setImageResource(
                state == 3 ? R.drawable.exam03
                        : state == 2 ? R.drawable.exam02
                        : state == 1 ? R.drawable.exam01
                        : R.drawable.exam00);

        // Agree, reject and reassign appear only for a pending request submitted to this user;
        // revoke appears only for a pending request the user submitted.
        agreeButton.setVisibility(applicationRecord.isSubmitToMe() && state == 0 ?
                View.VISIBLE : View.GONE);
        disagreeButton.setVisibility(applicationRecord.isSubmitToMe() && state == 0 ?
                View.VISIBLE : View.GONE);
        revokeButton.setVisibility(applicationRecord.isMySubmitting() && state == 0 ?
                View.VISIBLE : View.GONE);
        turnTrialButton.setVisibility(applicationRecord.isSubmitToMe() && state == 0 ?
                View.VISIBLE : View.GONE);
        // Reply stays available in every state.
        replyButton.setVisibility(View.VISIBLE);
    }

    private void bindSubItems() {
        if (applicationBody == null) return;

        // Exactly one branch runs, chosen by the body's runtime class, and each branch adds its
        // inflated rows to the content container.
        if (applicationBody instanceof VacationApplication) {
            VacationApplication vacationBody = (VacationApplication) applicationBody;

            View item = View.inflate(this, R.layout.item_sub_vacation_detail, null);

            TextView startTimeText = (TextView) item.findViewById(R.id.tv_startTime);
            TextView endTimeText = (TextView) item.findViewById(R.id.tv_endTime);
            TextView typeText = (TextView) item.findViewById(R.id.tv_type);
            TextView hoursText = (TextView) item.findViewById(R.id.tv_hours);
            TextView reasonText = (TextView) item.findViewById(R.id.tv_reason);

            String startTime = vacationBody.getBeginTime();
            startTime = startTime.contains("T") ? startTime.replace("T", " ") : startTime;
            // Cutting to 16 characters keeps the time to the minute; yyyy-MM-dd HH:mm:ss becomes
            // yyyy-MM-dd HH:mm.
            startTime = startTime.length() > 16 ? startTime.substring(0, 16) : startTime;
            startTimeText.setText(startTime);

            String endtime = vacationBody.getEndTime();
            endtime = endtime.contains("T") ? endtime.replace("T", " ") : endtime;
            endtime = endtime.length() > 16 ? endtime.substring(0, 16) : endtime;
            endTimeText.setText(endtime);

            // The vacation type is stored as a number, and its display name is resolved from the
            // option list, which may arrive later from a background fetch.
            setVacationTypeText(typeText, vacationBody.getVacationType());
            hoursText.setText(String.valueOf(vacationBody.getTotalHours()));
            reasonText.setText(vacationBody.getReason());

            contentContainer.addView(item);
        }

        else if (applicationBody instanceof BusinessApplication) {
            BusinessApplication businessBody = (BusinessApplication) applicationBody;
            View item;

            TextView nameText; // "行程一"
            TextView destinationText;
            TextView startTimeText;
            TextView endTimeText;
            TextView projectText;
            TextView productText;
            TextView reasonText;

            // One row is inflated per trip record, in list order.
            for (BusinessApplication.SubItem subItem : businessBody.getRecordList()) {

                item = View.inflate(this, R.layout.item_sub_business_detail, null);

                nameText = (TextView) item.findViewById(R.id.tv_subName);
                destinationText = (TextView) item.findViewById(R.id.tv_destination);
                startTimeText = (TextView) item.findViewById(R.id.tv_startTime);
                endTimeText = (TextView) item.findViewById(R.id.tv_endTime);
                projectText = (TextView) item.findViewById(R.id.tv_relativeProject);
                productText = (TextView) item.findViewById(R.id.tv_relativeProduct);
                reasonText = (TextView) item.findViewById(R.id.tv_reason);

                // The label comes from the record's position; indexOf returns the first position
                // equal to this record.
                nameText.setText(businessItemNames[businessBody.getRecordList().indexOf(subItem)]);
                destinationText.setText(subItem.getDestination());

                String startTime = subItem.getStartTime();
                startTime = startTime.contains("T") ? startTime.replace("T", " ") : startTime;
                startTime = startTime.length() > 16 ? startTime.substring(0, 16) : startTime;
                startTimeText.setText(startTime);

                String endTime = subItem.getEndTime();
                endTime = endTime.contains("T") ? endTime.replace("T", " ") : endTime;
                endTime = endTime.length() > 16 ? endTime.substring(0, 16) : endTime;
                endTimeText.setText(endTime);

                ((ViewGroup) projectText.getParent()).setVisibility(subItem.getProject().isEmpty() ?
                        View.GONE : View.VISIBLE);
                ((ViewGroup) productText.getParent()).setVisibility(subItem.getProduct().isEmpty() ?
                        View.GONE : View.VISIBLE);

                projectText.setText(subItem.getProject());
                productText.setText(subItem.getProduct());
                reasonText.setText(subItem.getReason());

                // A divider goes before every row except the first, so n rows produce n minus 1
                // dividers.
                if (contentContainer.getChildCount() > 0) {
                    addDivider(contentContainer);
                }

                contentContainer.addView(item);

            }
        }

        else if (applicationBody instanceof ExpenseApplication) {
            ExpenseApplication expenseBody = (ExpenseApplication) applicationBody;
            View item;

            TextView nameText;
            TextView expenseMoneyText;
            TextView dateText;
            TextView typeText;
            TextView projectText;
            TextView productText;
            TextView reasonText;
            NineGridView receiptsView;

            for (ExpenseApplication.SubItem subItem : expenseBody.getItemList()) {

                item = View.inflate(this, R.layout.item_sub_expense_detail, null);

                nameText = (TextView) item.findViewById(R.id.tv_subName);
                expenseMoneyText = (TextView) item.findViewById(R.id.tv_expenseMoney);
                dateText = (TextView) item.findViewById(R.id.tv_date);
                typeText = (TextView) item.findViewById(R.id.tv_type);
                projectText = (TextView) item.findViewById(R.id.tv_relativeProject);
                productText = (TextView) item.findViewById(R.id.tv_relativeProduct);
                reasonText = (TextView) item.findViewById(R.id.tv_reason);
                receiptsView = (NineGridView) item.findViewById(R.id.ngv_receipts);

                // Labeled by position, as with trips; the amount is shown with String.valueOf.
                nameText.setText(expenseItemNames[expenseBody.getItemList().indexOf(subItem)]);
                expenseMoneyText.setText(String.valueOf(subItem.getMoney()));

                String date = subItem.getOccurrenceDate();
                date = date.contains("T") ? date.replace("T", " ") : date;
                date = date.length() > 16 ? date.substring(0, 16) : date;
                dateText.setText(date);

                // The expense type is shown as its raw number, with no lookup to a name.
                typeText.setText(String.valueOf(subItem.getExpenseType()));

                ((ViewGroup) projectText.getParent()).setVisibility(subItem.getProject().isEmpty() ?
                        View.GONE : View.VISIBLE);
                ((ViewGroup) productText.getParent()).setVisibility(subItem.getProduct().isEmpty() ?
                        View.GONE : View.VISIBLE);

                projectText.setText(subItem.getProject());
                productText.setText(subItem.getProduct());
                reasonText.setText(subItem.getReason());

                // 凭证
                ((ViewGroup) receiptsView.getParent()).setVisibility(subItem.getReceiptList().isEmpty() ?
                        View.GONE : View.VISIBLE);
                if (!subItem.getReceiptList().isEmpty()) {
                    List<NineGridImageInfo> receipts = new ArrayList<>();
                    for (String originalUrl : subItem.getReceiptList()) {
                        NineGridImageInfo receiptInfo = new NineGridImageInfo();
                        // Both the thumbnail and the full-size image use the same URL, built from
                        // the stored path with the same second argument.
                        receiptInfo.setThumbnailUrl(FileRequest.getInstance().buildImageUrl(originalUrl, 0));
                        receiptInfo.setBigImageUrl(FileRequest.getInstance().buildImageUrl(originalUrl, 0));
                        receipts.add(receiptInfo);
                    }
                    receiptsView.setAdapter(new NineGridPreviewAdapter(this, receipts));
                }

                if (contentContainer.getChildCount() > 0) {
                    addDivider(contentContainer);
                }

                contentContainer.addView(item);
            }

            // A total is added only for two or more items. For items of 12.5 and 7.5, the sum is
            // 20.0 and the text shows 20.0.
            if (expenseBody.getItemList().size() > 1) {
                float expenseTotal = 0;
                for (ExpenseApplication.SubItem subItem : expenseBody.getItemList()) {
                    expenseTotal += subItem.getMoney();
                }

                TextView totalText = new TextView(this);
                totalText.setPadding(15, 15, 15, 15);
                totalText.setBackgroundColor(Color.WHITE);
                totalText.setTextColor(Color.BLACK);
                totalText.setText(String.format("报销总金额：%s", expenseTotal));

                // The total goes to index 0 and a divider to index 1. For two items the children
                // become total, divider, item, divider, item.
                contentContainer.addView(totalText, 0);
                addDivider(contentContainer, 1);
            }
        }

        else if (applicationBody instanceof LoanApplication) {
            LoanApplication loanBody = (LoanApplication) applicationBody;

            View item = View.inflate(this, R.layout.item_sub_loan_detail, null);

            TextView loanMoneyText = (TextView) item.findViewById(R.id.tv_loanMoney);
            TextView loanDateText = (TextView) item.findViewById(R.id.tv_loanDate);
            TextView repayDateText = (TextView) item.findViewById(R.id.tv_repayDate);
            TextView projectText = (TextView) item.findViewById(R.id.tv_relativeProject);
            TextView productText = (TextView) item.findViewById(R.id.tv_relativeProduct);
            TextView reasonText = (TextView) item.findViewById(R.id.tv_reason);

            loanMoneyText.setText(String.valueOf(loanBody.getMoney()));

            // Loan and repay days use the same T replacement and 16-character cut as the other
            // dates.
            String loanDate = loanBody.getLoanDay();
            loanDate = loanDate.contains("T") ? loanDate.replace("T", " ") : loanDate;
            loanDate = loanDate.length() > 16 ? loanDate.substring(0, 16) : loanDate;
            loanDateText.setText(loanDate);

            String repayDate = loanBody.getRepayDay();
            repayDate = repayDate.contains("T") ? repayDate.replace("T", " ") : repayDate;
            repayDate = repayDate.length() > 16 ? repayDate.substring(0, 16) : repayDate;
            repayDateText.setText(repayDate);

            ((ViewGroup) projectText.getParent()).setVisibility(loanBody.getProject().isEmpty() ?
                    View.GONE : View.VISIBLE);
            ((ViewGroup) productText.getParent()).setVisibility(loanBody.getProduct().isEmpty() ?
                    View.GONE : View.VISIBLE);

            projectText.setText(loanBody.getProject());
            productText.setText(loanBody.getProduct());
            reasonText.setText(loanBody.getReason());

            contentContainer.addView(item);
        }

        else if (applicationBody instanceof OvertimeApplication) {
            OvertimeApplication overtimeBody = (OvertimeApplication) applicationBody;
            View item;

            TextView nameText; // "事项一"
            TextView startTimeText;
            TextView endTimeText;
            TextView hoursText;
            TextView reasonText;

            for (OvertimeApplication.SubItem subItem : overtimeBody.getRecordList()) {

                item = View.inflate(this, R.layout.item_sub_overtime_detail, null);

                nameText = (TextView) item.findViewById(R.id.tv_subName);
                startTimeText = (TextView) item.findViewById(R.id.tv_startTime);
                endTimeText = (TextView) item.findViewById(R.id.tv_endTime);
                hoursText = (TextView) item.findViewById(R.id.tv_hours);
                reasonText = (TextView) item.findViewById(R.id.tv_reason);

                // Labeled by position from the overtime label array; each record shows its own
                // hours.
                nameText.setText(overtimeItemNames[overtimeBody.getRecordList().indexOf(subItem)]);

                String startTime = subItem.getStartTime();
                startTime = startTime.contains("T") ? startTime.replace("T", " ") : startTime;
                startTime = startTime.length() > 16 ? startTime.substring(0, 16) : startTime;
                startTimeText.setText(startTime);

                String endTime = subItem.getEndTime();
                endTime = endTime.contains("T") ? endTime.replace("T", " ") : endTime;
                endTime = endTime.length() > 16 ? endTime.substring(0, 16) : endTime;
                endTimeText.setText(endTime);

                hoursText.setText(String.valueOf(subItem.getHours()));
                reasonText.setText(subItem.getReason());

                if (contentContainer.getChildCount() > 0) {
                    addDivider(contentContainer);
                }

                contentContainer.addView(item);

            }
        }

        else if (applicationBody instanceof FillClockApplication) {
            FillClockApplication fillclockBody = (FillClockApplication) applicationBody;

            View item = View.inflate(this, R.layout.item_sub_fillclock_detail, null);

            TextView fillTimeText = (TextView) item.findViewById(R.id.tv_fillTime);
            TextView fillTypeText = (TextView) item.findViewById(R.id.tv_fillType);
            TextView reasonText = (TextView) item.findViewById(R.id.tv_reason);

            String fillTime = fillclockBody.getAttendanceTime();
            fillTime = fillTime.contains("T") ? fillTime.replace("T", " ") : fillTime;
            // The punch time keeps 19 characters, so seconds are shown, unlike the 16-character
            // dates elsewhere.
            fillTime = fillTime.length() > 19 ? fillTime.substring(0, 19) : fillTime;
            fillTimeText.setText(fillTime);

            // Attendance type 0 shows the on-duty text, and every other value shows the off-duty
            // text.
            fillTypeText.setText(fillclockBody.getAttendanceType() == 0 ? "上班" : "下班");
            reasonText.setText(fillclockBody.getReason());

            contentContainer.addView(item);
        }

        else if (applicationBody instanceof OtherApplication) {
            OtherApplication otherBody = (OtherApplication) applicationBody;

            View item = View.inflate(this, R.layout.item_sub_other_detail, null);

            TextView reasonText = (TextView) item.findViewById(R.id.tv_reason);

            // The other-type body shows only its reason text.
            reasonText.setText(otherBody.getReason());

            contentContainer.addView(item);
        }
    }

    private void addDivider(ViewGroup viewGroup) {
        // Appends a divider at the end of the group, after all current children.
        addDivider(viewGroup, viewGroup.getChildCount());
    }

    private void addDivider(ViewGroup viewGroup, int index) {
        View divider = new View(this);
        // A width of -1 is MATCH_PARENT, so the divider spans the full width and is 1 pixel tall.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, 1);
        divider.setBackgroundColor(ContextCompat.getColor(this, R.color.background_gray2));
        divider.setLayoutParams(layoutParams);
        viewGroup.addView(divider, index);
    }

    public void setVacationTypeText(final TextView typeText, final int type) {

        // Options are read from the local store under the key ProjectVacationType first. Only an
        // empty or null result triggers a server fetch.
        vacationTypes = EnergonDao.getInstance().findOptions("ProjectVacationType");

        if (!CollectionUtil.isEmpty(vacationTypes)) {
            for (Option vacationType : vacationTypes) {
                // The loop does not stop at a match, so the last option with this index value sets
                // the text. If none matches, the text is left unchanged.
                if (vacationType.getIndexValue() == type) {
                    typeText.setText(vacationType.getName());
                }
            }

        } else {
            // The fetch runs on a new background thread because it is a blocking network call; the
            // text is set later on the UI thread.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    String response = CrmRequests.getInstance().getOptions("ProjectVacationType");
                    try {
                        JSONObject object = new JSONObject(response);
                        // getJSONObject and getJSONArray throw when Data or OptionList is missing.
                        // The exception is caught below and only logged, so the type text stays
                        // empty.
                        JSONObject data = object.getJSONObject("Data");
                        String _vacationTypes = data.getJSONArray("OptionList").toString();
                        vacationTypes = JsonUtil.parseList(_vacationTypes, Option.class);

                        if (!CollectionUtil.isEmpty(vacationTypes)) {
                            String vacationTypeName = null;
                            for (Option vacationType : vacationTypes) {
                                if (vacationType.getIndexValue() == type) {
                                    vacationTypeName = vacationType.getName();
                                }
                            }
                            // The fetched options replace the stored ones under the same key, so
                            // later screens can read them locally without another fetch.
                            EnergonDao.getInstance().replaceOptions(vacationTypes, "ProjectVacationType");
                            final String finalVacationTypeName = vacationTypeName;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This runs on the UI thread. If no option matched, the name
                                    // is null and the text is set to null.
                                    typeText.setText(finalVacationTypeName);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        }

    }

    // endregion

}
