/*
 * Pager adapter for the chat image viewer. The host must be a ShowImagePagerActivity, because the
 * constructor and each page cast the context to it. Each page shows one ImageBean. If the bean's
 * local file exists, it is decoded in the background; otherwise the thumbnail, when present, is
 * shown first and the activity is asked to download the remote image into the same view. Each page
 * also registers a layout listener that feeds the zoom view its usable size, stores it in the page
 * tag under R.id.image, and has it removed in destroyItem. Tapping an image toggles the activity's
 * header bar.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.ImageBean;
import cn.obsaren.energon.ui.common.ShowImagePagerActivity;
import cn.obsaren.energon.widget.ZoomDragImageView;
import cn.obsaren.energon.widget.easemobichat.task.ImageLoadTask;

import com.talvevo.lib.util.StringUtils;

import java.io.File;
import java.util.List;

public class ShowImageAdapter extends PagerAdapter {

    private final RelativeLayout bottomBar;//隐藏显示的头部
    private LayoutInflater inflater;
    private final List<ImageBean> images;
    private final Context context;
    private int screenTop = 0;//界面上面可用区域的高度
    private ViewTreeObserver observer; // 界面布局渲染观察者
    private int screenWidth;//屏幕宽度
    private int screenHeight;//屏幕高度

    public ShowImageAdapter(Context context, List<ImageBean> images) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.images = images;

        WindowManager wm = ((ShowImagePagerActivity) this.context).getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        bottomBar = ((ShowImagePagerActivity) this.context).headerLayout;

    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        View page = (View) object;
        // The listener was stored by instantiateItem, and the instanceof check skips pages with no
        // tag or a different one. It is removed through the page's observer, which for an attached
        // view is the one shared by the whole window.
        Object layoutListener = page.getTag(R.id.image);
        if (layoutListener instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            page.getViewTreeObserver().removeGlobalOnLayoutListener(
                    (ViewTreeObserver.OnGlobalLayoutListener) layoutListener);
        }
        view.removeView(page);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.item_image_pager, view, false);
        assert imageLayout != null;
        final ZoomDragImageView imageView = (ZoomDragImageView) imageLayout.findViewById(R.id.image);
        imageView.setmActivity((ShowImagePagerActivity) context);

        observer = imageView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                ((ShowImagePagerActivity) context).getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(frame);// 获取界面可用区域
                // screenTop is shared by all pages. Each layout pass stores the current top inset,
                // and the zoom view gets the screen height minus it.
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

        ImageBean imageBean1 = images.get(position);
        File file = new File(imageBean1.localFilePath);
        // A file already on disk is loaded in full with the larger pair of dimensions, and no
        // download is started.
        if (file.exists()) {
            ImageLoadTask downloader1 = new ImageLoadTask(context, imageBean1.localFilePath, imageView,
                    spinner, 2976, 3968);
            // On API levels above 10, the task runs on the thread pool so several pages can load
            // at once; plain execute there would queue the tasks on one serial executor.
            if (Build.VERSION.SDK_INT > 10) {
                downloader1.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Void[0]);
            } else {
                downloader1.execute(new Void[0]);
            }

        } else {
            // With no local file, a non-blank thumbnail is shown first with the smaller pair of
            // dimensions. The remote download is requested in either case, passing the URL, secret
            // and thumbnail path along with the view to fill.
            if (!StringUtils.isBlank(imageBean1.thumbernailPath)) {
                ImageLoadTask imgloader = new ImageLoadTask(context, imageBean1.thumbernailPath, imageView,
                        spinner, 640, 960);
                if (Build.VERSION.SDK_INT > 10) {
                    imgloader.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new Void[0]);
                } else {
                    imgloader.execute(new Void[0]);
                }
            }
            ((ShowImagePagerActivity) context).downloadImage(imageBean1.remoteUrl, imageBean1.secret, imageBean1.thumbernailPath, imageView);
        }
        // The page is inserted at index 0, and the page view itself is the key returned to the
        // pager, which isViewFromObject matches with equals.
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
        // Nothing is saved, so pages are rebuilt from the list when the pager is recreated.
        return null;
    }
}
