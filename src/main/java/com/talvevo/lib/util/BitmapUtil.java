/*
 * Forwards saving a bitmap to a file path to ImageUtils.saveBitmap.
 */
package com.talvevo.lib.util;

import android.graphics.Bitmap;

public class BitmapUtil {

    public static void saveBitmap(Bitmap bitmap, String filePath) {
        ImageUtils.saveBitmap(bitmap, filePath);
    }
}
