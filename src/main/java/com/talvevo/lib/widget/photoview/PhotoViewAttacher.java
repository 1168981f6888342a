/*
 * Three matrices combine into what the ImageView draws: mBaseMatrix fits the drawable inside the
 * padded view, mSuppMatrix holds the user's zoom and pan, and mDrawMatrix is base followed by
 * supp. Every touch feeds a scale detector and a gesture detector, whose callbacks change
 * mSuppMatrix and then call applyMatrix. applyMatrix clamps the picture to the view's edges and
 * hands mDrawMatrix to the ImageView. update() recomputes the fit and drops the zoom; it runs when
 * the drawable changes and when the view's size changes.
 */
package com.talvevo.lib.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView's picture zoomable: it starts fitted to the view, pinching or double-tapping
 * zooms it, dragging moves a zoomed picture, and a single tap on the picture reports where it hit.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        /**
         * x and y are the tap's place within the picture, from 0 to 1.
         */
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Zoom limits are measured on mSuppMatrix, where 1 is the fitted size and 3 is three times
     * that.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // The MATRIX scale type is needed for setImageMatrix to take effect; the attacher also
        // takes over the view's touch listener and layout-change events.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);

        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is what makes the detector go on to report the taps, double
                // taps and scrolls that follow it.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This callback fires only after the double-tap window has passed, so a double tap
                // never also reports a photo tap.
                RectF rect = getDisplayRect();
                // The display rect is in content coordinates, inside the padding, so the tap is
                // shifted by the padding before the hit test. Example: a rect from x=0 to 400 and
                // a tap at content x=100 gives 0.25.
                float x = e.getX() - mImageView.getPaddingLeft();
                float y = e.getY() - mImageView.getPaddingTop();
                if (mPhotoTapListener != null && rect != null && rect.contains(x, y)) {
                    mPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(),
                            (y - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fitted size resets to fitted; otherwise the picture zooms to
                // twice its size around the tap point. applyMatrix then re-centres or clamps the
                // result.
                if (getScale() > 1f) {
                    mSuppMatrix.reset();
                } else {
                    mSuppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the picture with the finger. applyMatrix undoes any part of
                // the move that would open a gap at an edge.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is clamped so the resulting zoom lands exactly on a limit. Example:
                // at zoom 2.5, a factor of 1.5 would give 3.75, so the factor becomes 3/2.5=1.2
                // and the zoom stops at 3. At zoom 1.2, a factor of 0.5 becomes 1/1.2 and the zoom
                // stops at 1.
                float scale = getScale() * factor;
                if (scale < 1f) {
                    factor = 1f / getScale();
                } else if (scale > MAX_SCALE) {
                    factor = MAX_SCALE / getScale();
                }
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Fits the current drawable into the view again and drops any zoom.
     */
    public void update() {
        Drawable drawable = mImageView.getDrawable();
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // Before the first layout the view is 0 wide, and some drawables report no intrinsic size
        // (-1). In those cases the base stays identity, and onLayoutChange calls update again once
        // the view has a size.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, viewWidth, viewHeight);
            // Scales uniformly to fit and centres the picture. Example: a 1000x500 picture in a
            // 500x500 view is scaled by 0.5 to 500x250 and moved down by 125.
            mBaseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private int getViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * Only the x scale is read, because every scale applied here is uniform; translations added to
     * mSuppMatrix don't change it.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Maps the picture's own bounds through the last computed mDrawMatrix, so the result is
     * current only after applyMatrix has run.
     */
    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the picture from leaving gaps at the edges it covers, centres it on the sides it
     * doesn't, and shows it.
     */
    private void applyMatrix() {
        // The matrix is first built uncorrected to find where the picture would land.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getViewWidth();
            int viewHeight = getViewHeight();
            float dx = 0;
            float dy = 0;
            // A picture narrower than the view is centred. Example: a view 500 wide and a picture
            // 300 wide at left 0 give dx=100. A wider picture has any edge gap pulled in; for
            // example, left at 50 gives dx=-50.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into mSuppMatrix so later gestures start from the clamped
            // position, and then the draw matrix is rebuilt with it.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
        }
        mImageView.setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The scale detector sees each event first, both detectors run on every event, and all
        // touches are consumed so the whole gesture arrives here.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of width or height refits the picture, so a move or a relayout of the
        // same size keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
