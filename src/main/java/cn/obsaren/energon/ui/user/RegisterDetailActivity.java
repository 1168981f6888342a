/*
 * Shows one registration application passed in the intent under "register" and lets the reviewer
 * agree to it or refuse it. A button tap stores the decision in auditResult (1 agree, 2 refuse),
 * shows a progress dialog and starts task 0. run, the sub-thread callback, sends the audit request
 * with the application id, that decision and remark. handleAction then gets the raw response
 * string, dismisses the dialog and parses it. On success the activity returns RESULT_OK to its
 * caller and closes; on failure it toasts the server message and stays open so the reviewer can
 * try again.
 */
package cn.obsaren.energon.ui.user;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.model.RegisterInfo;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RegisterDetailActivity extends BaseActivity implements View.OnClickListener, NetTask
{
    @ViewInject(R.id.head_right_btn)
    ImageView headRightBtn;
    @ViewInject(R.id.head_left_btn)
    ImageView headLeftBtn;
    @ViewInject(R.id.head_title)
    TextView headTitle;

    @ViewInject(R.id.tv_name)
    TextView tvName;
    @ViewInject(R.id.tv_phone)
    TextView tvPhone;
    @ViewInject(R.id.tv_sex)
    TextView tvSex;
    @ViewInject(R.id.tv_email)
    TextView tvEmail;
    @ViewInject(R.id.tv_job)
    TextView tvJob;
    @ViewInject(R.id.tv_dept)
    TextView tvDept;
    @ViewInject(R.id.tv_super)
    TextView tvSuper;

    @ViewInject(R.id.btn_agree)
    TextView btnAgree;
    @ViewInject(R.id.btn_disagree)
    TextView btnDisagree;

    private RegisterInfo registerInfo;
    private String remark;

    /**
     * Stays 0 until a button is pressed; run and handleAction both read it, so onClick sets it
     * before submitAudit starts the task.
     */
    private int auditResult = 0;


    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_register_detail;
    }

    @Override
    protected void initData()
    {
        // Null when the caller passes no "register" extra; showRegisterInfo then leaves every
        // field with its layout text.
        registerInfo = (RegisterInfo) getIntent().getSerializableExtra("register");
    }

    @Override
    protected void initView()
    {
        headTitle.setText(R.string.register_info);
        headRightBtn.setVisibility(View.GONE);

        headLeftBtn.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        btnDisagree.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit()
    {
        showRegisterInfo();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.head_left_btn:
                terminate(headLeftBtn);
                break;
            case R.id.btn_agree:
                // Both decision buttons share one submit path and differ only in the code stored
                // here: 1 for agree, 2 for refuse.
                auditResult = 1;
                submitAudit();
                break;
            case R.id.btn_disagree:
                auditResult = 2;
                submitAudit();
                break;
            default:
                break;
        }
    }

    /**
     * 子线程耗时操作
     */
    @Override
    public String run(int what)
    {
        String result = null;
        switch (what)
        {
            // Task id 0 matches the id passed by submitAudit; any other id returns null.
            case 0:
                result = UserRequest.getInstance().auditRegisterApplication(registerInfo.getApplicationId(), auditResult, remark);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 任务结果处理
     */
    @Override
    public void handleAction(Message result)
    {
        String strResult = (String) result.obj;
        UiHelper.dismissDialog();
        switch (result.what)
        {
            case 0:
                // The response body is parsed as a generic ApiResponse, and only its success flag
                // and message are used here.
                ApiResponse ar = JsonUtil.parseObject(strResult, ApiResponse.class);
                if (!ar.isSuccess())
                {
                    UiHelper.showToast(this, ar.getMessage());
                } else
                {
                    // Only codes 1 and 2 get a confirmation toast; both paths then set the result
                    // and close.
                    if (auditResult == 1)
                        UiHelper.showToast(this, "已同意");
                    else if (auditResult == 2)
                        UiHelper.showToast(this, "已拒绝");

                    // Set before terminate so the launching screen receives RESULT_OK only when
                    // the server accepted the audit.
                    setResult(Activity.RESULT_OK);
                    terminate(headLeftBtn);
                }
                break;
            default:
                break;
        }
    }

    void showRegisterInfo()
    {
        if (registerInfo != null)
        {
            tvName.setText(registerInfo.getName());
            tvPhone.setText(registerInfo.getMobile());
            // Only the code "2" maps to female; any other value, such as "1", shows male.
            tvSex.setText(registerInfo.getGender().equals("2") ? "女" : "男");
            tvEmail.setText(registerInfo.getEmail());
            tvJob.setText(registerInfo.getJobFunctionName());
            tvDept.setText(registerInfo.getUnitName());
            tvSuper.setText(registerInfo.getSuperiorName());
        }
    }

    void submitAudit()
    {
        // handleAction dismisses this dialog first, whatever the outcome, including a failed
        // response.
        UiHelper.showCancelableDialog(this, null, "提交中……");
        startThread(this, 0, false);
    }
}
