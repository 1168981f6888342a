/*
 * Loads image addresses into ImageViews by passing every call to GlideImageLoader2. The overload
 * used picks its method: plain, with a corner radius, or with placeholder and error resources and
 * a LoadCallback.
 */
package com.talvevo.lib.util;

import android.content.Context;
import android.widget.ImageView;

import com.talvevo.lib.widget.mylistener.LoadCallback;

public class ImageLoaderUtil {

    public static void displayImage(Context context, ImageView imageView, String url) {
        GlideImageLoader2.load(context, imageView, url);
    }

    public static void displayImage(Context context, ImageView imageView, String url, int radius) {
        GlideImageLoader2.loadWithPlaceholder(context, imageView, url, radius);
    }

    public static void displayImage(Context context, ImageView imageView, String url, int radius,
                                    int placeholderResourceId, int errorResourceId, LoadCallback listener) {
        GlideImageLoader2.loadWithOptions(context, imageView, url, radius, placeholderResourceId, errorResourceId, listener);
    }
}
