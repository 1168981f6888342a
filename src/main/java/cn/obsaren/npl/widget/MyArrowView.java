/*
 * Fills a triangle spanning the view's padded area and flips its apex between top and bottom
 * centre when setDescending is called. The path and paint are reused across draws.
 */
package cn.obsaren.npl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sort arrow of a list tab: a small triangle pointing up for ascending, down for descending.
 */
public class MyArrowView extends View {

    /**
     * False by default, so a new view shows the upward, ascending arrow.
     */
    private boolean descending;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public MyArrowView(Context context) {
        super(context);
        init();
    }

    public MyArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
        // Redraws so that the flipped arrow appears right away.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Bounds inside the padding: in a 20×20 view with padding 4, the triangle spans 4..16 on
        // both axes.
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        path.reset();
        if (descending) {
            // Descending: base along the top edge and apex at the bottom centre, so the arrow
            // points down.
            path.moveTo(left, top);
            path.lineTo(right, top);
            path.lineTo((left + right) / 2, bottom);
        } else {
            path.moveTo(left, bottom);
            path.lineTo(right, bottom);
            path.lineTo((left + right) / 2, top);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
