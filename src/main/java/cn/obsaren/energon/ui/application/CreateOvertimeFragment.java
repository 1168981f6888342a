/*
 * Builds an overtime form of up to ten sub-items, each a row with a start time, end time and
 * reason, and submits it with the inherited approver and cc lists. subItems and the child views of
 * subItemContainer are kept in the same order, so an index in one names the matching entry in the
 * other. submit validates the rows, then starts task 0, whose run posts the data. handleAction
 * parses the JSON reply and on success hands the new id to submitApplication, which saves a local
 * record and finishes the activity with RESULT_OK.
 */
package cn.obsaren.energon.ui.application;

import android.app.Activity;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ApplicationApi;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.OvertimeApplication;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.mylistener.SimpleTextWatcher;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建加班单
 */
public class CreateOvertimeFragment extends BaseCreateApplicationFragment implements NetTask {

    /**
     * Titles are given by position. There are ten, matching the cap in addSubItem, so any index
     * below the child count is in range.
     */
    private static final String[] subItemNames = {"事项一", "事项二", "事项三", "事项四", "事项五", "事项六", "事项七", "事项八", "事项九", "事项十"};

    @ViewInject(R.id.ll_subOvertimeContainer)
    private LinearLayout subItemContainer;
    @ViewInject(R.id.fl_addSubOvertime)
    private FrameLayout addSubItemButton;

    // 子项目数据
    private List<OvertimeApplication.SubItem> subItems = new ArrayList<>();
    // 当前编辑的子项目索引
    private int currentSubItemIndex;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_overtime2;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);

        // 添加一个子项目
        addSubItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSubItem();
            }
        });

    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();
        // Starts the form with one sub-item whose delete button is hidden, which keeps subItems
        // non-empty for the get(0) in submitApplication.
        addSubItem();
    }

    @Override
    protected void onDatePicked(View view, String date) {
        super.onDatePicked(view, date);

        TextView textView = (TextView) view;
        textView.setText(date);

        // The picked value gets ':00' appended, so a value ending HH:mm is stored ending HH:mm:00.
        OvertimeApplication.SubItem subItem = subItems.get(currentSubItemIndex);
        if (view.getId() == R.id.tv_startTime) {
            subItem.setStartTime(date + ":00");
        } else if (view.getId() == R.id.tv_endTime) {
            subItem.setEndTime(date + ":00");
        }

        // 计算累积小时
        if (!StringUtils.isBlank(subItem.getStartTime()) && !StringUtils.isBlank(subItem.getEndTime())) {
            float diff = getTimeDifference(subItem.getStartTime(), subItem.getEndTime());
            subItem.setHours(diff);

            // 显示累计小时
            View subView = subItemContainer.getChildAt(currentSubItemIndex);
            TextView tvHours = (TextView) subView.findViewById(R.id.tv_hours);
            tvHours.setText(String.valueOf(diff));
            tvHours.setError(diff <= 0 ? "错误" : null);
        }
    }

    public void submit() {
        if (approvers.isEmpty()) {
            UiHelper.showShortToast(mActivity, "请添加审批人");
            return;
        }

        // 校验
        boolean ok = true;
        // First pass: any sub-item missing a start time, end time or reason stops submission with
        // the incomplete-info toast. Only after that does the second pass reject non-positive
        // hours.
        for (OvertimeApplication.SubItem subItem : subItems) {
            if (StringUtils.isBlank(subItem.getStartTime())
                    || StringUtils.isBlank(subItem.getEndTime())
                    || StringUtils.isBlank(subItem.getReason())) {
                ok = false;
                break;
            }
        }
        if (!ok) {
            UiHelper.showShortToast(mActivity, "请补全审批信息");
            return;
        }

        for (OvertimeApplication.SubItem subItem : subItems) {
            if (subItem.getHours() <= 0) {
                ok = false;
                break;
            }
        }
        if (!ok) {
            UiHelper.showShortToast(mActivity, "请改正错误信息");
            return;
        }

        // 提交数据
        startThread(this, 0);
    }

    @Override
    public String run(int taskIndex) {
        String t = MyApplication.getInstance().getCachedUserId();
        if (taskIndex == 0) {
            // Task 0 is the one submit starts. It sends the current subItems with the approver and
            // cc lists under the cached user id and returns the reply string. Any other index
            // returns null.
            return ApplicationApi.getInstance().addOvertime(t, subItems, approvers, ccContacts, null);
        }
        return null;
    }

    @Override
    public void handleAction(Message msg) {
        // A null reply is treated as '{}', which parses to an empty object. IsSuccess then reads
        // false and Message reads empty, so the user sees the generic retry toast.
        String result = msg.obj != null ? (String) msg.obj : "{}";

        try {
            JSONObject resultJson = new JSONObject(result);
            boolean isSuccess = resultJson.optBoolean("IsSuccess");
            int resultCode = resultJson.optInt("ResultCode");
            String message = resultJson.optString("Message");

            // Success needs IsSuccess true and ResultCode 0. optInt also gives 0 when the key is
            // absent.
            if (isSuccess && resultCode == 0) {
                JSONObject data = resultJson.optJSONObject("Data");
                if (data == null) {
                    UiHelper.showShortToast(mActivity, "创建失败");
                } else {
                    String id = data.optString("ApplicationID");
                    submitApplication(id);
                }
            } else {
                UiHelper.showShortToast(mActivity, message.isEmpty() ? "请重试!" : message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UiHelper.showShortToast(mActivity, "数据异常");
        }
    }

    private void addSubItem() {
        final int childCount = subItemContainer.getChildCount();
        // Ten rows is the cap, matching subItemNames. The new row's title index is the current
        // child count, so it runs from 0 to 9.
        if (childCount == 10) {
            UiHelper.showShortToast(mActivity, "最多添加十个子项");
            return;
        }

        final OvertimeApplication.SubItem subItem = new OvertimeApplication.SubItem();
        final View itemView = View.inflate(mActivity, R.layout.item_sub_overtime, null);

        TextView tvName = (TextView) itemView.findViewById(R.id.tv_subName);
        TextView tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
        TextView tvStartTime = (TextView) itemView.findViewById(R.id.tv_startTime);
        TextView tvEndTime = (TextView) itemView.findViewById(R.id.tv_endTime);
        EditText etReason = (EditText) itemView.findViewById(R.id.et_reason);

        tvName.setText(subItemNames[childCount]);
        tvDelete.setVisibility(childCount == 0 ? View.GONE : View.VISIBLE);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the same SubItem and row from both collections keeps their orders
                // aligned. Titles are then renumbered by position; for example, deleting the
                // second of three rows gives the old third row the second name.
                subItems.remove(subItem);
                subItemContainer.removeView(itemView);
                // 需要刷新名称
                refreshSubItemTitles();
            }
        });

        // start end time select
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time rather than captured at creation, so it
                // stays correct after earlier rows are deleted.
                currentSubItemIndex = subItemContainer.indexOfChild(itemView);
                showDatePicker(v);
            }
        });
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSubItemIndex = subItemContainer.indexOfChild(itemView);
                showDatePicker(v);
            }
        });

        // reason
        etReason.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The reason is copied into the SubItem on every edit, so submit reads it without
                // touching the views.
                subItem.setReason(s.toString());
            }
        });

        // 添加
        subItems.add(subItem);
        subItemContainer.addView(itemView);
    }

    private void refreshSubItemTitles() {
        int count = subItemContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = subItemContainer.getChildAt(i);
            TextView tvName = (TextView) child.findViewById(R.id.tv_subName);
            tvName.setText(subItemNames[i]);
        }
    }

    /**
     * Builds the full OvertimeApplication, serialized as JSON into the body of an ApplicationDao
     * summary row, then saves the row and closes the activity.
     */
    private void submitApplication(String id) {
        // 本地数据库插入一条
        String userId = MyApplication.getInstance().getCachedUserId();
        // The propose date uses a T between date and time, the form that the time display in
        // CommentAdapter turns back into a space.
        String now = DateUtil.format(new Date()).replace(" ", "T");

        OvertimeApplication applicationBean = new OvertimeApplication();
        applicationBean.setApplicationId(id);
        applicationBean.setProposer(userId);
        applicationBean.setProposeDate(now);
        applicationBean.setAuditor("");
        applicationBean.setAuditDate("");
        applicationBean.setAuditResult(0);
        applicationBean.setIsDelete(0);
        // Approvers get auditor type 1 and cc contacts get type 0, each created by the current
        // user.
        List<ApplicationReviewer> reviewerList = new ArrayList<>();
        for (Contact contact : approvers) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setUserId(contact.getUser_id());
            reviewer.setAuditorType(1);
            reviewer.setCreateBy(userId);
            reviewerList.add(reviewer);
        }
        for (Contact contact : ccContacts) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setUserId(contact.getUser_id());
            reviewer.setAuditorType(0);
            reviewer.setCreateBy(userId);
            reviewerList.add(reviewer);
        }
        applicationBean.setReviewerList(reviewerList);
        applicationBean.setCommentList(new ArrayList<>());

        applicationBean.setRecordList(subItems);

        // 插入DAO数据库
        ApplicationDao applicationDao = new ApplicationDao();
        applicationDao.setId(applicationBean.getApplicationId());
        applicationDao.setProposer(applicationBean.getProposer());
        applicationDao.setProposeDate(applicationBean.getProposeDate());
        applicationDao.setState(applicationBean.getAuditResult());
        // The list summary shows the first sub-item's reason.
        applicationDao.setDescription(subItems.get(0).getReason());
        applicationDao.setType(5);
        // Flags whether the current user is among the approvers or the cc contacts. Each loop
        // stops at the first match.
        for (Contact contact : approvers) {
            if (contact.getUser_id().equals(userId)) {
                applicationDao.setSubmitToMe(true);
                break;
            }
        }
        for (Contact contact : ccContacts) {
            if (contact.getUser_id().equals(userId)) {
                applicationDao.setCopyToMe(true);
                break;
            }
        }
        applicationDao.setMySubmitting(true);
        applicationDao.setDelete(false);
        applicationDao.setBodyJson(JsonUtil.toJson(applicationBean));
        applicationDao.setLastUpdateTime("");
        EnergonDao.getInstance().save(applicationDao);

        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

}
