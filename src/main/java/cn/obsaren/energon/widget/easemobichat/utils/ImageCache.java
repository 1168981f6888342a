/*
 * Keeps decoded bitmaps under string keys in one shared LruCache, reached through getInstance. put
 * and get pass straight to it, and once the total bytes pass the limit, the least recently used
 * bitmaps are dropped.
 */
package cn.obsaren.energon.widget.easemobichat.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Decoded chat images by path, kept within an eighth of the app's memory.
 */
public class ImageCache {

    private static ImageCache imageCache;

    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry is counted in bytes, like the limit: row bytes times rows, so a
                // 100x100 ARGB_8888 bitmap counts 400 × 100 = 40,000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }

    public Bitmap put(String key, Bitmap value) {
        return cache.put(key, value);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }
}
