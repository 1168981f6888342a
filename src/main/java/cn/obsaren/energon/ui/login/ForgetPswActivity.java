/*
 * Password reset by SMS code for a company code plus account. The Mobile extra is shown directly
 * when it is not an email; otherwise request 0 looks up the registered phone for the company code
 * and email. Either way phoneText ends up as "code/number", and only then is the get-code button
 * enabled. Requests 1 (send code) and 2 (reset password) take the number from the part after the
 * slash. A successful send starts a 60-second countdown on countdownHandler that keeps the button
 * disabled.
 */
package cn.obsaren.energon.ui.login;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.util.ValidateUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPswActivity extends SwipBaseActivity implements NetTask {
	@ViewInject(R.id.head_left_btn)
	private ImageView leftButton;
	@ViewInject(R.id.head_title)
	private TextView titleView;
	@ViewInject(R.id.head_right_btn)
	private ImageView rightButton;

	// 已注册手机号
	@ViewInject(R.id.phone_et)
	private TextView phoneText;

	// 验证码输入框
	@ViewInject(R.id.validation_et)
	private EditText validationEdit;
	@ViewInject(R.id.get_validation_btn)
	private Button validationButton;

	@ViewInject(R.id.new_psw_once)
	private EditText newPswOnce;
	@ViewInject(R.id.new_psw_twice)
	private EditText newPswTwice;

	/**
	 * Both are set by submmit just before request 2 starts and are read by run.
	 */
	private String validationCode;
	private String newPassword;

	/**
	 * Code, Email and Mobile come from the intent in initData; LoginActivity fills Email and
	 * Mobile with the same user input.
	 */
	private String email;
	/**
	 * Set from the lookup response in handleAction case 0, and overwritten with mobile whenever
	 * request 1 runs.
	 */
	private String phone;
	private UserRequest repository;
	private String code;
	private String mobile;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_forget_psw;
	}

	@Override
	protected void initData() {
		super.initData();
		code = getIntent().getStringExtra("Code");
		email = getIntent().getStringExtra("Email");
		mobile = getIntent().getStringExtra("Mobile");
	}

	@Override
	protected void initView() {
		super.initView();
		titleView.setText("忘记密码");
		rightButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				terminate(v);
			}
		});
		// Kept disabled until phoneText holds "code/number", because run splits that text for
		// requests 1 and 2.
		validationButton.setEnabled(false);
	}

	@Override
	protected void afterViewInit() {
		super.afterViewInit();

		if (!ValidateUtil.isEmail(mobile)) {
			phoneText.setText(String.format("%s/%s", code, mobile));
			validationButton.setEnabled(true);
		} else {
			startThread(this, 0);
		}
	}

	@OnClick(R.id.forget_root_view)
	public void hidekeyboard(View v) {
		UiHelper.hideKeyboard(validationEdit);
	}

	@OnClick(R.id.get_validation_btn)
	public void fetchValidation(View v) {
		startThread(this, 1);
	}

	@OnClick(R.id.forget_submit_bt)
	public void submmit(View v) {

		// validate
		validationCode = validationEdit.getText().toString();
		// Blank and wrong-length codes share one message; the code must be exactly four characters
		// after trimming, so " 1234 " passes and "123" does not.
		if (StringUtils.isBlank(validationCode)) {
			UiHelper.showShortToastRes(ForgetPswActivity.this,
					R.string.validation_code_cannot_be_null);
			return;
		} else if (validationCode.trim().length() != 4) {
			UiHelper.showShortToastRes(ForgetPswActivity.this,
					R.string.validation_code_cannot_be_null);
			return;
		}
		String psw1 = newPswOnce.getText().toString();
		String psw2 = newPswTwice.getText().toString();
		if (StringUtils.isBlank(psw1) || StringUtils.isBlank(psw2)) {
			UiHelper.showShortToastRes(ForgetPswActivity.this,
					R.string.new_psw_not_null);
			return;
		} else if (!psw1.equals(psw2)) {
			UiHelper.showShortToastRes(ForgetPswActivity.this,
					R.string.new_psw_not_same);
			return;
		}
		newPassword = psw1;
		startThread(this, 2);
	}

	@Override
	public String run(int requestId) {
		String jsonStr = null;
		if (repository == null) {
			repository = UserRequest.getInstance();
		}
		// Request 0 skips the split because phoneText is not filled yet. For requests 1 and 2 the
		// text must contain a slash: for "C01/123456", index 1 trimmed gives "123456".
		String phoneNumber = requestId == 0 ? null : phoneText.getText().toString().split("/")[1].trim();
		switch (requestId) {
		case 0: // get phone
			jsonStr = repository.getRegisterPhone(code, email);
			break;
		case 1: // fetch validation code
			phone = mobile;
			jsonStr = repository.getAuthCode(code,phoneNumber);
			break;
		case 2:
			jsonStr = repository.resetPassword(code,phoneNumber,
					validationCode, newPassword);
			break;
		}
		return jsonStr;
	}

	@Override
	public void handleAction(Message msg) {
		// The dialog is dismissed for every response, before the success check.
		UiHelper.dismissDialog();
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
			try {
				JSONObject root = new JSONObject(jsonStr);
				// A missing Data or Phone key throws, which leaves the button disabled with only a
				// stack trace printed.
				phone = root.getJSONObject("Data").getString("Phone");
				phoneText.setText(String.format("%s/%s", code, phone));
				validationButton.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			UiHelper.showShortToastRes(this, R.string.validation_send_success);
			validationButton.setEnabled(false);
			// The first countdown message is sent without delay, so the label changes to "(59s)"
			// right away.
			countdownHandler.sendEmptyMessage(MSG_COUNT_DOWN);
			break;
		case 2:
			try {
				JSONObject obj = new JSONObject(jsonStr);
				JSONObject json = obj.getJSONObject("Data");

				// The success toast is shown only when Data.Email is present; any parse error
				// shows the failure toast instead, and both paths close the screen.
				String emailStr = json.getString("Email");
				String login = emailStr.toLowerCase();
				UiHelper.showShortToastRes(this, R.string.reset_psw_success);
			} catch (Exception e) {
				e.printStackTrace();
				UiHelper.showShortToast(this, "重置失败");
			}
			terminate(null);
			break;
		}
	}

	/**
	 * Each MSG_COUNT_DOWN decrements countdown, shows it, then reposts itself one second later.
	 * Starting from 60, the label runs from 59 down to 0. The tick that reaches -1 resets
	 * countdown to 60, re-enables the button, restores its label and stops reposting, about 60
	 * seconds after the send.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COUNT_DOWN:
				countdown--;
				validationButton.setText("(" + countdown + "s)");
				if (countdown < 00) {
					countdown = 60;
					validationButton.setEnabled(true);
					validationButton.setText("获取验证码");
					countdownHandler.removeMessages(MSG_COUNT_DOWN);
					return;
				}
				countdownHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN,
						1000L);
				break;
			}
		};
	};

	private static final int MSG_COUNT_DOWN = 0;
	private int countdown = 60;
}
