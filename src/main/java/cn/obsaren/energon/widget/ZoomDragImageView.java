/*
 * Drives the image through one Matrix. fitImage sets the base fit and records its scale as
 * fitScale. zoomBy multiplies the scale within fitScale to fitScale*4 around a focus point, and
 * drags translate the matrix. keepInBounds corrects the position after every zoom and drag. Any
 * change of drawable, view size or screen dimensions refits and drops the current zoom.
 */
package cn.obsaren.energon.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image of a pager screen that fits the screen area (screen_W x screen_H, the view's size until
 * set) and can be zoomed by pinching or double-tapping and dragged while zoomed. A single tap is
 * a click; with no click listener it closes mActivity.
 */
public class ZoomDragImageView extends ImageView {

    /**
     * This is the upper zoom bound relative to the fitted scale: a fit of 0.5 allows up to 2.0.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private Activity mActivity;
    /**
     * 0 means unset, in which case the view's own width and height are used as the area.
     */
    private int screen_W;
    private int screen_H;

    private Matrix mMatrix;
    /**
     * This is the matrix scale right after the last fit; scales at or below it count as not
     * zoomed.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomDragImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomDragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomDragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // performClick returns false when no click listener is set, and that is the case
                // that closes the activity.
                if (!performClick() && mActivity != null) {
                    mActivity.finish();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > fitScale) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > fitScale) {
                    // distanceX and distanceY are old minus new positions, so translating by their
                    // negatives makes the image follow the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setScreen_W(int screen_W) {
        if (this.screen_W != screen_W) {
            this.screen_W = screen_W;
            fitImage();
        }
    }

    public void setScreen_H(int screen_H) {
        if (this.screen_H != screen_H) {
            this.screen_H = screen_H;
            fitImage();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the super constructor may set a drawable before the matrix exists
        if (mMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private int areaWidth() {
        // The area is the smaller of the screen size and the view size; screen_W 1080 in a 900 px
        // wide view gives 900.
        return screen_W > 0 ? Math.min(screen_W, getWidth()) : getWidth();
    }

    private int areaHeight() {
        return screen_H > 0 ? Math.min(screen_H, getHeight()) : getHeight();
    }

    /**
     * Shows the whole image, centred, as large as the area allows.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // There is nothing to fit before layout or for drawables without an intrinsic size, such
        // as a plain color; in those cases the matrix keeps its previous state.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || areaWidth() <= 0 || areaHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, areaWidth(), areaHeight());
        // CENTER keeps the aspect ratio. A 2000x1000 image in a 1000x1500 area gets scale 0.5 and
        // is shifted down by 500 to centre its 500 px height.
        mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        fitScale = getScale();
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // The target is clamped, not the factor. At fitScale 0.5 and current scale 1.6, a factor
        // of 2 would give 3.2; it is held to 2.0, so applied becomes 1.25.
        float target = Math.max(fitScale, Math.min(getScale() * factor, fitScale * MAX_ZOOM));
        float applied = target / getScale();
        mMatrix.postScale(applied, applied, focusX, focusY);
        keepInBounds();
        setImageMatrix(mMatrix);
    }

    /**
     * A side smaller than the area is centred; a larger one may not leave a gap at its edges.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        int width = areaWidth();
        int height = areaHeight();
        // A 500 px wide image at left 100 in a 1000 px area gets dx = (1000-500)/2 - 100 = 150,
        // which centres it.
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // a zoomed image keeps the drag from the pager; at fit size the pager may swipe
        getParent().requestDisallowInterceptTouchEvent(getScale() > fitScale || event.getPointerCount() > 1);
        // Returning true for every event keeps the whole gesture coming to this view, including
        // the up event that confirms a single tap.
        return true;
    }
}
