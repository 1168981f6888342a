/*
 * Loads an image address into an ImageView by passing it on to ImageLoaderUtil.displayImage.
 */
package com.talvevo.lib.util;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoadUtil {

    public static void load(Context context, ImageView imageView, String url) {
        ImageLoaderUtil.displayImage(context, imageView, url);
    }
}
