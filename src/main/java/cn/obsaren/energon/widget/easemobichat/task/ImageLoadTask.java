/*
 * Runs in three steps: onPreExecute shows the spinner on the UI thread, doInBackground uses the
 * cache or decodes on a worker thread, and onPostExecute hides the spinner and sets any bitmap. A
 * failed decode leaves the image view as it was. The context argument is not stored.
 */
package cn.obsaren.energon.widget.easemobichat.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.obsaren.energon.widget.easemobichat.utils.ImageCache;

/**
 * Decodes a local image, scaled down to about width x height, into the image view; the spinner
 * shows meanwhile. Decoded images are kept in ImageCache by path.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private String path;
    private ImageView imageView;
    private ProgressBar progressBar;
    private int width;
    private int height;

    public ImageLoadTask(Context context, String path, ImageView imageView, ProgressBar progressBar, int width, int height) {
        this.path = path;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = ImageCache.getInstance().get(path);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the halved result would still cover both targets. For
        // example, 4000x3000 with targets 500x500 stops at 4, because 8 would give 500x375.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            // Only successful decodes are cached, so a path that failed is tried again next time.
            ImageCache.getInstance().put(path, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
