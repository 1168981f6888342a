/*
 * Edits one text value for a calling screen and returns it. The title, starting value, maximum
 * length and input-kind flags (numeric, phone, email, decimal) come from intent extras. initView
 * applies the length filter and picks the keyboard type from those settings, and for decimal input
 * a watcher trims the text as it is typed. Save checks the text again and, if it passes, returns
 * it under "value" with RESULT_OK.
 */
package cn.obsaren.energon.ui.crm;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.util.ValidationUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class EditContentActivity extends SwipBaseActivity implements View.OnClickListener {

	@ViewInject(R.id.edit_content_finish)
	private ImageView finishButton;
	@ViewInject(R.id.head_title)
	private TextView titleView;
	@ViewInject(R.id.edit_content_save)
	private Button saveButton;
	@ViewInject(R.id.edit_content)
	private EditText contentEdit;

	private String title;
	private String value;
	/**
	 * Zero, the default when "maxLen" is missing, means no length filter is applied.
	 */
	private int maxLength;
	/**
	 * initView checks the flags in the order numeric, phone, email, decimal, while Save checks
	 * email, then phone, then numeric, so with several flags set each place uses its own first
	 * match.
	 */
	private boolean numeric;
	private boolean phone;
	private boolean email;
	private boolean decimal;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit_content;
	}

	@Override
	protected void initData() {
		super.initData();
		title = getIntent().getStringExtra("title");
		value = getIntent().getStringExtra("value");
		maxLength = getIntent().getIntExtra("maxLen", 0);
		numeric = getIntent().getBooleanExtra("isNumeric", false);
		decimal = getIntent().getBooleanExtra("isDecimal", false);
		phone = getIntent().getBooleanExtra("isPhone", false);
		email = getIntent().getBooleanExtra("isEmail", false);
		// A decimal field holding zero starts empty instead of showing "0.0".
		if (decimal&&value.equals("0.0")) {
			value = null;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		titleView.setText(title);
		contentEdit.setText(value);
		if (maxLength != 0) {
			InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
			contentEdit.setFilters(filters);
		}
		finishButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		if (numeric) {
			contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			contentEdit.addTextChangedListener(new PreviousTextWatcher(contentEdit));
		} else if (phone) {
			contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (email) {
			contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (decimal) {
				contentEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
				// setRawInputType replaces the content type set on the line above without changing
				// other state, so this call decides the final type.
				contentEdit.setRawInputType(Configuration.KEYBOARD_12KEY);
			contentEdit.addTextChangedListener(new DecimalInputWatcher(contentEdit));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_content_finish:
			terminate(v);
			break;
		case R.id.edit_content_save:
			String value = contentEdit.getText().toString();
			// Blank text is rejected for every input kind.
			if (StringUtils.isBlank(value)) {
				UiHelper.showShortToast(mActivity, "内容不能为空");
				return;
			}
			if (email) {
				if (!ValidationUtils.isEmail(value)) {
					UiHelper.showShortToast(mActivity, "请输入正确的邮箱");
					return;
				}
			}else if (phone) {
				if (!ValidationUtils.isPhone(value)) {
					UiHelper.showShortToast(mActivity, "请输入正确的手机号码");
					return;
				}
			}else if (numeric) {
				if (!ValidationUtils.isNumeric(value)) {
					UiHelper.showShortToast(mActivity, "请输入正确数字");
					return;
				}else if (value.length()>11) {
					UiHelper.showShortToast(mActivity, "请输入合理的数字");
					return;
				}
			} 
			Intent intent = new Intent();
			intent.putExtra("value", value);
			// The caller reads the edited text from the "value" extra.
			setResult(RESULT_OK, intent);
			terminate(v);
			break;
		}
	}

	private class PreviousTextWatcher implements TextWatcher {

		private EditText editText;

		public PreviousTextWatcher(EditText et) {
			editText = et;
		}

		private String previousText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousText = String.valueOf(s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Keeps decimal input to at most decimalLimit digits after the point and a single point, by
	 * deleting the last character whenever a change breaks either rule.
	 */
	private class DecimalInputWatcher implements TextWatcher {
		private EditText editText;
		private int decimalLimit = 1;

		public DecimalInputWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String temp = null;
			if (s == null) {
				temp = null;
			} else {
				temp = s.toString();
			}

			if (s == null || s.length() == 0)
				return;
			int len = temp.length();// 输入后内容的长度
			int selStart = temp.indexOf(".");
			if (selStart >= 0) {
				// Counts the digits after the first point: for "12.34", len 5 and a point at index
				// 2 give 5 - 2 - 1 = 2, which is above the limit of 1, so the trailing 4 is
				// deleted.
				int rightEnd = len - selStart - 1;
				if (rightEnd > decimalLimit) {
					s.delete(len - 1, len);
					return;
				}
				// 保证只有一个"."
				if (temp.endsWith(".") && temp.substring(0, len - 1).contains(".")) {
					// For "1..", the text before the last character is "1.", which already has a
					// point, so the second point is deleted.
					s.delete(len - 1, len);
				}

			}

		}

	}
}
