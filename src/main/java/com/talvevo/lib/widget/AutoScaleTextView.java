/*
 * Keeps a single-line TextView's text within its width by stepping the text size down 1 px at a
 * time. It starts from the size the view had at creation and refits whenever the text or the width
 * changes.
 */
package com.talvevo.lib.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size (down to a third of the size it was given) until
 * the text fits its width.
 */
public class AutoScaleTextView extends TextView {

    private final Paint mTestPaint = new Paint();
    private float mMaxTextSize;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, so each refit starts again from this size, however small the last fit was.
        mMaxTextSize = getTextSize();
        setSingleLine();
    }

    private void refitText(String text, int viewWidth) {
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so fitting waits for onSizeChanged.
        if (available <= 0) {
            return;
        }
        float size = mMaxTextSize;
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        // Stops at a third of the start size even if the text still overflows, e.g. 30 px stops at
        // 10 px.
        while (size > mMaxTextSize / 3 && mTestPaint.measureText(text) > available) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
