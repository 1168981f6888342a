package net.bither.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for bither's NativeUtil (a libjpeg compressor for photos to upload). Here Android's
 * own JPEG encoder does the work: the photo is scaled down to at most MAX_SIDE pixels a side and
 * written at JPEG_QUALITY to a new file in the app's cache.
 */
public class NativeUtil {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    public static File compressImage(Context context, String path) throws IOException {
        return compressImage(context, new File(path));
    }

    public static File compressImage(Context context, File image) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + image);
        }
        File dir = new File(context.getCacheDir(), "compressed");
        dir.mkdirs();
        File out = File.createTempFile("img_", ".jpg", dir);
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
                throw new IOException("cannot write " + out);
            }
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
