/*
 * Routes an onActivityResult call to an ImagePickCallback by request code: a photo capture reports
 * the AppConfig capture file path, a bitmap capture reports the Bitmap in the "data" extra, and a
 * picture pick reports the returned Uri.
 */
package com.talvevo.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.talvevo.lib.config.AppConfig;
import com.talvevo.lib.task.ImagePickCallback;

public class ActivityResultHelper {

    /**
     * Returns true when the result was consumed; capture requests with a non-OK result and unknown
     * codes return false.
     */
    public static boolean handleActivityResult(ImagePickCallback callback, int requestCode, int resultCode, Intent data) {
        Uri imageUri = (data != null) ? data.getData() : null;

        if (requestCode == AppConfig.REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onCaptureFinish(AppConfig.getCaptureFile().getAbsolutePath(), null);
                return true;
            }
        }
        else if (requestCode == AppConfig.REQUEST_CAPTURE_BITMAP) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                callback.onCaptureFinish(null, (Bitmap)extras.get("data"));
                return true;
            }
        }
        else if (requestCode == AppConfig.REQUEST_PICK_PICTURE) {
            if (imageUri != null) {
                callback.onPicturePickFinish(imageUri);
            }
            // A pick request counts as consumed even when it was cancelled or returned no Uri; the
            // callback is then simply not called.
            return true;
        }

        return false;
    }
}
