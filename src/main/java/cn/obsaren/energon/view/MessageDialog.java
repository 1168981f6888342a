/*
 * Shows a two-button message dialog with an optional title. Title and message can come from the
 * constructor or the setters. The setters also update the views once onCreate has created them.
 * The left and right button listeners are read only in onCreate, so they must be set before the
 * first show. Without them, each button just dismisses the dialog.
 */
package cn.obsaren.energon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obsaren.energon.R;

import com.talvevo.lib.util.StringUtils;

public class MessageDialog extends Dialog {

    private String title, message;
    private TextView titleView, messageView;
    private View.OnClickListener rightClickListener, leftClickListener;

    public MessageDialog(Context context) {
        super(context, R.style.comm_dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * This stores the title and message, which onCreate then puts into the views.
     */
    public MessageDialog(Context context, String title, String message) {
        super(context, R.style.comm_dialog);
        setCanceledOnTouchOutside(true);
        this.title = title;
        this.message = message;
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);

        titleView = (TextView) findViewById(R.id.tv_tit);
        messageView = (TextView) findViewById(R.id.tv_msg);
        TextView rightView = (TextView) findViewById(R.id.btn_right);
        TextView leftView = (TextView) findViewById(R.id.btn_left);

        // The title row is hidden when the title is null, empty or only whitespace. Visibility is
        // decided only here, so a later setTitleText changes the text but not whether the row is
        // shown.
        if (StringUtils.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        titleView.setText(title);
        messageView.setText(message);
        // A supplied listener replaces the default dismiss, so it has to close the dialog itself
        // if the dialog should close.
        rightView.setOnClickListener(rightClickListener != null ? rightClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        leftView.setOnClickListener(leftClickListener != null ? leftClickListener : new View.OnClickListener() {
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

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightClickListener = listener;
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftClickListener = listener;
    }
}
