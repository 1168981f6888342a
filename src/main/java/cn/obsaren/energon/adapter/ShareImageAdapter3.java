/*
 * Shows share images in item_share_image cells. An entry flagged isAddIcon shows only an add
 * button, and every other entry shows its picture with a delete button. The last position is
 * treated as the add slot: no picture is loaded there, the add button acts only there, and
 * getImagePaths leaves it out. A delete goes to the ICOptImage callback and also removes the entry
 * from the shared list. An add asks the callback to select images, and tapping a picture opens
 * ImagePagerActivity over all the picture paths.
 */
package cn.obsaren.energon.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.BitmapUtil;
import cn.obsaren.energon.model.ICOptImage;
import cn.obsaren.energon.model.ShareImage;
import cn.obsaren.energon.ui.common.ImagePagerActivity;

import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

import java.util.ArrayList;

public class ShareImageAdapter3 extends BaseAdapter{

    private Activity activity;
    private ArrayList<ShareImage> images;
    private LayoutInflater inflater;
    /**
     * Receives the delete and select requests; the adapter itself only edits the list, and only on
     * delete.
     */
    private ICOptImage optImage;

    public ShareImageAdapter3(Activity activity, ICOptImage optImage, ArrayList<ShareImage> images){
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.optImage = optImage;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }
    
    @Override
    public Object getItem(int position) {
    	return getImage(position);
    }

    public ShareImage getImage(int index){
        return images.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShareImageViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share_image, parent, false);
            holder = new ShareImageViewHolder();
            holder.customerImage = (ImageView) convertView.findViewById(R.id.iv_customer_image);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete_image);
            holder.addButton = (ImageView) convertView.findViewById(R.id.iv_add);
            convertView.setTag(holder);
        } else {
            holder = (ShareImageViewHolder) convertView.getTag();
        }

        final ShareImage shareImage = images.get(position);

        if(shareImage.isAddIcon){
            holder.addButton.setVisibility(View.VISIBLE);
            holder.customerImage.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }else{
            holder.addButton.setVisibility(View.GONE);
            holder.customerImage.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);

            final ImageView customerImage = holder.customerImage;

            // Loading needs a non-blank sdcardPath and a position other than the last; the path
            // goes through resolveImagePath with the cache_image name before loading.
            if(position != images.size() - 1 && !StringUtils.isBlank(shareImage.sdcardPath)) {
                GlideImageLoader2.loadWithOptions(activity, customerImage,
                        BitmapUtil.resolveImagePath(shareImage.sdcardPath, "cache_image"), 0, R.drawable.no_media, R.drawable.no_media, null);
            }
        }

        // Listeners are set again on every bind because each one captures this bind's position and
        // entry.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optImage.delete(position, shareImage.imageId);
                // Removes by object, so the bound entry is dropped even if positions have shifted
                // since the bind, while the callback gets the position captured at bind time.
                images.remove(shareImage);
                notifyDataSetChanged();
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared against the list size at click time, so only the cell in the last
                // position opens selection.
                if(position == images.size() - 1) {
                    optImage.select();
                }
            }
        });

        holder.customerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putStringArray("selectAllPath", getImagePaths());
                // showIndex is this cell's position, which is the same index in the paths array
                // because both count from the start of the list.
                bundle.putInt("showIndex", position);
                UiHelper.startActivityWithBundle(activity, ImagePagerActivity.class, bundle);
            }
        });

        return convertView;
    }

    public String[] getImagePaths(){
        // One shorter than the list, so the last entry is left out; with four entries, the first
        // three paths are returned.
        String[] paths = new String[images.size() - 1];
        for(int i=0; i<paths.length; i++){
            paths[i] = images.get(i).sdcardPath;
        }
        return paths;
    }

    class ShareImageViewHolder {
        public ImageView customerImage, deleteButton,  addButton;
    }
}
