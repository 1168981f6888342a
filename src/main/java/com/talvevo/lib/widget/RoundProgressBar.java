/*
 * Draws a grey circle, a blue arc over it for the progress, and the percentage text in the middle.
 * setProgress clamps the value and schedules a redraw. onDraw takes every position from the
 * current width and height.
 */
package com.talvevo.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100) and shows the percentage
 * in its middle.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRingWidth;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRingWidth = 3 * density;
        mPaint.setTextSize(10 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Clamped, e.g. 150 shows 100%; postInvalidate lets any thread call this.
        mProgress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Half the stroke is taken off so the ring's outer edge stays inside the smaller side.
        float radius = Math.min(centerX, centerY) - mRingWidth / 2;
        mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(Color.parseColor("#dddddd"));
        canvas.drawCircle(centerX, centerY, radius, mPaint);
        mPaint.setColor(Color.parseColor("#3399ff"));
        // -90 starts the arc at the top; a progress of 45 sweeps 162 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Moving the baseline by half of ascent plus descent centres the digits on centerY.
        canvas.drawText(mProgress + "%", centerX, centerY - (metrics.ascent + metrics.descent) / 2, mPaint);
    }
}
