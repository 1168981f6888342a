/*
 * Subclasses supply createMask. onDraw draws the drawable, stretched to the whole view, into an
 * offscreen layer and composes the mask over it with DST_IN, which keeps the drawable's pixels
 * only where the mask has alpha. The mask bitmap is cached and rebuilt only when it is missing,
 * recycled or no longer the view's size.
 */
package com.tencent.qcloud.suixinbo.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its drawable only where the mask from createMask is opaque.
 */
public abstract class MaskedImage extends ImageView {

    private Bitmap mask;
    private Paint maskPaint;

    public MaskedImage(Context context) {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract Bitmap createMask();

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setFilterBitmap(false);
            // DST_IN keeps the destination (the drawable) scaled by the mask's alpha and discards
            // the mask's own colours.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
        // createMask should return a bitmap exactly the view's size; a bitmap of any other size
        // makes every draw call createMask again.
        if (mask == null || mask.isRecycled() || mask.getWidth() != getWidth() || mask.getHeight() != getHeight()) {
            mask = createMask();
        }
        // The layer confines DST_IN to the drawable, so whatever lies behind the view is not cut
        // away.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // The bounds cover the whole view, so padding and scale type are not applied.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(saveCount);
    }
}
