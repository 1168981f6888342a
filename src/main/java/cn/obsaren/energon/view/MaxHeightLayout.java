/*
 * Limits a FrameLayout's measured height to a maximum plus vertical padding, unless the parent has
 * already fixed an exact height. The maximum comes from the layout attributes, with a default of
 * 500 px, or from setMaxHeight.
 */
package cn.obsaren.energon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.obsaren.energon.R;

/**
 * 限制最高高度的布局。
 */
public class MaxHeightLayout extends FrameLayout {

    public void setMaxHeight(int maxHeight) {
        // The new value is used at the next measure pass. This method does not request a layout
        // itself.
        this.maxHeight = maxHeight;
    }

    private int maxHeight;

    public MaxHeightLayout(Context context) {
        this(context, null);
    }

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLayout,
                defStyleAttr, 0);
        // This reads the first attribute in the MaxHeightLayout styleable set. If that attribute
        // is missing, it falls back to 500 pixels.
        maxHeight = ta.getDimensionPixelSize(0, 500);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // Padding is added so that maxHeight limits the content area. For example, with
            // maxHeight 500 and padding 10 top and 10 bottom, the limit is 520. If the parent
            // allows at most 800, the height becomes min(800, 520) = 520.
            int limitedHeight = maxHeight + getPaddingTop() + getPaddingBottom();

            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(heightSize, limitedHeight);
            } else {
                heightSize = limitedHeight;
                heightMode = MeasureSpec.AT_MOST;
            }
        }
        // The mode is passed through, except UNSPECIFIED, which becomes AT_MOST. Only the size is
        // replaced, and an EXACTLY spec is left untouched.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }
}
