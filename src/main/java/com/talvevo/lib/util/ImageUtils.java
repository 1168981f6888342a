/*
 * Saves a bitmap to a path through BitmapUtil.
 */
package com.talvevo.lib.util;

import android.graphics.Bitmap;

import cn.obsaren.energon.helper.BitmapUtil;

import java.io.IOException;

public class ImageUtils {

    /**
     * Writes the bitmap to filePath as PNG; a failed write is only logged.
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        // Callers get no sign of a failure, so they cannot tell whether the file exists
        // afterwards.
        try {
            BitmapUtil.saveBitmap(bitmap, filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
