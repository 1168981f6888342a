/*
 * Submits a free-form request whose only content is a reason, sent together with the approver and
 * copy lists inherited from the base fragment. submitForm checks that an approver and a reason are
 * present and then starts task 0. run sends the reason through addOther, and handleAction parses
 * the JSON reply. On success saveApplication stores an OtherApplication wrapped in a local row
 * with type code 7 and closes the host activity with RESULT_OK. onClick handles two view ids,
 * opening either a date picker or a two-item selection dialog.
 */
package cn.obsaren.energon.ui.application;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ApplicationApi;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.OtherApplication;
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

public class CreateOtherFragment extends BaseCreateApplicationFragment
        implements View.OnClickListener, NetTask {

    @ViewInject(R.id.et_reason)private EditText etReason;

    /**
     * Filled from the 'bindId' argument in initData, or null when that key is absent; onClick
     * passes the text before its first space to the picker.
     */
    private String bindId;

    /**
     * The single string parameter is stored under the key 'bindId', which initData reads back.
     */
    public static CreateOtherFragment newInstance(String fillTime) {
        Bundle args = new Bundle();
        args.putString("bindId",fillTime);
        CreateOtherFragment fragment = new CreateOtherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        bindId = getArguments().getString("bindId");
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_other;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

    }

    // view click
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_fillTime:
                // Only the part before the first space is passed, and null when bindId is unset.
                String fTime = bindId != null ? bindId.split(" ")[0] : null;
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
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    protected void onDatePicked(View view, String datetime) {
        super.onDatePicked(view, datetime);
    }

    public void submitForm() {
        // Approvers are checked first, so a form lacking both approvers and a reason shows only
        // the approver toast.
        if(approvers.isEmpty()){
            UiHelper.showShortToast(mActivity,"请添加审批人");
            return;
        }
        // The reason is the only content field, so it is the only other condition.
        if(TextUtils.isEmpty(etReason.getText())){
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
            response = ApplicationApi.getInstance().addOther(proposer_id,reason,approvers,ccContacts,null);

        return response;
    }

    @Override
    public void handleAction(Message msg) {
        // A null reply becomes '{}', which parses, yields IsSuccess false and an empty Message,
        // and so ends in the retry toast.
        String resultStr = msg.obj != null ? (String)msg.obj : "{}";
        try {
            JSONObject json = new JSONObject(resultStr);
            boolean succeeded = json.optBoolean("IsSuccess");
            int resultCode =  json.optInt("ResultCode");
            String message = json.optString("Message");

            // Success needs both the flag and ResultCode 0; IsSuccess true with ResultCode 1 still
            // counts as failure.
            if (!succeeded || resultCode != 0) {
                UiHelper.showShortToast(mActivity,message.isEmpty()? "请重试!":message);
            } else {
                JSONObject data = json.optJSONObject("Data");
                // A successful reply without a Data object shows a failure toast and saves
                // nothing.
                if (data == null){
                    UiHelper.showShortToast(mActivity,"创建失败");
                }else{
                    String applicationId = data.optString("ApplicationID");
                    saveApplication(applicationId);
                }
            }
        } catch (JSONException e) {
            // Reached when the reply is not JSON object text; the screen stays open for another
            // attempt.
            e.printStackTrace();
            UiHelper.showShortToast(mActivity,"数据异常");
        }
    }

    /**
     * Mirrors the sent request locally with empty audit fields, result 0, approvers as type 1
     * followed by copy contacts as type 0, and the current time with each space replaced by 'T' as
     * the propose date.
     */
    private void saveApplication(String applicationId){
        String proposer_id = MyApplication.getInstance().getCachedUserId();
        String proposeDate = DateUtil.format(new Date()).replace(" ","T");

        OtherApplication application = new OtherApplication();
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

        // The reason is the only type-specific field, and it also becomes the row description
        // below.
        application.setReason(etReason.getText().toString());

        ApplicationDao applicationDao = new ApplicationDao();
        applicationDao.setId(application.getApplicationId());
        applicationDao.setProposer(application.getProposer());
        applicationDao.setProposeDate(application.getProposeDate());
        applicationDao.setState(application.getAuditResult());
        applicationDao.setDescription(application.getReason());
        applicationDao.setType(7);

        // The submitToMe and copyToMe flags mark whether the current user is among the approvers
        // or the copy contacts; each loop stops at its first match.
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

        // Saving comes before finish, so the row already exists when the activity returns
        // RESULT_OK.
        EnergonDao.getInstance().save(applicationDao);

        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }
}
