/*
 * Shows a dialog that reports a completed sign action, with one of two text sets chosen by
 * signType and the time taken from signTime. Both values are only stored by their setters and are
 * applied in refreshContent, which runs every time show is called. This way, values changed
 * between shows are displayed.
 */
package cn.obsaren.energon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obsaren.energon.R;

/**
 * 签到提示。
 */
public class SignTipDialog extends Dialog {

    private TextView titleView, descView, signTypeView, signTimeView;
    private Button confirmButton;
    /**
     * The time must use the "yyyy-MM-dd HH:mm:ss" layout, because refreshContent cuts characters
     * 11 to 16 from it, which is the "HH:mm" part.
     */
    private String signTime = "1970-01-01 00:00:00";
    /**
     * A value of 0 selects the first text set, and any other value selects the second.
     */
    private int signType = 0;

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public SignTipDialog(Context context) {
        super(context, R.style.comm_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_tip);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        signTypeView = (TextView) findViewById(R.id.tv_signType);
        signTimeView = (TextView) findViewById(R.id.tv_signTime);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 根据签到类型刷新显示。
     */
    private void refreshContent() {
        // The views are filled here instead of in onCreate, so that each show reflects the current
        // signType and signTime.
        if (signType == 0) {
            titleView.setText("\u7b7e\u5230\u6210\u529f");
            descView.setText("\u51c6\u5907\u8fce\u63a5\u65b0\u7684\u6311\u6218!");
            signTypeView.setText("\u4e0a\u73ed");
            confirmButton.setText("\u5f00\u59cb\u5de5\u4f5c");
        } else {
            titleView.setText("\u7b7e\u9000\u6210\u529f");
            descView.setText("\u575a\u6301\u4e0d\u61c8\uff0c\u4f60\u5c31\u662f\u6700\u68d2\u7684!");
            signTypeView.setText("\u4e0b\u73ed");
            confirmButton.setText("\u77e5\u9053\u4e86");
        }
        // substring(11, 16) needs a string of at least 16 characters. A shorter or null signTime
        // throws here, after the dialog has already appeared.
        signTimeView.setText(signTime.substring(11, 16));
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show because the first show triggers onCreate, and only then are
        // the views found and not null.
        refreshContent();
    }
}
