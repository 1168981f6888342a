/*
 * Collects a loan request made of an amount, a loan date, a repay date, a reason and an optional
 * related project and product, and submits it with the inherited approver and copy lists. Dates
 * come from the shared date picker. Project and product come from two screens started with request
 * codes 0 and 1 and are read back in onActivityResult. onDatePicked marks the repay field with an
 * error whenever both dates are set and their difference is not positive, and submitForm refuses
 * to send while that error stands. After task 0 posts the form, handleAction parses the reply and
 * saveApplication stores a local copy and finishes the activity with RESULT_OK.
 */
package cn.obsaren.energon.ui.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ApplicationApi;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.Solution;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.LoanApplication;
import cn.obsaren.energon.ui.chat.GroupsActivity;
import cn.obsaren.energon.ui.crm.OpportinutySolutionActivity;
import cn.obsaren.energon.widget.DecimalInputFilter;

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

public class CreateLoanFragment extends BaseCreateApplicationFragment
        implements View.OnClickListener, NetTask {

    /**
     * Though declared as a TextView, it takes typed input; initView limits it with
     * DecimalInputFilter and submitForm parses its text as a float.
     */
    @ViewInject(R.id.et_loanMoney)private TextView etLoanMoney;
    @ViewInject(R.id.tv_loanDate)private TextView tvLoanDate;
    @ViewInject(R.id.tv_repayDate)private TextView tvRepayDate;
    @ViewInject(R.id.et_reason)private EditText etReason;
    @ViewInject(R.id.tv_relativeProject)private TextView tvRelativeProject;
    @ViewInject(R.id.tv_relativeProduct)private TextView tvRelativeProduct;

    /**
     * Assigned only in submitForm just before startThread, so run sends the value that passed the
     * check there.
     */
    private float loanMoney;
    /**
     * Each holds the picked text plus ':00', or null until picked; the labels show the picked text
     * without the suffix.
     */
    private String loanDate,repayDate;
    /**
     * Null until chosen, in which case run sends null while saveApplication stores an empty
     * string.
     */
    private String projectId,productId;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_loan2;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        tvLoanDate.setOnClickListener(this);
        tvRepayDate.setOnClickListener(this);
        tvRelativeProject.setOnClickListener(this);
        tvRelativeProduct.setOnClickListener(this);
        etLoanMoney.setFilters(new InputFilter[]{new DecimalInputFilter()});
    }

    // view click
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_loanDate:
            // Both date labels share one picker; onDatePicked tells them apart by the view handed
            // back.
            case R.id.tv_repayDate:
                showDatePicker(v);
                break;

            case R.id.tv_relativeProject:
                Intent intent1 = new Intent(mActivity, GroupsActivity.class);
                intent1.putExtra("jumpFrom",2);
                // The reply comes back under request code 0 and carries groupId and groupName.
                startActivityForResult(intent1,0);
                break;

            case R.id.tv_relativeProduct:
                Intent intent2 = new Intent(mActivity, OpportinutySolutionActivity.class);
                intent2.putExtra("title","产品与服务");
                // The current product id, null before any choice, is passed as 'index'; the reply
                // comes back under request code 1 with a serialized Solution.
                intent2.putExtra("index",productId);
                startActivityForResult(intent2,1);
                break;
        }
    }

    @Override
    protected void onDatePicked(View view, String datetime) {
        super.onDatePicked(view, datetime);

        // Comparing by identity works because initView registered these exact label instances as
        // click targets.
        if(view == tvLoanDate){
            tvLoanDate.setText(datetime);
            loanDate = datetime + ":00";
        }else if(view == tvRepayDate){
            tvRepayDate.setText(datetime);
            repayDate = datetime + ":00";
        }

        // The check reruns after every pick, so correcting either date clears the error once the
        // difference turns positive; whichever date changed, the error is shown on the repay
        // label.
        if(loanDate != null && repayDate != null){
            float diffTime = getTimeDifference(loanDate,repayDate);
            // For example, identical loan and repay times give a difference of 0 and set the
            // error.
            tvRepayDate.setError(diffTime <= 0 ? "错误" : null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns here, leaving any earlier project or product in place.
        if(resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode){
            case 0:
                //选择相关项目
                String projectId = data.getStringExtra("groupId");
                // The local projectId shadows the field, and the assignment below copies it into
                // the field.
                String projectName = data.getStringExtra("groupName");
                tvRelativeProject.setText(projectName);
                this.projectId = projectId;
                break;
            case 1:
                //选择相关产品
                Solution solution = (Solution)data.getSerializableExtra("solution");
                tvRelativeProduct.setText(solution.getName());
                // The numeric solution id is kept as a string, and it is passed back as 'index'
                // the next time the product screen opens.
                productId = String.valueOf(solution.getId());
                break;
        }
    }

    public void submitForm() {
        if(approvers.isEmpty()){
            UiHelper.showShortToast(mActivity,"请添加审批人");
            return;
        }

        // An empty field resets loanMoney to 0, so a submit with no amount fails the check below.
        if(!TextUtils.isEmpty(etLoanMoney.getText()))
            loanMoney = Float.valueOf(etLoanMoney.getText().toString());
        else
            loanMoney = 0;
        // Date order is not tested here; the error flag checked next covers it.
        if(loanMoney <= 0 || loanDate == null
                || repayDate == null
                || TextUtils.isEmpty(etReason.getText())){
            UiHelper.showShortToast(mActivity,"请补全审批信息");
            return;
        }

        // The error text comes from onDatePicked, so a repay date that is not after the loan date
        // stops submission here.
        if(tvRepayDate.getError() != null){
            UiHelper.showShortToast(mActivity,"请改正错误信息");
            return;
        }

        startThread(this, 0);
    }

    @Override
    public String run(int taskId) {
        String proposer_id = MyApplication.getInstance().getCachedUserId();
        String project = projectId;
        String product = productId;
        String reason = etReason.getText().toString();
        String response = null;

        // Any other task id returns null without a network call.
        if(taskId == 0)
            response = ApplicationApi.getInstance().addLoan(proposer_id,
                    loanMoney, loanDate, repayDate,
                    reason, approvers, ccContacts, project, product, null);

        return response;
    }

    @Override
    public void handleAction(Message msg) {
        // A null reply becomes '{}', which parses, yields IsSuccess false and an empty Message,
        // and so shows the retry toast.
        String resultStr = msg.obj != null ? (String)msg.obj : "{}";
        try {
            JSONObject json = new JSONObject(resultStr);
            boolean succeeded = json.optBoolean("IsSuccess");
            int resultCode =  json.optInt("ResultCode");
            String message = json.optString("Message");

            // Both the flag and ResultCode 0 are needed; IsSuccess true with ResultCode 2, for
            // example, is still treated as failure.
            if (!succeeded || resultCode != 0) {
                UiHelper.showShortToast(mActivity,message.isEmpty()? "请重试!":message);
            } else {
                JSONObject data = json.optJSONObject("Data");
                // When Data is missing, no toast is shown and the screen stays open.
                if(data != null){
                    String appId = data.optString("ApplicationID");
                    saveApplication(appId);
                }
            }
        } catch (JSONException e) {
            // Reached when the reply is not JSON object text; the form stays filled for another
            // attempt.
            e.printStackTrace();
            UiHelper.showShortToast(mActivity,"数据异常");
        }
    }

    /**
     * Builds a LoanApplication mirroring the sent fields, with empty audit fields, result 0 and
     * approvers as type 1 followed by copy contacts as type 0, then wraps its JSON in a local row
     * with type code 4.
     */
    private void saveApplication(String applicationId){
        String proposer_id = MyApplication.getInstance().getCachedUserId();
        String proposeDate = DateUtil.format(new Date()).replace(" ","T");

        LoanApplication loanApplication = new LoanApplication();
        loanApplication.setApplicationId(applicationId);
        loanApplication.setProposer(proposer_id);
        loanApplication.setProposeDate(proposeDate);
        loanApplication.setAuditor("");
        loanApplication.setAuditDate("");
        loanApplication.setAuditResult(0);
        loanApplication.setIsDelete(0);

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
        loanApplication.setReviewerList(reviewerList);
        loanApplication.setCommentList(new ArrayList<>());

        // The stored dates keep the ':00' suffix, matching what run sent.
        loanApplication.setLoanDay(loanDate);
        loanApplication.setRepayDay(repayDate);
        // The amount is parsed again from the field text here instead of being taken from
        // loanMoney.
        loanApplication.setMoney(Float.valueOf(etLoanMoney.getText().toString()));
        loanApplication.setReason(etReason.getText().toString());

        // A null id becomes an empty string, so the serialized body always carries these keys as
        // text.
        loanApplication.setProject(projectId == null ? "" : projectId);
        loanApplication.setProduct(productId == null ? "" : productId);

        ApplicationDao applicationDao = new ApplicationDao();
        applicationDao.setId(loanApplication.getApplicationId());
        applicationDao.setProposer(loanApplication.getProposer());
        applicationDao.setProposeDate(loanApplication.getProposeDate());
        applicationDao.setState(loanApplication.getAuditResult());
        applicationDao.setDescription(loanApplication.getReason());
        applicationDao.setType(4);

        // The submitToMe and copyToMe flags mark whether the current user is among the approvers
        // or the copy contacts; each loop stops at the first match.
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
        applicationDao.setBodyJson(JsonUtil.toJson(loanApplication));
        applicationDao.setLastUpdateTime("");

        // The row is saved before finish, so it is stored by the time RESULT_OK is delivered.
        EnergonDao.getInstance().save(applicationDao);

        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

}
