/*
 * One callback per source: a camera result arrives through onCaptureFinish, a gallery pick as the
 * picked content uri.
 */
package com.talvevo.lib.task;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Receives the picture that ActivityResultHelper takes out of a camera or gallery result.
 */
public interface ImagePickCallback {

    /**
     * Either imagePath (a photo saved to AppConfig.getCaptureFile()) or bmp (a thumbnail returned
     * in the result) is set, the other is null.
     */
    void onCaptureFinish(String imagePath, Bitmap bmp);

    /**
     * FileUtils.getFileFromUri can turn this uri into a File.
     */
    void onPicturePickFinish(Uri uri);
}
