/*
 * Draws a dot's drag on a full-window overlay. start fixes the place and radius; move follows the
 * finger and marks the drop broken once it passes maxDistance; isComplete reports the result at
 * release. Until the drop breaks, onDraw also draws a shrinking drop at the place and a band to
 * the finger.
 */
package cn.obsaren.energon.widget.waterdrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Overlay that draws a WaterDrop while it is dragged: the drop under the finger, and while it
 * is still near its place, a shrinking drop at the place joined to it. Pulled farther than
 * maxDistance the drop breaks off; released there, the drag is complete.
 */
public class DragController extends View {

    public interface OnDragCompeteListener {
        void onDrag();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * 80 dp, converted to pixels once at construction.
     */
    private final float maxDistance;
    private float originX, originY;
    private float currentX, currentY;
    private float radius;
    private boolean broken;

    public DragController(Context context) {
        this(context, null);
    }

    public DragController(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        maxDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
    }

    /**
     * Coordinates are in this overlay's own space.
     */
    void start(float x, float y, float radius) {
        originX = currentX = x;
        originY = currentY = y;
        this.radius = radius;
        broken = false;
        invalidate();
    }

    void move(float x, float y) {
        currentX = x;
        currentY = y;
        if (distance() > maxDistance) {
            // broken stays true until the next start, even if the finger comes back within
            // maxDistance.
            broken = true;
        }
        invalidate();
    }

    /**
     * True when the drop was released away from its place after breaking off.
     */
    boolean isComplete() {
        // Dragging back within maxDistance after breaking makes this false, so the drop springs
        // back.
        return broken && distance() > maxDistance;
    }

    private float distance() {
        return (float) Math.hypot(currentX - originX, currentY - originY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!broken) {
            float distance = distance();
            // Shrinks linearly from the full radius to 30% at maxDistance: radius 10 at half of
            // maxDistance gives 10 × (1 − 0.35) = 6.5.
            float originRadius = radius * (1 - distance / maxDistance * 0.7f);
            canvas.drawCircle(originX, originY, originRadius, paint);
            // Skipped at distance 0, the first frame after start, where sin and cos would divide
            // by zero.
            if (distance > 0) {
                // a band between the two drops, as wide as each drop across the line joining them
                float sin = (currentY - originY) / distance;
                // (−sin, cos) is perpendicular to the line from place to finger. Offsetting each
                // center by its radius that way gives the band's four corners, and the quadratic
                // sides bend toward the midpoint, which narrows the band in the middle.
                float cos = (currentX - originX) / distance;
                path.reset();
                path.moveTo(originX - originRadius * sin, originY + originRadius * cos);
                path.lineTo(originX + originRadius * sin, originY - originRadius * cos);
                path.quadTo((originX + currentX) / 2, (originY + currentY) / 2, currentX + radius * sin, currentY - radius * cos);
                path.lineTo(currentX - radius * sin, currentY + radius * cos);
                path.quadTo((originX + currentX) / 2, (originY + currentY) / 2, originX - originRadius * sin, originY + originRadius * cos);
                path.close();
                canvas.drawPath(path, paint);
            }
        }
        canvas.drawCircle(currentX, currentY, radius, paint);
    }
}
