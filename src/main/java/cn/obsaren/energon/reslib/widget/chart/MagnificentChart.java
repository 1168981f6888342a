/*
 * Each setter replaces one piece of state and calls invalidate, so onDraw repaints from the
 * current list, maxValue and round flag. onDraw fits a square into the padded area, draws each
 * item as a filled pie wedge in list order, then for a round chart paints a white disc over the
 * centre. The paint and oval are reused across draws instead of being made each time.
 */
package cn.obsaren.energon.reslib.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart: each item takes value / maxValue of the circle, starting at the top and going
 * clockwise. A round chart is drawn as a ring with a hole in the middle.
 */
public class MagnificentChart extends View {

    private List<ChartItem> chartItemsList = new ArrayList<>();
    private int maxValue = 100;
    private boolean round = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public MagnificentChart(Context context) {
        super(context);
    }

    public MagnificentChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagnificentChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChartItemsList(List<ChartItem> chartItemsList) {
        // A null list becomes empty so onDraw's loop needs no check; a given list is kept by
        // reference, so later changes to it show on the next redraw.
        this.chartItemsList = chartItemsList == null ? new ArrayList<ChartItem>() : chartItemsList;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setRound(boolean round) {
        this.round = round;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Nothing is drawn when the view has no room, or when maxValue is zero or negative, which
        // would otherwise make the float sweep infinite or reversed.
        if (size <= 0 || maxValue <= 0) {
            return;
        }
        // Centres the square: a padded area of 300 by 200 gives size 200 and a left offset of 50.
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        oval.set(left, top, left + size, top + size);

        paint.setStyle(Paint.Style.FILL);
        // On a Canvas angle 0 is at three o'clock and angles grow clockwise, so -90 starts at the
        // top.
        float startAngle = -90;
        for (ChartItem item : chartItemsList) {
            // Example: value 25 with maxValue 100 sweeps 90 degrees, from -90 to 0. If the values
            // add up to less than maxValue, the rest of the circle stays empty.
            float sweep = 360f * item.value / maxValue;
            paint.setColor(item.color);
            canvas.drawArc(oval, startAngle, sweep, true, paint);
            startAngle += sweep;
        }

        if (round) {
            // the hole is painted white
            paint.setColor(Color.WHITE);
            // Radius size/4 is half the outer radius size/2, so the ring is half as thick as the
            // pie's radius.
            canvas.drawCircle(oval.centerX(), oval.centerY(), size / 4, paint);
        }
    }
}
