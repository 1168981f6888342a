/*
 * Forced password change screen, opened by LoginActivity when the user must change the password;
 * the old password arrives in the "pwd" extra. The submit listener requires both new-password
 * fields to be nonblank and equal, then starts request 0. Its run sends the old and new passwords
 * through UserRequest.modifyPassword and returns the raw JSON. handleAction receives that JSON as
 * msg.obj, with msg.what matching the request id. On failure it shows the server message; on
 * success it shows a toast and closes the screen.
 */
package cn.obsaren.energon.ui.login;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FirstLoginActivity extends SwipBaseActivity implements NetTask {

	@ViewInject(R.id.new_psw_once)
	private EditText newPswOnce;
	@ViewInject(R.id.new_psw_twice)
	private EditText newPswTwice;
	@ViewInject(R.id.first_login_submit)
	private Button submitButton;

	/**
	 * Current password from the "pwd" extra; run sends it together with the new one.
	 */
	private String pwd;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_first_login;
	}

	@Override
	protected void initView() {
		super.initView();

		pwd = getIntent().getStringExtra("pwd");

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pswOne = newPswOnce.getText().toString();
				String pswTwo = newPswTwice.getText().toString();
				if (StringUtils.isBlank(pswOne)
						|| StringUtils.isBlank(pswTwo)) {
					UiHelper.showShortToastRes(FirstLoginActivity.this,
							R.string.new_psw_not_null);
				} else if (!pswOne.equals(pswTwo)) {
					UiHelper.showShortToastRes(FirstLoginActivity.this,
							R.string.new_psw_not_same);
				} else {
					UiHelper.hideKeyboard(newPswOnce);
					// run reads the new password from newPswOnce again rather than from pswOne, so
					// it sends the field's text as it is when run executes.
					startThread(FirstLoginActivity.this, 0);
				}
			}
		});
	}

	@OnClick( R.id.scroll_view_id )
	public void hideKeyboard(View v) {
		UiHelper.hideKeyboard(newPswOnce);
	}

	@Override
	public String run(int requestId) {
		String json = null;
		switch (requestId) {
		case 0:
			json = UserRequest.getInstance().modifyPassword(pwd,
					newPswOnce.getText().toString());
			break;
		}
		return json;
	}

	@Override
	public void handleAction(Message msg) {
		String jsonStr = (String) msg.obj;
		ApiResponse response = JsonUtil.parseObject(
				jsonStr, ApiResponse.class);
		if (!response.isSuccess()) {
			UiHelper.dismissDialog();
			UiHelper.showToast(this, response.getMessage());
			return;
		}

		switch (msg.what) {
		case 0:
			UiHelper.showShortToastRes(this, R.string.modify_psw_success);
			terminate(null);
			break;
		}
	}
}
