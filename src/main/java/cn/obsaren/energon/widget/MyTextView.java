/*
 * Adds one method that converts a plain string into a spannable with expression images and sets
 * it. The regular setText is unchanged and shows the keys as typed.
 */
package cn.obsaren.energon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;

/**
 * TextView that shows expression keys such as "[):]" as their images.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSmiledText(String text) {
        // A null text is shown as empty instead of being passed on.
        setText(SmileUtils.getSmiledText(getContext(), text == null ? "" : text), BufferType.SPANNABLE);
    }
}
