/*
 * Drives a grid of images picked for sharing in which the last list element is an "add" tile.
 * Ordinary items load their picture from a device path and carry a delete button that removes the
 * item from the list and redraws. Tapping the last tile asks the hosting AttendanceActivity to
 * open its image chooser. getSdcardPaths reports every path except that trailing tile, so the tile
 * must stay last.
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
import cn.obsaren.energon.ui.attend.AttendanceActivity;

import com.talvevo.lib.util.GlideImageLoader2;

import java.util.ArrayList;

/**
 * 分享图片适配器
 *
 */
public class ShareImageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ShareImage> images;
    private LayoutInflater inflater;

    private int selectedPos = 0;
    private AttendanceActivity activity;


    public ShareImageAdapter(Context context, ArrayList<ShareImage> images) {
        this.context = context;
        // The context must be an AttendanceActivity; any other Context makes this cast throw
        // ClassCastException.
        this.activity = (AttendanceActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int i) {
        return getImage(i);
    }

    public ShareImage getImage(int i) {
        return images.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_share_image, parent, false);
        }

        final ShareImage image = getImage(i);

        final ImageView customerImage = (ImageView) convertView.findViewById(R.id.iv_customer_image);

        final ImageView deleteImage = (ImageView) convertView.findViewById(R.id.iv_delete_image);
        // Reset to visible on every bind because a recycled view may come from the add tile, where
        // the button was hidden.
        deleteImage.setVisibility(View.VISIBLE);

        // the last item is the "add" entry, all others show a picture
        if (i != images.size() - 1) {
            GlideImageLoader2.loadWithOptions(context, customerImage, BitmapUtil.resolveImagePath(image.sdcardPath, "cache_image"), 0,
                    R.drawable.no_media, R.drawable.no_media, null);
        }



        // A new listener is installed on each bind, capturing this row's item, so a recycled view
        // never deletes the item it showed before.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by identity from the same list that getImages returns, and the later
                // items shift down. The add tile stays last as long as it is not removed, and its
                // delete button is hidden.
                images.remove(image);
                notifyDataSetChanged();
            }
        });

        customerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the position captured at bind time with the list size at click time, so
                // only a tap on what is currently the last row opens the chooser.
                if (i == images.size() - 1) {
                    Bundle bundle = new Bundle();

                    activity.showImageChooser();
                }
            }
        });


        // Runs after the image load, so any item flagged isAddIcon shows the plus drawable and no
        // delete button, whatever its position.
        if (image.isAddIcon) {
            customerImage.setImageResource(R.drawable.s_plus);
            deleteImage.setVisibility(View.GONE);
        }


        return convertView;
    }

    // paths of all images except the trailing "add" entry
    public String[] getSdcardPaths() {
        ArrayList<ShareImage> images = this.images;
        // The array is one shorter than the list to leave out the trailing add tile. For example,
        // three photos plus the tile gives a list of 4 and 3 paths.
        String[] paths = new String[images.size() - 1];
        for (int j = 0;j < paths.length;j++){
            paths[j] = images.get(j).sdcardPath;
        }
        return paths;
    }

    /**
     * Returns the adapter's live list rather than a copy, so changes made through it appear after
     * notifyDataSetChanged.
     */
    public ArrayList<ShareImage> getImages(){
        return this.images;
    }
}
