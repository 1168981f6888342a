package cn.obsaren.energon.reslib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.obsaren.energon.reslib.R;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.b.b_2;

/**
 * 使用Glide加载图片
 */
public class GlideImageLoader implements NineGridView.ImageLoader {
    /**
     * CommApp installs this as the NineGridView loader when none is set.
     */
    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        // 这里可以自定义处理圆角等
        g_2.b(context).a(url)
                .a(R.drawable.res_ic_default_color)
                .b(R.drawable.res_ic_default_color)
                .a(b_2.ALL)
                .a(imageView);
    }

    @Override
    public Bitmap getCacheImage(String url) {
        return null;
    }
}
