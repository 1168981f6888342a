/*
 * Changes the signed-in user's password. onClick checks that all three fields are filled and that
 * the new and confirm entries match, copies the old and new passwords into fields, and starts
 * NetTask job 0. run sends modifyPassword with them. On success, handleAction saves the account
 * record with the new password and closes the screen; on failure it shows the server message.
 */
package cn.obsaren.energon.ui.user;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ModifyPswActivity extends SwipBaseActivity implements View.OnClickListener,NetTask {

	@ViewInject(R.id.modify_psw_finish)
	private ImageView MPFinish;   //activity结束键
	@ViewInject(R.id.modify_psw_save)
	private Button MPSave;     //保存按钮
	@ViewInject(R.id.old_psw)
	private EditText oldPsw;   //旧密码输入框
	@ViewInject(R.id.new_psw)
	private EditText newPsw;   //新密码输入框
	@ViewInject(R.id.confirm_psw)
	private EditText confirmPsw;   //确认新密码输入框
	@ViewInject(R.id.tv_company)
	private TextView tvCompany;   //公司名称
	@ViewInject(R.id.tv_account)
	private TextView tvAccount;   //当前账号
	/**
	 * Copied from the inputs on the UI thread just before the job starts, and read by run.
	 */
	private String oldPassword;
	private String newPassword;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_psw;
	}

	/****
				Explain: 界面初始化		
	****/
	@Override
	protected void initView() {
		MPFinish.setOnClickListener(this);
		MPSave.setOnClickListener(this);
		// Company name and account come from stored preferences, defaulting to empty strings.
		tvCompany.setText(String.format("公司名称：%s", PrefsUtil2.getValue(this,"companyName","")));
		tvAccount.setText(String.format("邮箱/手机：%s", PrefsUtil2.getValue(this,"email","")));
	}

	/****
				Explain: 点击事件	
	****/
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.modify_psw_save:
				String oldPswStr = oldPsw.getText().toString();
				String newPswStr = newPsw.getText().toString();
				String confirmPswStr = confirmPsw.getText().toString();
				// The blank check comes first, so the mismatch message appears only when all three
				// fields are filled.
				if(StringUtils.isBlank(oldPswStr) || StringUtils.isBlank(newPswStr) || StringUtils.isBlank(confirmPswStr)){
					UiHelper.showToastRes(ModifyPswActivity.this,R.string.modify_after_fill);
				}else if(!newPswStr.equals(confirmPswStr)){
					UiHelper.showToastRes(ModifyPswActivity.this,R.string.two_psw_different);
				}else{
					oldPassword = oldPswStr;
					newPassword = newPswStr;
					UiHelper.hideKeyboard(confirmPsw);
					startThread(this,0);
				}
				break;
			case R.id.modify_psw_finish:
				terminate(v);
				break;
		}
	}

	/****
				Explain: 子线程   修改密码
	****/
	@Override
	public String run(int what) {
		// Job 0 is the only one; any other code returns null.
		String jsonStr = null;
		switch (what) {
		case 0:       //修改密码
			jsonStr = UserRequest.getInstance().modifyPassword(oldPassword, newPassword);
			break;
		}
		return jsonStr;
	}

	/****
				Explain: 操作主线程元素
	****/
	@Override
	public void handleAction(Message msg) {
		ApiResponse apiResponse = null;
		switch (msg.what) {
		case 0:
			String jsonStr = (String) msg.obj;
			apiResponse = JsonUtil.fromJson(jsonStr,ApiResponse.class);
			if (apiResponse.isSuccess()) {
				// 此处已经修改成功
                String companyCode = (String) PrefsUtil2.getValue(ModifyPswActivity.this,"companyCode","");
                String account = (String) PrefsUtil2.getValue(ModifyPswActivity.this,"email","");
                // The saved record takes the company code and account from preferences and the new
                // password from the input field, which still holds what was sent. The screen
                // closes only on success.
                MyApplication.getInstance().saveAccountRecord(true,companyCode,
						account,newPsw.getText().toString(),MyApplication.getInstance().getUserInfo(),MyApplication.getInstance().getCompanyId(),(String)PrefsUtil2.getValue(this,"companyName",""));

				UiHelper.showToastRes(ModifyPswActivity.this,R.string.modify_user_psw_success);
				finish();
			} else {
				UiHelper.dismissDialog();
				UiHelper.showToast(ModifyPswActivity.this,apiResponse.getMessage());
			}
			break;
		}
	}
}
