/*
 * Collects feedback text and submits it, or opens a customer-service chat. The send button is
 * enabled only while the text box holds non-blank text. Pressing it stores the text in content and
 * calls startThread, so run submits content with the app version name off the main thread and
 * handleAction reads the reply. The customer-service button opens ChatActivity with a user id read
 * from preferences under "customer_service".
 */
package cn.obsaren.energon.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FeedbackService;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.chat.ChatActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.ThreadCallback;
import com.talvevo.lib.util.AppInfo;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.mylistener.SimpleTextWatcher;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 反馈，意见
 */
public class FeedbackActivity extends SwipBaseActivity implements
		View.OnClickListener, ThreadCallback {
	@ViewInject(R.id.feedback_finish)
	private ImageView feedbackFinish;
	@ViewInject(R.id.feedback_send)
	private Button sendButton;
	@ViewInject(R.id.feedback_content)
	private EditText contentEdit;
	@ViewInject(R.id.btn_feedback)
	private Button customerServiceButton;

	/**
	 * Set on the main thread in onClick before startThread, then read by run on the worker thread.
	 */
	private String content;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		feedbackFinish.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		customerServiceButton.setOnClickListener(this);

		// Makes the edit box a square of screen width minus a 15dp margin on each side, e.g.
		// 1080px wide at density 3 gives a 45px margin and a 990px side.
		int marginPx = DensityUtil2.dip2px(this, 15.0F);
		int size = (int) (DensityUtil2.getScreenWidth(this) - marginPx * 2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,
				size);
		params.leftMargin = marginPx;
		params.topMargin = marginPx;
		contentEdit.setLayoutParams(params);

		contentEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// onClick repeats the blank check, since the button's state before any typing
				// comes from the layout.
				if (StringUtils.isBlank(s.toString())) {
					sendButton.setEnabled(false);
				} else {
					sendButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiHelper.hideKeyboard(contentEdit);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback_send:
			content = contentEdit.getText().toString();
			if (StringUtils.isBlank(content)) {
				UiHelper.showShortToast(mActivity, "请输入您宝贵的建议");
			} else {
				UiHelper.hideKeyboard(contentEdit);
				// Code 0 is the only request; both run and handleAction switch on it.
				startThread(this, 0);
			}
			break;
		case R.id.feedback_finish:
			terminate(view);
			break;
		case R.id.btn_feedback:
			// Defaults to an empty string when no customer-service id is stored, which leads to
			// the retry toast below.
			String userId = (String) PrefsUtil2.getValue(this,
					"customer_service", "");
			if (!StringUtils.isBlank(userId)) {
				Bundle bundle = new Bundle();
				bundle.putInt("chatType", 1);
				bundle.putString("userId", userId);
				bundle.putString("chatChannel", "customer_service_channel");
				UiHelper.startActivityWithBundle(this, ChatActivity.class,
						bundle);
			} else {
				UiHelper.showToast(this, "未连接到客服，请重试");
			}
			break;
		}
	}

	@Override
	public String run(int what) {
		String result = null;
		switch (what) {
		case 0:
			result = FeedbackService.getInstance().submitFeedback(content,
					AppInfo.getVersionName(this));
			break;
		}
		return result;
	}

	@Override
	public void handleAction(Message msg) {
		// When the server accepts the feedback the page shows the thank-you toast and closes;
		// otherwise it shows the server's message and stays open.
		switch (msg.what) {
		case 0:
			ApiResponse response = JsonUtil.fromJson((String) msg.obj, ApiResponse.class);
			// A null response has no server message, so a generic retry toast is shown instead.
			if (response == null || !response.isSuccess()) {
				UiHelper.showToast(this, response == null ? "提交失败，请重试" : response.getMessage());
				break;
			}
			UiHelper.showToast(this, "提交成功，非常感谢您的宝贵建议");
			terminate(null);
			break;
		}
	}

}
