/*
 * ViewPager whose touch paging is controlled by a flag. Both touch overrides behave as the plain
 * ViewPager only when the flag is set.
 */
package cn.obsaren.energon.reslib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    /**
     * Defaults to false, so swiping stays off until setEnableScroll(true) is called.
     */
    private boolean scrollEnabled;

    /**
     * 要调这个方法
     */
    public void setEnableScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否拦截事件,用于子View中判断
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false means the pager never takes touches away from its child views.
        if (!scrollEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * 禁止滑动时不处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so the pager does not page.
        if (!scrollEnabled) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
