/*
 * Shows picked images as previews with delete buttons, and keeps the last entry of images as the
 * tile for adding more. Tapping that tile calls ShareActivity.showPhotoDialog. Tapping a delete
 * button removes that image from the shared list and redraws. getSdcardPaths returns the paths of
 * every entry except the last, so it relies on the add tile staying last.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.BitmapUtil;
import cn.obsaren.energon.model.ShareImage;
import cn.obsaren.energon.ui.projectmanage.ShareActivity;

import com.talvevo.lib.util.ImageLoaderUtil;

import java.util.ArrayList;

public class ShareImageAdapter2 extends BaseAdapter {
    private int initialIndex = 0;
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ShareImage> images;
    private ShareActivity activity;

    /**
     * Returns the ShareImage itself, while getItemId returns the position.
     */
    public Object getItem(int position) {
        return getImage(position);
    }

    public ShareImageAdapter2(Context context, ArrayList<ShareImage> images) {
        this.context = context;
        // The context must be a ShareActivity, or this cast throws.
        this.activity = (ShareActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.images = images; //显示图片
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public ShareImage getImage(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        if (contentView == null)
            contentView = inflater.inflate(R.layout.item_share_image, parent,
                    false);
        final ShareImage image = images.get(position);
        ImageView img = (ImageView) contentView
                .findViewById(R.id.iv_customer_image); //预览图
        ImageView del = (ImageView) contentView
                .findViewById(R.id.iv_delete_image);
        del.setVisibility(View.VISIBLE);//删除按钮显隐藏
        // Previews load for every position except the last, which holds the add tile.
        if (position != images.size() - 1) {
            String path = BitmapUtil.resolveImagePath(image.sdcardPath,
                    "cache_image");
            ImageLoaderUtil.displayImage(context, img, path, 0, R.drawable.no_media,
                    R.drawable.no_media, null);
        }
        del.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareActivity act = (ShareActivity) context;
                // Removes the captured ShareImage object rather than an index. It edits the same
                // list that getImages returns.
                images.remove(image);
                notifyDataSetChanged();
            }
        });
        img.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareActivity act = (ShareActivity) context;
                // Only the last position opens the photo dialog; taps on other previews do
                // nothing.
                if (position == images.size() - 1) {
                    Bundle data = new Bundle();
                    act.showPhotoDialog();
                }
            }
        });
        // This runs after the listeners are set, so the add tile shows the plus image with no
        // delete button.
        if (image.isAddIcon) {
            img.setImageResource(R.drawable.s_plus);
            del.setVisibility(View.GONE);
        }

        return contentView;
    }

    public String[] getSdcardPaths() {
        // The array has one slot fewer than images, so 4 entries give 3 paths from indices 0 to 2.
        // An empty list gives size -1, and creating the array throws NegativeArraySizeException.
        String[] paths = new String[images.size() - 1];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = images.get(i).sdcardPath;
        }
        return paths;
    }

    public ArrayList<ShareImage> getImages() {
        return images;
    }
}
