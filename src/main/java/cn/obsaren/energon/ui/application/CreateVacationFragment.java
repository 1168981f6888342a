/*
 * Collects a single leave request: start and end times from the inherited date picker, a leave
 * type chosen in OptionActivity, a typed reason, and hours computed from the two times. submit
 * checks approvers, completeness and positive hours before starting task 0. run sends the fields
 * through ApplicationApi, and handleAction parses the JSON reply. On success, submitApplication
 * stores a local ApplicationDao record holding the full VacationApplication as JSON and finishes
 * the activity with RESULT_OK.
 */
package cn.obsaren.energon.ui.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ApplicationApi;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.VacationApplication;
import cn.obsaren.energon.ui.crm.OptionActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写请假单
 */
public class CreateVacationFragment extends BaseCreateApplicationFragment implements View.OnClickListener, NetTask {

    @ViewInject(R.id.tv_startTime)
    private TextView startTimeView;
    @ViewInject(R.id.tv_endTime)
    private TextView endTimeView;
    @ViewInject(R.id.tv_type)
    private TextView typeView;
    @ViewInject(R.id.tv_hours)
    private TextView hoursView;
    @ViewInject(R.id.et_reason)
    private EditText reasonView;

    /**
     * Null until the matching time is picked, then holds the picked value with ':00' appended.
     */
    private String beginTime;
    private String endTime;
    /**
     * Stays 0 until both times are set. An untouched form is caught first by the completeness
     * check in submit.
     */
    private float totalHours;
    // 请假类型
    private int vacationType = -1;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_vacation2;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);

        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        typeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.tv_startTime:
            case R.id.tv_endTime:
                showDatePicker(v);
                break;
            case R.id.tv_type:
                // Opens the ProjectVacationType options under request code 0, passing the current
                // choice as index. The selection comes back through onActivityResult.
                Intent toOption = new Intent(mActivity, OptionActivity.class);
                toOption.putExtra("title", "请假类别");
                toOption.putExtra("optionName", "ProjectVacationType");
                toOption.putExtra("index", vacationType);
                startActivityForResult(toOption, 0);
                break;
        }
    }

    @Override
    protected void onDatePicked(View view, String date) {
        super.onDatePicked(view, date);

        // Views are matched by identity with the injected fields. Any other view leaves both times
        // unchanged but still reaches the hours recalculation.
        if (view == startTimeView) {
            startTimeView.setText(date);
            beginTime = date + ":00";
        } else if (view == endTimeView) {
            endTimeView.setText(date);
            endTime = date + ":00";
        }

        // 计算累积小时
        if (beginTime != null && endTime != null) {
            totalHours = getTimeDifference(beginTime, endTime);
            hoursView.setText(String.valueOf(totalHours));
            hoursView.setError(totalHours <= 0 ? "错误" : null);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 0 is read. The returned Option supplies the display name
        // and the integer stored as vacationType.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                Option option = (Option) data.getSerializableExtra("option");
                typeView.setText(option.getName());
                vacationType = option.getIndexValue();
            }
        }
    }

    public void submit() {
        if (approvers.isEmpty()) {
            UiHelper.showShortToast(mActivity, "请添加审批人");
        } else {
            // 验证数据
            boolean ok = beginTime != null
                    && endTime != null
                    && vacationType != -1
                    && !TextUtils.isEmpty(reasonView.getText());

            if (!ok) {
                UiHelper.showShortToast(mActivity, "请补全审批信息");
            } else if (totalHours <= 0) {
                UiHelper.showShortToast(mActivity, "请改正错误信息");
            } else {
                startThread(this, 0);
            }
        }
    }

    @Override
    public String run(int taskIndex) {
        String userId = MyApplication.getInstance().getCachedUserId();

        if (taskIndex == 0) {
            // Sends the fields as they are when the task runs, reading the reason straight from
            // the EditText.
            return ApplicationApi.getInstance().addVacation(userId, beginTime, endTime, reasonView.getText().toString(),
                    totalHours, vacationType, approvers, ccContacts, null);
        }

        return null;
    }

    @Override
    public void handleAction(Message msg) {
        // A null reply becomes '{}', which reads as IsSuccess false with an empty Message and
        // leads to the retry toast.
        String result = msg.obj != null ? (String) msg.obj : "{}";

        try {
            JSONObject resultJson = new JSONObject(result);
            boolean isSuccess = resultJson.optBoolean("IsSuccess");
            int resultCode = resultJson.optInt("ResultCode");
            String message = resultJson.optString("Message");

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

    /**
     * Builds the full VacationApplication with reviewers and form fields, then stores it as JSON
     * in an ApplicationDao summary row and closes the activity.
     */
    private void submitApplication(String id) {
        // 本地数据库插入一条
        String userId = MyApplication.getInstance().getCachedUserId();
        String now = DateUtil.format(new Date()).replace(" ", "T");

        VacationApplication applicationBean = new VacationApplication();
        applicationBean.setApplicationId(id);
        applicationBean.setProposer(userId);
        applicationBean.setProposeDate(now);
        applicationBean.setAuditor("");
        applicationBean.setAuditDate("");
        applicationBean.setAuditResult(0);
        applicationBean.setIsDelete(0);
        // Approvers are stored with auditor type 1 and cc contacts with type 0.
        List<ApplicationReviewer> reviewerList = new ArrayList<>();
        for (Contact contact : approvers) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setUserId(contact.getUser_id());
            reviewer.setAuditorType(1);
            reviewer.setCreateBy(userId);
            reviewerList.add(reviewer);
        }
        for (Contact contact: ccContacts) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setUserId(contact.getUser_id());
            reviewer.setAuditorType(0);
            reviewer.setCreateBy(userId);
            reviewerList.add(reviewer);
        }
        applicationBean.setReviewerList(reviewerList);
        applicationBean.setCommentList(new ArrayList<>());

        applicationBean.setBeginTime(beginTime);
        applicationBean.setEndTime(endTime);
        applicationBean.setTotalHours(totalHours);
        applicationBean.setVacationType(vacationType);
        applicationBean.setReason(reasonView.getText().toString());

        // 插入DAO数据库
        ApplicationDao applicationDao = new ApplicationDao();
        applicationDao.setId(applicationBean.getApplicationId());
        applicationDao.setProposer(applicationBean.getProposer());
        applicationDao.setProposeDate(applicationBean.getProposeDate());
        applicationDao.setState(applicationBean.getAuditResult());
        // The typed reason serves as the summary description in the local record.
        applicationDao.setDescription(applicationBean.getReason());
        applicationDao.setType(1);
        // Marks the record when the current user is one of the approvers or cc contacts, stopping
        // at the first match.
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
