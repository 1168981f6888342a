/*
 * Forwards every activity result to ActivityResultHelper, passing itself as the ImagePickCallback
 * for camera and gallery results; both callbacks are left empty here for a subclass or copy to
 * fill in.
 */
package com.talvevo.lib.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.talvevo.lib.task.ImagePickCallback;
import com.talvevo.lib.util.ActivityResultHelper;

public class PhotoActivityDemo extends Activity implements ImagePickCallback {

    @Override
    protected void onActivityResult(int requestCode, int action_id, Intent data) {
        super.onActivityResult(requestCode, action_id, data);
        ActivityResultHelper.handleActivityResult(this, requestCode, action_id, data);

    }

    @Override
    public void onCaptureFinish(String imagePath, Bitmap bmp) {
    }

    @Override
    public void onPicturePickFinish(Uri uri) {
    }
}
