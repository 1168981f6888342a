/*
 * Builds and submits a fill-clock request made of a time, a shift choice (0 or 1) and a reason,
 * sent with the approver and copy lists inherited from the base fragment. newInstance packs the
 * starting time and shift into the arguments, initData unpacks them and initView shows them. The
 * user then changes the time through the date picker and the shift through a selection dialog.
 * submitForm checks the inputs and starts task 0, whose run calls the server API. handleAction
 * parses the JSON reply and, on success, saveApplication stores a local copy of the new
 * application and closes the host activity with RESULT_OK.
 */
package cn.obsaren.energon.ui.application;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ApplicationApi;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.FillClockApplication;
import cn.obsaren.energon.view.SelectionDialog;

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

public class CreateFillClockFragment extends BaseCreateApplicationFragment
        implements View.OnClickListener, NetTask {

    @ViewInject(R.id.tv_fillTime)private TextView tvFillTime;
    @ViewInject(R.id.tv_fillType)private TextView tvFillType;
    @ViewInject(R.id.et_reason)private EditText etReason;

    /**
     * Null until an argument or a picker choice sets it, and submitForm refuses to send while it
     * is null; after a picker choice it holds the picked text with ':00' appended.
     */
    private String fillTime;
    /**
     * The same index serves as the selection dialog position, the value sent to the server and the
     * stored attendance type.
     */
    private int fillType;//0上班1下班

    /**
     * Values go into the argument bundle rather than fields, so initData can read them back
     * whenever the fragment is created from these arguments.
     */
    public static CreateFillClockFragment newInstance(String fillTime,int fillType) {
        Bundle args = new Bundle();
        args.putString("fillTime",fillTime);
        args.putInt("fillType",fillType);
        CreateFillClockFragment fragment = new CreateFillClockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        fillTime = getArguments().getString("fillTime");
        // getInt falls back to 0 when the key is missing, so the shift defaults to the first
        // label.
        fillType = getArguments().getInt("fillType");
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_fillclock2;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        tvFillTime.setOnClickListener(this);
        tvFillType.setOnClickListener(this);
        // Only a non-null time replaces the layout text, while the shift label is always set
        // because fillType always holds some int.
        if(fillTime != null)
            tvFillTime.setText(fillTime);
        tvFillType.setText(fillType == 0 ? "上班" : "下班");
    }

    // view click
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_fillTime:
                // The picker gets only the text before the first space, so a stored value 'D T:00'
                // opens it at 'D'; null is passed when no time is set yet.
                String fTime = fillTime != null ? fillTime.split(" ")[0] : null;
                showDatePicker(v, fTime);
                break;

            case R.id.tv_fillType:
                final SelectionDialog dialog = new SelectionDialog(mActivity);
                dialog.setTitleText("补卡班次");
                dialog.addItems("上班","下班");
                dialog.setListener(new SelectionDialog.OnItemChosenListener() {
                    @Override
                    public void onItemChosen(View view, int position) {
                        dialog.dismiss();
                        // Position 0 maps to the first label and any other position to the second,
                        // matching the two items added above.
                        tvFillType.setText(position == 0 ? "上班" : "下班");
                        // 存储补卡班次
                        fillType = position;
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    protected void onDatePicked(View view, String datetime) {
        super.onDatePicked(view, datetime);

        // The label and the field both get the combined text, so what the user sees is exactly
        // what run sends and saveApplication stores.
        fillTime = datetime + ":00";
        tvFillTime.setText(fillTime);
    }

    public void submitForm() {
        // Approvers are checked first, so a form missing both approvers and a reason shows only
        // the approver toast.
        if(approvers.isEmpty()){
            UiHelper.showShortToast(mActivity,"请添加审批人");
            return;
        }
        if(fillTime == null || TextUtils.isEmpty(etReason.getText())){
            UiHelper.showShortToast(mActivity,"请补全审批信息");
            return;
        }

        startThread(this, 0);
    }

    @Override
    public String run(int taskId) {
        String proposer_id = MyApplication.getInstance().getCachedUserId();
        String reason = etReason.getText().toString();
        String response = null;

        // Any other task id returns null without contacting the server.
        if(taskId == 0)
            response = ApplicationApi.getInstance().addReplace(proposer_id,fillTime,fillType,reason,approvers,ccContacts,null);

        return response;
    }

    @Override
    public void handleAction(Message msg) {
        // A null reply becomes '{}', which parses fine, yields IsSuccess false and an empty
        // Message, and so ends in the retry toast.
        String resultStr = msg.obj != null ? (String)msg.obj : "{}";
        try {
            JSONObject json = new JSONObject(resultStr);
            boolean succeeded = json.optBoolean("IsSuccess");
            int resultCode =  json.optInt("ResultCode");
            String message = json.optString("Message");

            // Success needs both the flag and ResultCode 0; for example, IsSuccess true with
            // ResultCode 1 still counts as failure and keeps the screen open.
            if (!succeeded || resultCode != 0) {
                UiHelper.showShortToast(mActivity,message.isEmpty()? "请重试!":message);
            } else {
                JSONObject data = json.optJSONObject("Data");
                if (data == null){
                    UiHelper.showShortToast(mActivity,"创建失败");
                }else{
                    String applicationId = data.optString("ApplicationID");
                    saveApplication(applicationId);
                }
            }
        } catch (JSONException e) {
            // Reached when the reply text is not a JSON object; the screen stays open so the user
            // can submit again.
            e.printStackTrace();
            UiHelper.showShortToast(mActivity,"数据异常");
        }
    }

    /**
     * Mirrors the submitted request into a local row: audit fields start empty with result 0, the
     * reviewer list holds approvers as type 1 followed by copy contacts as type 0, and the
     * serialized body is wrapped in an ApplicationDao with type code 6.
     */
    private void saveApplication(String applicationId){
        String proposer_id = MyApplication.getInstance().getCachedUserId();
        // Each space in the formatted current time is replaced by 'T'.
        String proposeDate = DateUtil.format(new Date()).replace(" ","T");

        FillClockApplication application = new FillClockApplication();
        application.setApplicationId(applicationId);
        application.setProposer(proposer_id);
        application.setProposeDate(proposeDate);
        application.setAuditor("");
        application.setAuditDate("");
        application.setAuditResult(0);
        application.setIsDelete(0);

        List<ApplicationReviewer> reviewerList = new ArrayList<>();
        for (Contact mContact : approvers) {
            ApplicationReviewer arp = new ApplicationReviewer();
            arp.setUserId(mContact.getUser_id());
            arp.setAuditorType(1); // 1:审批人 0:抄送人
            arp.setCreateBy(proposer_id);
            reviewerList.add(arp);
        }
        for (Contact mContact : ccContacts) {
            ApplicationReviewer arp = new ApplicationReviewer();
            arp.setUserId(mContact.getUser_id());
            arp.setAuditorType(0);
            arp.setCreateBy(proposer_id);
            reviewerList.add(arp);
        }
        application.setReviewerList(reviewerList);
        application.setCommentList(new ArrayList<>());

        application.setAttendanceTime(fillTime);
        application.setAttendanceType(fillType);
        application.setReason(etReason.getText().toString());

        ApplicationDao applicationDao = new ApplicationDao();
        applicationDao.setId(application.getApplicationId());
        applicationDao.setProposer(application.getProposer());
        applicationDao.setProposeDate(application.getProposeDate());
        // The state comes from the audit result of 0 set above.
        applicationDao.setState(application.getAuditResult());
        applicationDao.setDescription(application.getReason());
        applicationDao.setType(6);

        // The submitToMe and copyToMe flags are set when the current user appears in the matching
        // list; each loop stops at the first match, so duplicate contacts change nothing.
        for (Contact mContact : approvers) {
            if(mContact.getUser_id().equals(proposer_id)){
                applicationDao.setSubmitToMe(true);
                break;
            }
        }

        for(Contact mContact : ccContacts){
            if(mContact.getUser_id().equals(proposer_id)){
                applicationDao.setCopyToMe(true);
                break;
            }
        }
        applicationDao.setMySubmitting(true);

        applicationDao.setDelete(false);
        applicationDao.setBodyJson(JsonUtil.toJson(application));
        applicationDao.setLastUpdateTime("");

        // The row is saved before finish, so it is already stored when the activity returns
        // RESULT_OK.
        EnergonDao.getInstance().save(applicationDao);

        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }
}
