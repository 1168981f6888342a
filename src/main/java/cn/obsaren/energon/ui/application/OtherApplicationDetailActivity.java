/*
 * Shows the details of one approval request of type leave, trip, expense, loan or overtime, and
 * lets the current user act on it. After the views are injected, task 0 loads the request and
 * fills the header, reviewer counts, state icon, action buttons, comments and type-specific body.
 * Buttons either start a task directly (revoke) or open an input screen whose result in
 * onActivityResult starts the matching task. The integer code passed to startThread picks the API
 * call in run and the branch in handleAction. The parsed application object, the typed text and
 * the chosen target user are shared between these steps through fields.
 */
package cn.obsaren.energon.ui.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.application.Application;
import cn.obsaren.energon.model.application.ApplicationComment;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.BusinessApplication;
import cn.obsaren.energon.model.application.ExpenseApplication;
import cn.obsaren.energon.model.application.LoanApplication;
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
 * 审批详情页（其他）
 */
public class OtherApplicationDetailActivity extends BaseActivity implements View.OnClickListener, NetTask {

    /**
     * Header labels for each trip sub-item, picked by the item's position in the record list.
     */
    private static final String[] tripItemNames = new String[]{"行程一", "行程二", "行程三", "行程四", "行程五", "行程六", "行程七", "行程八", "行程九", "行程十"};
    /**
     * Header labels for each expense sub-item, picked by position like tripItemNames.
     */
    private static final String[] expenseItemNames = new String[]{"报销事项一", "报销事项二", "报销事项三", "报销事项四", "报销事项五", "报销事项六", "报销事项七", "报销事项八", "报销事项九", "报销事项十"};
    /**
     * Header labels for each overtime sub-item, picked by position like tripItemNames.
     */
    private static final String[] overtimeItemNames = new String[]{"事项一", "事项二", "事项三", "事项四", "事项五", "事项六", "事项七", "事项八", "事项九", "事项十"};

    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.scroller)
    private ScrollView scrollView;
    @ViewInject(R.id.iv_proposerAvatar)
    private ImageView proposerAvatarView;
    @ViewInject(R.id.tv_proposerName)
    private TextView proposerNameView;
    @ViewInject(R.id.tv_applicationType)
    private TextView applicationTypeView;
    @ViewInject(R.id.tv_proposeTime)
    private TextView proposeTimeView;
    @ViewInject(R.id.iv_state)
    private ImageView stateView;
    @ViewInject(R.id.tv_ccCount)
    private TextView ccCountView;
    @ViewInject(R.id.tv_approverCount)
    private TextView approverCountView;
    @ViewInject(R.id.ll_contentContainer)
    private LinearLayout contentContainer;
    @ViewInject(R.id.tv_approveInfoTip)
    private TextView approveInfoTipView;
    @ViewInject(R.id.vg_approverInfo)
    private ViewGroup approverInfoView;
    @ViewInject(R.id.tv_commentInfoTip)
    private TextView commentInfoTipView;
    @ViewInject(R.id.lv_comments)
    private ListView commentListView;

    @ViewInject(R.id.rl_agree)
    private FrameLayout agreeLayout;
    @ViewInject(R.id.rl_disagree)
    private FrameLayout disagreeLayout;
    @ViewInject(R.id.rl_revoke)
    private FrameLayout revokeLayout;
    @ViewInject(R.id.rl_turnTrial)
    private FrameLayout turnTrialLayout;
    @ViewInject(R.id.rl_reply)
    private FrameLayout replyLayout;

    /**
     * Id of the acting user, compared with the proposer and reviewer ids to decide which buttons
     * appear, and sent as the author of approvals, rejections and replies.
     */
    private String currentUserId;
    private String targetUserId; // 操作对象ID
    private String targetUserName; // 操作对象名称
    private String applicationId; // 申请单ID
    /**
     * Set in onActivityResult just before a task starts, read by run when the request is sent, and
     * read again by handleAction to build the local copy of the new comment.
     */
    private String inputText; // 输入的同意/拒绝/回复等文字
    private int applicationType; // 申请单类型

    /**
     * Null until task 0 succeeds; later tasks update its audit result and comment list in place
     * instead of reloading it from the server.
     */
    private Application application;
    /**
     * Created the first time the comment list is non-empty; later refreshes only notify it.
     */
    private CommentAdapter commentAdapter;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // An explicit userId extra takes priority over the cached user id.
        currentUserId = intent.getStringExtra("userId");
        if (currentUserId == null) { // 没有userId参数时从缓存中获取
            currentUserId = MyApplication.getInstance().getCachedUserId();
        }
        applicationId = intent.getStringExtra("applicationId");
        // The type code decides which JSON key and model class task 0 uses; 1 (leave) is the
        // fallback when the extra is absent.
        applicationType = intent.getIntExtra("applicationType", 1);
    }

    @Override
    protected int getLayoutId() {
        // The layout holds the header, the content container that addSubItemViews fills, the
        // reviewer and comment sections, and the five action buttons.
        return R.layout.activity_application_detail2;
    }

    @Override
    protected void initView() {
        // One listener serves all buttons; onClick tells them apart by view id.
        backButton.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        disagreeLayout.setOnClickListener(this);
        revokeLayout.setOnClickListener(this);
        turnTrialLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // Everything that depends on the loaded request starts hidden, so the page shows no
        // buttons or state until task 0 has succeeded.
        stateView.setVisibility(View.GONE);
        approveInfoTipView.setVisibility(View.GONE);
        approverInfoView.setVisibility(View.GONE);
        commentInfoTipView.setVisibility(View.GONE);
        commentListView.setVisibility(View.GONE);
        agreeLayout.setVisibility(View.GONE);
        disagreeLayout.setVisibility(View.GONE);
        revokeLayout.setVisibility(View.GONE);
        turnTrialLayout.setVisibility(View.GONE);
        replyLayout.setVisibility(View.GONE);

        // Task 0 fetches the request; its result is handled by the case 0 branch of handleAction.
        startThread(this, 0);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.iv_back : {
                finish();
            } break;

            case R.id.rl_agree : {
                bundle = new Bundle();
                bundle.putString("title", "同意理由");
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 0);
            } break;

            case R.id.rl_disagree : {
                bundle = new Bundle();
                bundle.putString("title", "拒绝理由");
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 1);
            } break;

            case R.id.rl_revoke : {
                startThread(this, 3);
            } break;

            case R.id.rl_turnTrial : {
                bundle = new Bundle();
                bundle.putString("title", "审批人");
                UiHelper.startActivityForResultWithBundle(mActivity, SelectOwnerActivity.class, bundle, 2);
            } break;

            case R.id.rl_reply : {
                bundle = new Bundle();
                bundle.putString("title", "回复");
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 3);
            } break;
        }
    }

    @Override
    public String run(int what) {
        String result = null;
        ApplicationApi api = ApplicationApi.getInstance();
        // Codes match handleAction: 0 load, 1 approve, 2 reject, 3 revoke, 4 add another reviewer,
        // 5 add a comment. An unknown code returns null, which handleAction treats as a failed
        // response.
        switch (what) {
            case 0 : {
                result = api.queryApplication(applicationId, applicationType); // 获取申请单详情
            } break;

            case 1 : {
                result = api.approve(applicationId, inputText, currentUserId, applicationType); // 同意
            } break;

            case 2 : {
                result = api.reject(applicationId, inputText, currentUserId, applicationType); // 拒绝
            } break;

            case 3 : {
                result = api.revoke(applicationId, applicationType); // 撤销申请
            } break;

            case 4 : {
                // Needs the loaded application for the proposer id; the button that leads here
                // only becomes visible after task 0 has parsed it.
                result = api.addReviewer(applicationId, application.getProposer(), targetUserId, currentUserId, applicationType); // 转审
            } break;

            case 5 : {
                result = api.addComment(applicationId, inputText, currentUserId, applicationType); // 回复
            } break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // A null result is parsed as an empty object, so IsSuccess reads false and the generic
        // retry toast is shown.
        String response = msg.obj == null ? "{}" : (String) msg.obj;
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.optBoolean("IsSuccess");
            int resultCode = jsonObject.optInt("ResultCode");
            String message = jsonObject.optString("Message");

            // Success needs both IsSuccess true and ResultCode 0; otherwise the server Message is
            // shown.
            if (isSuccess && resultCode == 0) {
                JSONObject jData = jsonObject.optJSONObject("Data");

                // Task 4 reads nothing from Data, so it proceeds without it; every other task
                // reads its result from the Data object.
                if (msg.what == 4 || jData != null) {
                    switch (msg.what) {
                        case 0 : {
                            // Each type stores the request under its own key inside Data; the key
                            // spellings differ in case and must match the server exactly. A type
                            // code outside 1 to 5 leaves application unset.
                            switch (applicationType) {
                                case 1 : {
                                    // 请假
                                    application = JsonUtil.parseObject(jData.optString("vacation"), VacationApplication.class);
                                    applicationTypeView.setText("请假申请");
                                } break;

                                case 2 : {
                                    // 出差
                                    application = JsonUtil.parseObject(jData.optString("Trip"), BusinessApplication.class);
                                    applicationTypeView.setText("出差申请");
                                } break;

                                case 3 : {
                                    // 报销
                                    application = JsonUtil.parseObject(jData.optString("Expense"), ExpenseApplication.class);
                                    applicationTypeView.setText("报销申请");
                                } break;

                                case 4 : {
                                    // 借款
                                    application = JsonUtil.parseObject(jData.optString("Loan"), LoanApplication.class);
                                    applicationTypeView.setText("借款申请");
                                } break;

                                case 5 : {
                                    // 加班
                                    application = JsonUtil.parseObject(jData.optString("Overtime"), OvertimeApplication.class);
                                    applicationTypeView.setText("加班申请");
                                } break;
                            }

                            // These steps read the application just parsed; updateActionButtons
                            // also makes the state icon visible for the first time.
                            loadProposer();
                            showReviewers();
                            updateActionButtons();
                            refreshComments();
                            addSubItemViews();
                        } break;

                        case 1 : {
                            // 同意
                            application.setAuditResult(1);
                            application.setAuditor(currentUserId);
                            ApplicationComment comment = new ApplicationComment();
                            // The new comment is built locally from the returned id and the typed
                            // text instead of reloading the whole request; this branch reads the
                            // id under the key CommentID.
                            comment.setCommentId(jData.optString("CommentID"));
                            comment.setContent(inputText);
                            comment.setCreateBy(currentUserId);
                            comment.setCreateTime(DateUtil.formatDate(new Date()));
                            // The comment is appended to the list the application returns and then
                            // set back on it before the list is refreshed.
                            List<ApplicationComment> comments = application.getCommentList();
                            comments.add(comment);
                            application.setCommentList(comments);
                            updateActionButtons();
                            refreshComments();
                        } break;

                        case 2 : {
                            // 拒绝
                            application.setAuditResult(2);
                            application.setAuditor(currentUserId);
                            ApplicationComment comment = new ApplicationComment();
                            comment.setCommentId(jData.optString("CommentID"));
                            comment.setContent(inputText);
                            comment.setCreateBy(currentUserId);
                            comment.setCreateTime(DateUtil.formatDate(new Date()));
                            List<ApplicationComment> comments = application.getCommentList();
                            comments.add(comment);
                            application.setCommentList(comments);
                            updateActionButtons();
                            refreshComments();
                            // After a rejection the approver info block and its tip are hidden as
                            // well.
                            hideApproverInfo();
                        } break;

                        case 3 : {
                            // 撤销
                            application.setAuditResult(3);
                            updateActionButtons();
                        } break;

                        case 4 : {
                            // 转审
                            UiHelper.showShortToast(mActivity, "已转审给：" + targetUserName);
                            finish();
                        } break;

                        case 5 : {
                            // 回复
                            ApplicationComment comment = new ApplicationComment();
                            // The reply branch reads the new comment id under the key CommentId,
                            // spelled differently from the approve and reject branches.
                            comment.setCommentId(jData.optString("CommentId"));
                            comment.setContent(inputText);
                            comment.setCreateBy(currentUserId);
                            comment.setCreateTime(DateUtil.formatDate(new Date()));
                            List<ApplicationComment> comments = application.getCommentList();
                            comments.add(comment);
                            application.setCommentList(comments);
                            refreshComments();
                            // The scroll is posted to the main looper so it runs after this
                            // handler returns and the list has had a chance to lay out the new
                            // row; scrolling at once could stop short of it.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                        } break;
                    }
                }
            } else {
                UiHelper.showShortToast(mActivity, message.isEmpty() ? "请重试!" : message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON only shows a toast; page state is left as it was.
            UiHelper.showShortToast(mActivity, "数据异常");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled input screens start no task.
        if (resultCode == Activity.RESULT_OK) {
            // Missing text becomes an empty string, so the request and the local comment never
            // carry null.
            inputText = data.getStringExtra("value");
            if (inputText == null) {
                inputText = "";
            }

            // Request codes from onClick map to tasks: 0 to approve (1), 1 to reject (2), 2 to add
            // reviewer (4), 3 to reply (5).
            switch (requestCode) {
                case 0 : {
                    startThread(this, 1);
                } break;

                case 1 : {
                    startThread(this, 2);
                } break;

                case 2 : {
                    // SelectOwnerActivity returns the chosen person as a serialized Contact under
                    // the key contact.
                    Contact contact = (Contact) data.getSerializableExtra("contact");
                    targetUserId = contact.getUser_id();
                    if (targetUserId == null) {
                        targetUserId = "";
                    }
                    targetUserName = contact.getUser_name();
                    if (targetUserName == null) {
                        // The name is only used in the success toast, so a fallback label is used
                        // when it is missing.
                        targetUserName = "不存在的人";
                    }
                    startThread(this, 4);
                } break;

                case 3 : {
                    startThread(this, 5);
                } break;
            }
        }
    }

    // 加载申请人的名称、头像和申请时间
    private void loadProposer() {
        // The proposer id is resolved through the app-wide contact lookup to get the avatar url
        // and display name; the sample avatar is used as placeholder and on load error.
        Contact contact = MyApplication.getInstance().findContact(application.getProposer());
        GlideImageLoader2.loadWithPlaceholderAndError(this, proposerAvatarView, contact.getHighImageUrl(), 0, R.drawable.sample_avatar, R.drawable.sample_avatar);
        proposerNameView.setText(contact.getUser_name());

        // The server time may be in the T-separated form; replacing T and keeping 19 characters
        // turns yyyy-MM-ddTHH:mm:ss.fff into yyyy-MM-dd HH:mm:ss.
        String proposeTime = application.getProposeDate();
        if (proposeTime.contains("T")) {
            proposeTime = proposeTime.replace("T", " ");
        }
        if (proposeTime.length() > 19) {
            proposeTime = proposeTime.substring(0, 19);
        }
        proposeTimeView.setText(proposeTime);
    }

    private void showReviewers() {
        // Without a reviewer list both count labels are hidden and get no click handlers.
        List<ApplicationReviewer> reviewers = application.getReviewerList();
        if (reviewers == null) {
            approverCountView.setVisibility(View.GONE);
            ccCountView.setVisibility(View.GONE);
        } else {
            // 批阅人
            final List<ApplicationReviewer> approverList = new ArrayList<>();
            // 抄送人
            final List<ApplicationReviewer> ccList = new ArrayList<>();
            for (ApplicationReviewer reviewer : reviewers) {
                // AuditorType 1 marks an approver; any other value counts as carbon copy.
                if (reviewer.getAuditorType() == 1) {
                    approverList.add(reviewer);
                } else {
                    ccList.add(reviewer);
                }
            }
            // A label is hidden when its group is empty; for example 2 approvers and no cc shows
            // only "2个批阅人".
            approverCountView.setVisibility(approverList.isEmpty() ? View.GONE : View.VISIBLE);
            ccCountView.setVisibility(ccList.isEmpty() ? View.GONE : View.VISIBLE);

            approverCountView.setText(String.format("%s个批阅人", approverList.size()));
            ccCountView.setText(String.format("%s个抄送人", ccList.size()));

            // The lists are final so the click handlers can capture them; ids are resolved to
            // contacts only when a label is tapped.
            approverCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "批阅人");
                    List<Contact> contacts = new ArrayList<>();
                    for (ApplicationReviewer approver : approverList) {
                        Contact contact = MyApplication.getInstance().findContact(approver.getUserId());
                        contacts.add(contact);
                    }
                    // The contact list goes to ContactListActivity as one Serializable extra under
                    // contactList.
                    bundle.putSerializable("contactList", (Serializable) contacts);
                    UiHelper.startActivityWithBundle(mActivity, ContactListActivity.class, bundle);
                }
            });

            ccCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "抄送人");
                    List<Contact> contacts = new ArrayList<>();
                    for (ApplicationReviewer approver : ccList) {
                        Contact contact = MyApplication.getInstance().findContact(approver.getUserId());
                        contacts.add(contact);
                    }
                    bundle.putSerializable("contactList", (Serializable) contacts);
                    UiHelper.startActivityWithBundle(mActivity, ContactListActivity.class, bundle);
                }
            });
        }
    }

    /**
     * Used after a rejection, when approver details no longer apply.
     */
    private void hideApproverInfo() {
        approveInfoTipView.setVisibility(View.GONE);
        approverInfoView.setVisibility(View.GONE);
    }

    /**
     * Both the tip and the list stay hidden while there are no comments, including a null list.
     */
    private void refreshComments() {
        List<ApplicationComment> commentList = application.getCommentList();
        if (commentList == null || commentList.isEmpty()) {
            commentInfoTipView.setVisibility(View.GONE);
            commentListView.setVisibility(View.GONE);
        } else {
            commentInfoTipView.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.VISIBLE);
            // The adapter is built with the application's comment list on first use; later calls
            // only notify it so the view reloads rows.
            if (commentAdapter == null) {
                commentAdapter = new CommentAdapter(this, application.getCommentList());
                commentListView.setAdapter(commentAdapter);
            } else {
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    // 获取申请单状态类型，显示/隐藏按钮
    private void updateActionButtons() {
        stateView.setVisibility(View.VISIBLE);
        int auditResult = application.getAuditResult();
        // 3 revoked, 2 rejected, 1 approved, and any other value, including the pending 0, uses
        // the default icon.
        stateView.setImageResource(auditResult == 3 ? R.drawable.exam03 : auditResult == 2 ? R.drawable.exam02 : auditResult == 1 ? R.drawable.exam01 : R.drawable.exam00);
        // The user counts as a reviewer only when listed with auditorType 1; carbon-copy entries
        // with the same id do not count.
        boolean isReviewer = false;
        if (application.getReviewerList() != null) {
            for (ApplicationReviewer reviewer : application.getReviewerList()) {
                if (reviewer.getAuditorType() == 1 && reviewer.getUserId().equals(currentUserId)) {
                    isReviewer = true;
                    break;
                }
            }
        }
        // Proposer and reviewer checks are separate, so one user can see both the revoke and the
        // approval buttons.
        boolean isProposer = application.getProposer().equals(currentUserId);

        // Approve, reject and turn are only offered to a reviewer while the request is still
        // pending (auditResult 0).
        agreeLayout.setVisibility(isReviewer && auditResult == 0 ? View.VISIBLE : View.GONE);
        disagreeLayout.setVisibility(isReviewer && auditResult == 0 ? View.VISIBLE : View.GONE);
        // Only the proposer may revoke, and only while the request is pending.
        revokeLayout.setVisibility(isProposer && auditResult == 0 ? View.VISIBLE : View.GONE);
        turnTrialLayout.setVisibility(isReviewer && auditResult == 0 ? View.VISIBLE : View.GONE);
        // Replying stays available in every state, to every viewer.
        replyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leave and loan add one detail view; trip, expense and overtime add one view per sub-item, in
     * list order, into contentContainer.
     */
    private void addSubItemViews() {
        if (application instanceof VacationApplication) {
            VacationApplication app = (VacationApplication) application;

            View itemView = View.inflate(this, R.layout.item_sub_vacation_detail, null);
            TextView startTimeView = itemView.findViewById(R.id.tv_startTime);
            TextView endTimeView = itemView.findViewById(R.id.tv_endTime);
            TextView typeView = itemView.findViewById(R.id.tv_type);
            TextView hoursView = itemView.findViewById(R.id.tv_hours);
            TextView reasonView = itemView.findViewById(R.id.tv_reason);

            // Times are cut to 16 characters after replacing T, so yyyy-MM-ddTHH:mm:ss becomes
            // yyyy-MM-dd HH:mm and seconds are dropped.
            String time = app.getBeginTime();
            if (time.contains("T")) {
                time = time.replace("T", " ");
            }
            if (time.length() > 16) {
                time = time.substring(0, 16);
            }
            startTimeView.setText(time);

            time = app.getEndTime();
            if (time.contains("T")) {
                time = time.replace("T", " ");
            }
            if (time.length() > 16) {
                time = time.substring(0, 16);
            }
            endTimeView.setText(time);
            // The leave type is shown as its raw numeric code.
            typeView.setText(String.valueOf(app.getVacationType()));
            hoursView.setText(String.valueOf(app.getTotalHours()));
            reasonView.setText(app.getReason());

            contentContainer.addView(itemView);
        } else if (application instanceof BusinessApplication) {
            BusinessApplication app = (BusinessApplication) application;
            // Each trip record gets its own inflated view appended to the container.
            for (BusinessApplication.SubItem recordItem : app.getRecordList()) {
                View itemView = View.inflate(this, R.layout.item_sub_business_detail, null);
                TextView subNameView = itemView.findViewById(R.id.tv_subName);
                TextView destinationView = itemView.findViewById(R.id.tv_destination);
                TextView startTimeView = itemView.findViewById(R.id.tv_startTime);
                TextView endTimeView = itemView.findViewById(R.id.tv_endTime);
                TextView relativeProjectView = itemView.findViewById(R.id.tv_relativeProject);
                TextView relativeProductView = itemView.findViewById(R.id.tv_relativeProduct);
                TextView reasonView = itemView.findViewById(R.id.tv_reason);

                // The label comes from the record's position in the list, so the first record
                // shows the first name in tripItemNames.
                subNameView.setText(tripItemNames[app.getRecordList().indexOf(recordItem)]);
                destinationView.setText(recordItem.getDestination());
                // 出发时间
                String time = recordItem.getStartTime();
                if (time.contains("T")) {
                    time = time.replace("T", " ");
                }
                if (time.length() > 16) {
                    time = time.substring(0, 16);
                }
                startTimeView.setText(time);
                // 返回时间
                time = recordItem.getEndTime();
                if (time.contains("T")) {
                    time = time.replace("T", " ");
                }
                if (time.length() > 16) {
                    time = time.substring(0, 16);
                }
                endTimeView.setText(time);
                ((ViewGroup) relativeProjectView.getParent()).setVisibility(recordItem.getProject().isEmpty() ? View.GONE : View.VISIBLE);
                ((ViewGroup) relativeProductView.getParent()).setVisibility(recordItem.getProduct().isEmpty() ? View.GONE : View.VISIBLE);
                // The text is set even when the enclosing row was hidden just above for an empty
                // project or product.
                relativeProjectView.setText(recordItem.getProject());
                relativeProductView.setText(recordItem.getProduct());
                reasonView.setText(recordItem.getReason());

                contentContainer.addView(itemView);
            }
        } else if (application instanceof ExpenseApplication) {
            ExpenseApplication app = (ExpenseApplication) application;
            // Each expense item gets its own view, named by position from expenseItemNames.
            for (ExpenseApplication.SubItem item : app.getItemList()) {
                View itemView = View.inflate(this, R.layout.item_sub_expense_detail, null);
                TextView subNameView = itemView.findViewById(R.id.tv_subName);
                TextView expenseMoneyView = itemView.findViewById(R.id.tv_expenseMoney);
                TextView dateView = itemView.findViewById(R.id.tv_date);
                TextView typeView = itemView.findViewById(R.id.tv_type);
                TextView relativeProjectView = itemView.findViewById(R.id.tv_relativeProject);
                TextView relativeProductView = itemView.findViewById(R.id.tv_relativeProduct);
                TextView reasonView = itemView.findViewById(R.id.tv_reason);
                NineGridView receiptsView = itemView.findViewById(R.id.ngv_receipts);

                subNameView.setText(expenseItemNames[app.getItemList().indexOf(item)]);
                // Amount and expense type are shown with String.valueOf, with no currency
                // formatting or lookup.
                expenseMoneyView.setText(String.valueOf(item.getMoney()));
                String time = item.getOccurrenceDate();
                if (time.contains("T")) {
                    time = time.replace("T", " ");
                }
                if (time.length() > 16) {
                    time = time.substring(0, 16);
                }
                dateView.setText(time);
                typeView.setText(String.valueOf(item.getExpenseType()));
                ((ViewGroup) relativeProjectView.getParent()).setVisibility(item.getProject().isEmpty() ? View.GONE : View.VISIBLE);
                ((ViewGroup) relativeProductView.getParent()).setVisibility(item.getProduct().isEmpty() ? View.GONE : View.VISIBLE);
                relativeProjectView.setText(item.getProject());
                relativeProductView.setText(item.getProduct());
                reasonView.setText(item.getReason());
                ((ViewGroup) receiptsView.getParent()).setVisibility(item.getReceiptList().isEmpty() ? View.GONE : View.VISIBLE);
                // The receipt row is hidden above when there are no receipts, and then no adapter
                // is attached.
                if (!item.getReceiptList().isEmpty()) {
                    List<NineGridImageInfo> imageInfos = new ArrayList<>();
                    for (String receiptCode : item.getReceiptList()) {
                        NineGridImageInfo imageInfo = new NineGridImageInfo();
                        // Each receipt code gives two image urls from FileRequest, one built with
                        // 240 for the grid thumbnail and one with 0 for the preview.
                        imageInfo.setThumbnailUrl(FileRequest.getInstance().buildImageUrl(receiptCode, 240));
                        imageInfo.setOriginalUrl(FileRequest.getInstance().buildImageUrl(receiptCode, 0));
                        imageInfos.add(imageInfo);
                    }
                    // NineGridPreviewAdapter gets both urls for each image.
                    receiptsView.setAdapter(new NineGridPreviewAdapter(this, imageInfos));
                }

                contentContainer.addView(itemView);
            }
        } else if (application instanceof LoanApplication) {
            LoanApplication app = (LoanApplication) application;

            // A loan has no sub-items, so a single view carries the amount, both dates, project,
            // product and reason.
            View itemView = View.inflate(this, R.layout.item_sub_loan_detail, null);
            TextView loanMoneyView = itemView.findViewById(R.id.tv_loanMoney);
            TextView loanDateView = itemView.findViewById(R.id.tv_loanDate);
            TextView repayDateView = itemView.findViewById(R.id.tv_repayDate);
            TextView relativeProjectView = itemView.findViewById(R.id.tv_relativeProject);
            TextView relativeProductView = itemView.findViewById(R.id.tv_relativeProduct);
            TextView reasonView = itemView.findViewById(R.id.tv_reason);

            loanMoneyView.setText(String.valueOf(app.getMoney()));
            // Loan and repay dates are trimmed to 16 characters the same way as the other times.
            String time = app.getLoanDay();
            if (time.contains("T")) {
                time = time.replace("T", " ");
            }
            if (time.length() > 16) {
                time = time.substring(0, 16);
            }
            loanDateView.setText(time);
            time = app.getRepayDay();
            if (time.contains("T")) {
                time = time.replace("T", " ");
            }
            if (time.length() > 16) {
                time = time.substring(0, 16);
            }
            repayDateView.setText(time);
            ((ViewGroup) relativeProjectView.getParent()).setVisibility(app.getProject().isEmpty() ? View.GONE : View.VISIBLE);
            ((ViewGroup) relativeProductView.getParent()).setVisibility(app.getProduct().isEmpty() ? View.GONE : View.VISIBLE);
            relativeProjectView.setText(app.getProject());
            relativeProductView.setText(app.getProduct());
            reasonView.setText(app.getReason());

            contentContainer.addView(itemView);
        } else if (application instanceof OvertimeApplication) {
            OvertimeApplication app = (OvertimeApplication) application;

            // Each overtime record gets its own view, named by position from overtimeItemNames.
            for (OvertimeApplication.SubItem item : app.getRecordList()) {
                View itemView = View.inflate(this, R.layout.item_sub_overtime_detail, null);
                TextView subNameView = itemView.findViewById(R.id.tv_subName);
                TextView startTimeView = itemView.findViewById(R.id.tv_startTime);
                TextView endTimeView = itemView.findViewById(R.id.tv_endTime);
                TextView hoursView = itemView.findViewById(R.id.tv_hours);
                TextView reasonView = itemView.findViewById(R.id.tv_reason);

                subNameView.setText(overtimeItemNames[app.getRecordList().indexOf(item)]);
                String time = item.getStartTime();
                if (time.contains("T")) {
                    time = time.replace("T", " ");
                }
                if (time.length() > 16) {
                    time = time.substring(0, 16);
                }
                startTimeView.setText(time);
                time = item.getEndTime();
                if (time.contains("T")) {
                    time = time.replace("T", " ");
                }
                if (time.length() > 16) {
                    time = time.substring(0, 16);
                }
                endTimeView.setText(time);
                // Hours are shown with String.valueOf, so the text keeps whatever form the model
                // value has.
                hoursView.setText(String.valueOf(item.getHours()));
                reasonView.setText(item.getReason());

                contentContainer.addView(itemView);
            }
        }
    }
}
