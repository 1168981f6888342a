/*
 * Loads NineGridView images with Glide. The same default drawable is shown while loading and on
 * failure, and disk caching covers both source and processed images. No bitmap is ever handed back
 * from the cache.
 */
package cn.obsaren.energon.reslib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.obsaren.energon.reslib.R;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 使用Glide加载图片
 */
public class GlideImageLoader implements NineGridView.ImageLoader {
    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        // 这里可以自定义处理圆角等
        Glide.with(context).load(url)
                .placeholder(R.drawable.res_ic_default_color)
                .error(R.drawable.res_ic_default_color)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Returns null for every url, so a caller always sees a cache miss.
     */
    @Override
    public Bitmap getCacheImage(String url) {
        return null;
    }
}
