/*
 * Downsamples a photo by a power of two until its long side is at most MAX_SIZE, then writes it as
 * JPEG at QUALITY to a new file in the app cache. A first decode reads only the bounds, which set
 * the sample size for the real decode.
 */
package com.talvevo.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos before upload: at most MAX_SIZE px on the long side, JPEG at QUALITY, written
 * to the cache directory.
 */
public class ImageCompressor {
    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;
    private static ImageCompressor instance;

    public static synchronized ImageCompressor getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCompressor();
        }
        return instance;
    }

    public File compressToFile(Context context, File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // Doubles until the long side fits, e.g. 4000 px goes to 2000, then 1000, so sampleSize is
        // 4; the result can end up well under MAX_SIZE.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // decodeFile gives null when the file is not a readable image.
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        // A timestamped name gives each call a new file; earlier ones stay in the cache.
        File out = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }

    public static class FileUtils {

        public static File getFileFromUri(Context context, Uri uri) throws IOException {
            return com.talvevo.lib.util.FileUtils.getFileFromUri(context, uri);
        }
    }
}
