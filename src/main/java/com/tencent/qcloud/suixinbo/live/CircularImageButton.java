/*
 * Supplies the mask for the MaskedImage base class by building an ARGB_8888 bitmap the size of the
 * view with an opaque oval filling its bounds. Outside the oval the bitmap stays transparent.
 */
package com.tencent.qcloud.suixinbo.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImageButton extends  MaskedImage {

    public CircularImageButton(Context context) {
        super(context);
    }

    public CircularImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        // The view needs a non-zero width and height, so after layout, because Bitmap.createBitmap
        // rejects a zero size.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Opaque black gives pixels inside the oval full alpha; a new ARGB_8888 bitmap starts
        // fully transparent.
        paint.setColor(0xff000000);
        float w = getWidth();
        float h = getHeight();

        canvas.drawOval(new RectF(0,0,w,h), paint);
        return mask;
    }
}
