/*
 * Lists out-of-office attendance records, each with a time range, an optional reason, an address
 * and a strip of thumbnails. Images come from the record's image list, or are parsed once from its
 * JSON and stored back on the record so later binds skip the parse. Each thumbnail carries its
 * index as a tag. Tapping one opens ImagePagerActivity with URLs for all of that record's images
 * and the index to start on.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.model.attend.AttendanceImage;
import cn.obsaren.energon.model.attend.OutAttendanceRecord;
import cn.obsaren.energon.ui.common.ImagePagerActivity;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

import java.util.List;

public class OutAttendanceAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<OutAttendanceRecord> records;

    public OutAttendanceAdapter(Context context, List<OutAttendanceRecord> records) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the record itself through getRecord.
        return getRecord(position);
    }

    public OutAttendanceRecord getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The recycled convertView is reused directly and a row is inflated only when the list
            // offers none.
            convertView = inflater.inflate(R.layout.item_out_attend_record, parent, false);
        }

        // 外勤时间
        TextView txtTime = (TextView) ViewHolders.findView(convertView, R.id.tv_out_time);
        // 外勤原因
        TextView txtReason = (TextView) ViewHolders.findView(convertView, R.id.tv_reason);
        // 外勤地址
        TextView txtAddress = (TextView) ViewHolders.findView(convertView, R.id.tv_outside_address);
        LinearLayout imgLayout = (LinearLayout) ViewHolders.findView(convertView, R.id.ll_images);

        OutAttendanceRecord record = records.get(position);
        if (record != null) {
            txtReason.setText(record.getReason());
            // A blank reason hides the view so no empty gap is left. Visibility is set both ways
            // because rows are recycled.
            if (StringUtils.isBlank(record.getReason())) {
                txtReason.setVisibility(View.GONE);
            } else {
                txtReason.setVisibility(View.VISIBLE);
            }

            try {
                // Keeps the first 16 characters of each time. If either time is null or shorter,
                // the exception is swallowed and the time text is left empty.
                txtTime.setText(record.getBeginTime().substring(0, 16) + "  ~  " + record.getEndTime().substring(0, 16));
            } catch (Exception e) {
                txtTime.setText("");
            }

            txtAddress.setText(record.getAddress());

            // Hidden first, so a row whose images are absent or cannot be parsed shows no strip.
            imgLayout.setVisibility(View.GONE);
            List<AttendanceImage> imageList = record.getImageList();
            try {
                // Parses only when the list is empty and JSON is present, and caches the result on
                // the record. A parse failure is swallowed, leaving imageList as it was.
                if (CollectionUtil.isEmpty(imageList) && !StringUtils.isBlank(record.getImageJSON())) {
                    imageList = JsonUtil.parseList(record.getImageJSON(), AttendanceImage.class);
                    record.setImageList(imageList);
                }
            } catch (Exception e) {

            }
            // Final copy so that the click listeners below can capture it.
            final List<AttendanceImage> images = imageList;
            if (!CollectionUtil.isEmpty(images)) {
                imgLayout.setVisibility(View.VISIBLE);
                // Clears thumbnails left from the row this view showed before, so they do not pile
                // up.
                imgLayout.removeAllViews();
                for (int i = 0; i < images.size(); i++) {
                    ImageView imageView = createImageView(i);
                    // Loads each image by its id, showing no_media while loading and on error.
                    GlideImageLoader2.loadWithPlaceholderAndError(context, imageView,
                            FileRequest.getInstance().buildImageUrl(images.get(i).getImageId(), 0), 0, R.drawable.no_media, R.drawable.no_media);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();
                                // URLs are built for every image at click time, so the pager can
                                // page through the whole set.
                                String[] paths = new String[images.size()];
                                for (int j = 0; j < images.size(); j++) {
                                    paths[j] = FileRequest.getInstance().buildImageUrl(images.get(j).getImageId(), 0);
                                }
                                bundle.putStringArray("selectAllPath", paths);
                                // The tag set in createImageView gives the tapped thumbnail's
                                // index; any failure while starting the pager is ignored.
                                bundle.putInt("showIndex", (int)v.getTag(R.id.tag_first));
                                UiHelper.startActivityWithBundle(context, ImagePagerActivity.class, bundle);
                            } catch (Exception e) {

                            }
                        }
                    });
                    imgLayout.addView(imageView);
                }
            } else {
                imgLayout.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * Builds a 200 by 150 pixel thumbnail with a 20 pixel right gap, cropped to fill, and tagged
     * with index i for the click handler.
     */
    ImageView createImageView(int i) {
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(200, 150);
        imageView.setLayoutParams(params);
        imageView.setTag(R.id.tag_first, i);
        imageView.setPadding(0, 0, 20, 0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

}
