package cn.obsaren.energon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsaren.energon.R;

/**
 * 编辑框对话框，仅支持简单的输入文字。
 */
public class EditDialog extends Dialog {

    private String title, content;
    private View.OnClickListener cancelListener, confirmListener;
    private TextView titleView;
    private EditText editText;
    /**
     * Defaults to plain text. It is kept in a field so that a type set before onCreate can still
     * be applied when the EditText is created.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;

    /**
     * 设置输入类型。
     * @param type 输入类型。
     */
    public void setInputType(int type) {
        this.inputType = type;
        if (editText != null) {
            editText.setInputType(type);
            // The length cap applies only when the type equals TYPE_CLASS_NUMBER exactly. A
            // combined value such as a number type with extra flags falls into the else branch and
            // gets no cap.
            if (type == InputType.TYPE_CLASS_NUMBER) {
                editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
            } else {
                // An empty filter array removes any LengthFilter set earlier, so switching from
                // number back to text lifts the seven-character cap.
                editText.setFilters(new InputFilter[] {});
            }
        }
    }

    /**
     * 获取用户的输入。
     * @return 用户输入的文字。
     */
    public String getInputText() {
        // This needs onCreate to have run, because editText is null until then. Leading and
        // trailing whitespace is trimmed before the number check.
        String text = editText.getText().toString().trim();
        // In number mode, an empty or all-space entry becomes "0", so a caller that parses the
        // result as a number gets a value instead of an empty string. For example, "   " trims to
        // "" and returns "0".
        if (inputType == InputType.TYPE_CLASS_NUMBER && TextUtils.isEmpty(text)) {
            return "0";
        }

        return text;
    }

    public EditDialog(Context context) {
        super(context, R.style.comm_dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);

        Window window = getWindow();
        if (window != null) {
            // The keyboard stays hidden when the dialog opens, and the window resizes when the
            // keyboard appears, so the buttons are not covered.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        titleView = (TextView) findViewById(R.id.tv_title);
        editText = (EditText) findViewById(R.id.et_content);
        final Button cancel = (Button) findViewById(R.id.btn_cancel);
        final Button confirm = (Button) findViewById(R.id.btn_confirm);

        // This repeats the setInputType logic, because a type set before the dialog was created is
        // only stored and is applied here.
        editText.setInputType(inputType);
        if (inputType == InputType.TYPE_CLASS_NUMBER) {
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
        } else {
            editText.setFilters(new InputFilter[] {});
        }
        titleView.setText(title);
        editText.setText(content);
        cancel.setOnClickListener(cancelListener != null ? cancelListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A custom confirm listener replaces the default dismiss, so that listener must dismiss
        // the dialog itself if the dialog should close.
        confirm.setOnClickListener(confirmListener != null ? confirmListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (editText != null) {
            editText.setText(content);
        }
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
