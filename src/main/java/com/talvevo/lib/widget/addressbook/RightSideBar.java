/*
 * Draws the letters in cells at most 20 dp tall, centred vertically. On down and move it maps the
 * finger's y to a cell, highlights that letter and calls the listener once for each change of
 * cell. On up or cancel it clears the highlight and calls onTouchUp. letterHeight and lettersTop
 * serve both drawing and touch, so the cells drawn are the cells hit.
 */
package com.talvevo.lib.widget.addressbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of index letters at the side of a list. Touching or sliding over it reports the letter
 * under the finger, and lifting the finger reports the end of the touch.
 */
public class RightSideBar extends View {

    public interface OnLetterTouchListener {
        void onLetterTouch(String letter, int index);

        void onTouchUp();
    }

    private String[] mLetters = new String[0];
    private OnLetterTouchListener mListener;
    /**
     * -1 means no letter is touched. New letters and the end of each touch reset it, so a new
     * touch always reports its first letter.
     */
    private int mTouchedIndex = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxLetterHeight;

    public RightSideBar(Context context) {
        this(context, null);
    }

    public RightSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mMaxLetterHeight = 20 * density;
        mPaint.setTextSize(12 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLetters(String[] letters) {
        // The array is kept, not copied, and must not be null.
        mLetters = letters;
        mTouchedIndex = -1;
        invalidate();
    }

    public void setOnLetterTouchListener(OnLetterTouchListener listener) {
        mListener = listener;
    }

    private float letterHeight() {
        // Cells shrink to share the height when full-size ones don't fit, e.g. 27 letters in 400
        // px give about 14.8 px each. Callers return early on an empty array, as onDraw and
        // onTouchEvent do.
        return Math.min(mMaxLetterHeight, (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mLetters.length);
    }

    /**
     * The letters are centred vertically, each in a cell of letterHeight().
     */
    private float lettersTop() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - letterHeight() * mLetters.length) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.length == 0) {
            return;
        }
        float cellHeight = letterHeight();
        float top = lettersTop();
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // The baseline offset that centres a glyph vertically within its cell.
        float baseline = (cellHeight - metrics.ascent - metrics.descent) / 2;
        for (int i = 0; i < mLetters.length; i++) {
            mPaint.setColor(i == mTouchedIndex ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            canvas.drawText(mLetters[i], x, top + cellHeight * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touches above or below the letters clamp to the first or last one, so dragging
                // off the ends still gives a valid letter.
                int index = (int) ((event.getY() - lettersTop()) / letterHeight());
                index = Math.max(0, Math.min(mLetters.length - 1, index));
                if (index != mTouchedIndex) {
                    mTouchedIndex = index;
                    invalidate();
                    if (mListener != null) {
                        String letter = mLetters[index];
                        mListener.onLetterTouch(letter, index);
                    }
                }
                // Claiming the down event keeps the moves and the up coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchedIndex = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onTouchUp();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
