/*
 * Draws a filled red circle and turns a touch into a drag through WaterDropManager. Down starts
 * the drag and hides this dot's own drawing; moves pass the finger's screen position on; up or
 * cancel end the drag and decide whether the dot stays.
 */
package cn.obsaren.energon.widget.waterdrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Red unread dot. It can be dragged over the window (see WaterDropManager, which must be attached
 * to the activity); pulled off and let go, it disappears and the OnDragCompeteListener is told.
 * Let go near its place, it springs back.
 */
public class WaterDrop extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DragController.OnDragCompeteListener onDragCompeteListener;
    /**
     * True between down and up or cancel; onDraw draws nothing while it is set.
     */
    private boolean dragging;

    public WaterDrop(Context context) {
        super(context);
        init();
    }

    public WaterDrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterDrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setOnDragCompeteListener(DragController.OnDragCompeteListener listener) {
        this.onDragCompeteListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // while dragged the overlay draws the drop
        if (!dragging) {
            // The circle is centred and fills the smaller side of the view: a 40×24 view gets a
            // radius of 12.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once the finger moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                WaterDropManager.getInstance().startDrag(this);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen coordinates; the manager converts them to the
                // overlay's space.
                WaterDropManager.getInstance().updateDrag(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = false;
                boolean complete = WaterDropManager.getInstance().endDrag();
                // Only a real release removes the dot; a cancelled gesture always springs back,
                // even when the drop was pulled off.
                if (complete && event.getAction() == MotionEvent.ACTION_UP) {
                    setVisibility(GONE);
                    if (onDragCompeteListener != null) {
                        onDragCompeteListener.onDrag();
                    }
                }
                // Redraws the dot at its place now that dragging is false.
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
