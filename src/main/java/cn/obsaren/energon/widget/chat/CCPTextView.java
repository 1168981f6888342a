/*
 * Converts text the same way as the expression text view: setEmojiText turns the string into a
 * spannable whose expression keys are replaced by images, and a null string is shown as empty.
 */
package cn.obsaren.energon.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;

/**
 * Chat list text: expression keys in the text are shown as their images.
 */
public class CCPTextView extends TextView {

    public CCPTextView(Context context) {
        super(context);
    }

    public CCPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCPTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEmojiText(String text) {
        setText(SmileUtils.getSmiledText(getContext(), text == null ? "" : text), BufferType.SPANNABLE);
    }
}
