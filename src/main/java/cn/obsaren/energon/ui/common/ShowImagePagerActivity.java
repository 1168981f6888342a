/*
 * Shows a list of ImageBean images full screen in a swipeable pager with an "n/total" counter,
 * opening at the image the caller selected. initData reads the image list, the selected image and
 * the screen size from the intent, or terminates the screen when the list is empty or missing.
 * initView binds ShowImageAdapter, then a background thread looks for the selected image by
 * thumbnail path and posts message 1 to handler, which jumps the pager to that index on the UI
 * thread. downloadImage fetches a full image into the chat SDK's image folder through
 * HttpFileManager while a progress dialog shows, decodes it scaled to the screen, caches it, and
 * rewrites a smaller thumbnail file.
 */
package cn.obsaren.energon.ui.common;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ShowImageAdapter;
import cn.obsaren.energon.helper.BitmapUtil;
import cn.obsaren.energon.model.ImageBean;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.widget.easemobichat.utils.ImageCache;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示大图
 *
 */
public class ShowImagePagerActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.head_left_btn)
    private ImageView               backButton;
    @ViewInject(R.id.tip)
    private TextView                tipView;
    @ViewInject(R.id.rll_image_page_header)
    public RelativeLayout           headerLayout;

    private List<ImageBean>         images;
    /**
     * Used only to find the starting page, by comparing its thumbnail path against every image in
     * the list.
     */
    private ImageBean               currentImage;
    private ViewPager               viewPager;
    /**
     * Written by two parties: the scanning thread counts it up to the matched index, and the page
     * listener sets it to the selected page.
     */
    private int                     currentIndex;
    private ShowImageAdapter imageAdapter;
    /**
     * Upper bounds passed to the decoder so a downloaded image is scaled to fit the screen.
     */
    private int                     screenWidth;
    private int                     screenHeight;

    /**
     * Set by downloadImage and read later by its download callbacks to find the file on disk.
     */
    private String                  localPath;
    private Bitmap                  bitmap;

    // 显示错误的图片
    private int                     errorImageRes = R.drawable.signin_local_gallry;

    /**
     * Created with no Looper argument, so its messages are handled on the thread that builds the
     * activity; message 1 moves the pager to currentIndex.
     */
    public Handler handler         =   new Handler() {
                                            @Override
                                            public void handleMessage(android.os.Message msg) {
                                                super.handleMessage(msg);
                                                switch (msg.what) {
                                                case 1:
                                                    viewPager.setCurrentItem(currentIndex);
                                                    break;

                                                default:
                                                    break;
                                                }
                                            };
                                        };

    @Override
    protected int getLayoutId() {
        return R.layout.image_pager;
    }

    @Override
    protected void initData() {
        // The full image list and the tapped image arrive as parcelables under these two keys.
        images = this.getIntent().getParcelableArrayListExtra("selectAllMessages");
        currentImage = (ImageBean) this.getIntent().getParcelableExtra("selectCurMsg");
        if (images != null && images.size() > 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;// 获取分辨率宽度
            screenHeight = dm.heightPixels;
        } else {
            // With no images the screen closes through the same terminate call the back button
            // uses.
            terminate(backButton);
        }
    }

    @Override
    protected void initView() {
        backButton.setOnClickListener(this);
        viewPager = (ViewPager) this.findViewById(R.id.pager);
        imageAdapter = new ShowImageAdapter(this, images);
        viewPager.setAdapter(imageAdapter);
        // currentIndex is still 0 at this point, so the first page shows until the scanning
        // thread's message arrives.
        viewPager.setCurrentItem(currentIndex);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // For thumbnails a, b and c with b selected, a misses and currentIndex becomes 1,
                // then b matches and message 1 jumps to page 1; if nothing matches, no message is
                // sent and currentIndex ends equal to the list size.
                for (ImageBean image : images) {
                    if (image.thumbernailPath.equalsIgnoreCase(currentImage.thumbernailPath)) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        break;
                    }
                    currentIndex++;
                }
            }
        }).start();
        // Shows the counter for the page currently displayed; the page listener keeps it in step
        // as the user swipes.
        refreshPageCounter();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int pos) {
                currentIndex = pos;
                refreshPageCounter();
            }
        });
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    protected boolean isNotCheckNetwork() {
        return false;
    }

    private void refreshPageCounter() {
        // Guards against an empty list, which would otherwise show a counter such as "1/0".
        if (images.size() == 0) {
            tipView.setText("0/0");
        } else {
            // Converts the zero-based index to one-based: index 2 of 5 images shows "3/5", because
            // the int addition is done before the string concatenation.
            tipView.setText(currentIndex + 1 + "/" + images.size());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.head_left_btn:
            terminate(view);
            break;
        default:
            break;
        }
    }

    /**
     * Keeps only the last path segment of the URL inside the SDK image folder: "a/b/c.jpg" maps to
     * the folder plus "/c.jpg", and a string without a slash is used whole.
     */
    public String getLocalImagePath(String remoteUrl) {
        String filePath = "";
        if (remoteUrl.contains("/")) {
            filePath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
        } else {
            filePath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl;
        }
        return filePath;
    }

    /**
     * 下载图片
     * 
     * @param url
     * @param shareSecret
     * @param thumbnailPath
     * @param imageView
     *            用于显示图片
     */
    public void downloadImage(final String url, String shareSecret, final String thumbnailPath, final ImageView imageView) {
        // When the file already exists nothing happens, so the caller must load that file itself;
        // only a missing file starts a download.
        localPath = getLocalImagePath(url);
        File file = new File(localPath);
        if (!file.exists()) {
            final Map<String, String> map = new HashMap<String, String>();
            
            // The share-secret header is sent only when a secret is provided.
            if (!TextUtils.isEmpty(shareSecret)) {
                map.put("share-secret", shareSecret);
                
            }
            String st1 = getResources().getString(R.string.Download_the_pictures);
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(st1);
            pd.show();
            // Downloads go to the storage URL configured in the chat SDK.
            final HttpFileManager httpFileMgr = new HttpFileManager(this, EMChatConfig.getInstance().getStorageUrl());
            final CloudOperationCallback callback = new CloudOperationCallback() {
                public void onSuccess(String resultMsg) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Runs on the UI thread; the image is decoded scaled to the screen,
                            // and a null result shows the error drawable.
                            bitmap = ImageUtils.decodeScaleImage(localPath, screenWidth, screenHeight);
                            if (bitmap == null) {
                                imageView.setImageResource(errorImageRes);
                            } else {
                                imageView.setImageBitmap(bitmap);
                                // Both the full bitmap (keyed by local path) and a thumbnail
                                // bounded by 500 by 500 (keyed by thumbnailPath) are cached, and
                                // the old thumbnail file is deleted before the new one is saved.
                                ImageCache.getInstance().put(localPath, bitmap);
                                try {
                                    Bitmap thumbnail = ImageUtils.decodeScaleImage(localPath, 500, 500);
                                    ImageCache.getInstance().put(thumbnailPath, thumbnail);
                                    File file = new File(thumbnailPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    BitmapUtil.saveBitmap(thumbnail, thumbnailPath);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The dialog is dismissed and the adapter refreshed on success and on
                            // a failed decode alike.
                            if (pd != null) {
                                pd.dismiss();
                            }
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                }

                public void onError(String msg) {
                    Log.e("###", "offline file transfer error:" + msg);
                    // Deleting the partial file matters because the exists check at the top of
                    // downloadImage would otherwise skip every later download of this image.
                    File file = new File(localPath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // show default image
                            imageView.setImageResource(errorImageRes);
                        }
                    });
                }

                public void onProgress(final int progress) {
                    Log.d("ease", "Progress: " + progress);
                    // Progress text is built from a string resource plus the percentage, for
                    // example the message followed by "42%", and applied on the UI thread.
                    final String str2 = getResources().getString(R.string.Download_the_pictures_new);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.setMessage(str2 + progress + "%");
                        }
                    });
                }
            };
            // The download runs on its own thread, and each callback posts its UI work back
            // through runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    httpFileMgr.downloadFile(url, localPath, map, callback);
                }
            }).start();

        }
    }
}
