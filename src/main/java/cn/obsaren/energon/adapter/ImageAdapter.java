/*
 * Pager adapter that shows one zoomable image per URL inside the image viewer. The host must be an
 * ImagePagerActivity, because the constructor and each page cast the context to it. Each page
 * registers a global-layout listener that, on every layout pass, gives the zoom view the screen
 * height minus the window's top inset, together with the screen width. The listener is stored in
 * the page's tag under R.id.image so that destroyItem can unregister it. Tapping any image toggles
 * the activity's header bar, and local paths are turned into file URLs before loading.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.common.ImagePagerActivity;
import cn.obsaren.energon.widget.ZoomDragImageView;

import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;

public class ImageAdapter extends PagerAdapter {
    private final RelativeLayout bottomBar;//隐藏显示的头部
    private LayoutInflater inflater;
    private final String[] urls;
    private final Context context;
    /**
     * Top of the visible window frame in pixels. It is shared by all pages and overwritten by
     * whichever page's listener ran last.
     */
    private int screenTop = 0;//界面上面可用区域的高度
    private ViewTreeObserver observer; // 界面布局渲染观察者
    private int screenWidth;//屏幕宽度
    private int screenHeight;//屏幕高度

    public ImageAdapter(Context context, String[] urls) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.urls = urls;

        // Screen width and height are read once, here, and are not refreshed afterwards.
        WindowManager wm = ((ImagePagerActivity) this.context).getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        bottomBar = ((ImagePagerActivity) this.context).headerLayout;

    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        View page = (View) object;
        ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                (ViewTreeObserver.OnGlobalLayoutListener) page.getTag(R.id.image);
        View imageView = page.findViewById(R.id.image);
        if (layoutListener != null && imageView != null) {
            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        view.removeView(page);
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.item_image_pager, view, false);
        assert imageLayout != null;
        final ZoomDragImageView imageView = (ZoomDragImageView) imageLayout.findViewById(R.id.image);
        final ImageView wrongView = (ImageView) imageLayout.findViewById(R.id.iv_wrong);
        imageView.setmActivity((ImagePagerActivity) context);

        observer = imageView.getViewTreeObserver();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                ((ImagePagerActivity) context).getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(frame);// 获取界面可用区域
                // For example, a 1920 px tall screen with frame.top at 72 gives the zoom view a
                // height of 1848.
                screenTop = frame.top;
                imageView.setScreen_H(screenHeight - screenTop);
                imageView.setScreen_W(screenWidth);
            }
        };
        observer.addOnGlobalLayoutListener(layoutListener);
        imageLayout.setTag(R.id.image, layoutListener);

        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only VISIBLE and GONE are swapped; a bar that is INVISIBLE is left as it is.
                int visibility = bottomBar.getVisibility();
                if (visibility == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                } else if (visibility == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // The path is first normalised by toFileUrl, then the page is inserted at index 0 of the
        // container.
        GlideImageLoader2.loadWithOptions(context, (ImageView) imageView, toFileUrl(urls[position]),
                0, R.drawable.no_media, R.drawable.wrong_icon,null);
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved, so restoreState has nothing to restore when the pager is
        // recreated.
        return null;
    }

    private String toFileUrl(String string) {
        if (StringUtils.isBlank(string))
            string = "/";
        else if (!string.contains("http://") && !string.contains("https://"))
            string = "file://" + string;
        return string;
    }
}
