/*
 * Draws an on/off switch itself instead of using a button drawable. The track is rounded and
 * filled in one colour when checked and another when not, and a white round thumb sits at the
 * right end when checked and at the left end when not. CompoundButton handles the click and
 * toggles the checked state, and setChecked repaints.
 */
package com.talvevo.lib.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb, toggled by a click.
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private final int mDefaultWidth;
    private final int mDefaultHeight;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50 x 30 dp in pixels, such as 100 x 60 at density 2; resolveSize
        // uses it unless the parent fixes a size or allows less.
        mDefaultWidth = (int) (50 * density);
        mDefaultHeight = (int) (30 * density);
        setClickable(true);
        // Removes the default check drawable, so only the track and thumb from onDraw show.
        setButtonDrawable(null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mDefaultWidth, widthMeasureSpec),
                resolveSize(mDefaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the inner height, so the track's ends are semicircles and the thumb's centre sits
        // one radius in from either end.
        float radius = height / 2;
        mTrack.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(isChecked() ? Color.parseColor("#4cd964") : Color.parseColor("#e5e5e5"));
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);

        // The thumb leaves a gap of one fifteenth of the height: a 60 px track has radius 30, gap
        // 4 and thumb radius 26.
        float inset = height / 15;
        float thumbX = isChecked() ? mTrack.right - radius : mTrack.left + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, mTrack.centerY(), radius - inset, mPaint);
    }
}
