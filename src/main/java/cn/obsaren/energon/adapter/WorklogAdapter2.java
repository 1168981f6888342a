/*
 * Turns work-log records into list rows: author name and avatar, log type, post date, review
 * status, unread marker, text, the first voice clip with a play control, and an image grid. The
 * author is the signed-in user when the ids match ignoring case; otherwise the author is looked up
 * in the contacts. When the ready-made voice or image list is empty, the row falls back to parsing
 * a JSON string on the record. Parsed voices are stored back on the record; parsed images are not.
 * The play listeners cast the context to WorklogActivity, so the adapter must be built with that
 * activity. setUnreadIds does not redraw, so callers must refresh the list themselves.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.VoicePlayer;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.model.worklog.WorklogImage;
import cn.obsaren.energon.model.worklog.WorklogRecord;
import cn.obsaren.energon.model.worklog.WorklogType;
import cn.obsaren.energon.model.worklog.WorklogVoice;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridImageInfo;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;
import cn.obsaren.energon.reslib.widget.ninegrid.preview.NineGridPreviewAdapter;
import cn.obsaren.energon.ui.worklog.WorklogActivity;
import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WorklogAdapter2 extends BaseAdapter {


    private Context context;
    private List<WorklogRecord> records;
    /**
     * Matched with contains against each worklog id, so it must be non-null when rows are drawn.
     */
    private String unreadIds;

    public WorklogAdapter2(Context context, List<WorklogRecord> records, String unreadIds) {
        this.context = context;
        this.records = records;
        this.unreadIds = unreadIds;
    }

    public void setUnreadIds(String unreadIds) {
        // No redraw happens here; the caller must call notifyDataSetChanged.
        this.unreadIds = unreadIds;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int i) {
        return getRecord(i);
    }

    public WorklogRecord getRecord(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        WorklogRecord record = getRecord(i);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_worklog, null);
            holder = new ViewHolder();
            holder.nineGrid =
                    ViewHolders.findView(convertView, R.id.nineGrid);
            holder.avatar =
                    ViewHolders.findView(convertView, R.id.img_avatar);
            holder.name =
                    ViewHolders.findView(convertView, R.id.tv_name);
            holder.postTime =
                    ViewHolders.findView(convertView, R.id.tv_post_time);
            holder.location =
                    ViewHolders.findView(convertView, R.id.tv_location);
            holder.voiceLength =
                    ViewHolders.findView(convertView, R.id.tv_voice_length);
            holder.playStateIcon =
                    ViewHolders.findView(convertView, R.id.iv_play_state);
            holder.shareText =
                    ViewHolders.findView(convertView, R.id.tv_share_txt);
            holder.worklogType =
                    ViewHolders.findView(convertView, R.id.tv_worklog_type);
            holder.reviewState =
                    ViewHolders.findView(convertView, R.id.tv_review_state);
            holder.unreadTip = ViewHolders.findView(convertView,R.id.iv_unreadTip);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null record leaves the recycled row's old contents in place.
        if (record != null) {

            UserInfo userInfo = MyApplication.getInstance().getUserInfo();

            Contact contact = null;

            // Compares ids ignoring case; both the user id and the author must be non-null.
            if (userInfo.getUserID().toLowerCase().equals(record.getAuthor().toLowerCase())) {
                // For the signed-in author, a Contact is built from the user info instead of
                // looked up.
                contact = new Contact();
                contact.setHighImageUrl(userInfo.getHighImageUrl());
                contact.setUser_name(userInfo.getUserName());
            } else {
                contact = MyApplication.getInstance().findContact(record.getAuthor());
            }

            // An unknown author gets a blank name and the default avatar, so a recycled row does
            // not show the previous author.
            if (contact != null) {
                holder.name.setText(contact.getUser_name());
                GlideImageLoader2.loadWithOptions(context, holder.avatar,
                        contact.getHighImageUrl(), 5,
                        R.drawable.touxiang, R.drawable.touxiang, null);
            } else {
                holder.name.setText("");
                holder.avatar.setImageResource(R.drawable.touxiang);
            }

            holder.worklogType.setText(WorklogType.getText(record.getWorklog_type()));
            // Takes the first ten characters, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd". A
            // shorter string throws StringIndexOutOfBoundsException.
            holder.postTime.setText(record.getPost_time().substring(0, 10));

            // Review state 0 shows the not-reviewed label with green styling. Any other value
            // shows the reviewed label in gray.
            if (record.getReviewState() == 0) {
                holder.reviewState.setText("未点评");
                holder.reviewState.setTextColor(context.getResources().getColor(R.color.audit_in_color));
                holder.reviewState.setBackgroundResource(R.drawable.shape_stroke_round_green);

            } else {
                holder.reviewState.setText("已点评");
                holder.reviewState.setTextColor(context.getResources().getColor(R.color.line_color));
                holder.reviewState.setBackgroundResource(R.drawable.shape_stroke_round_gray);
            }

            if (unreadIds.contains(record.getWorklog_id())) {
                holder.unreadTip.setVisibility(View.VISIBLE);
            } else {
                holder.unreadTip.setVisibility(View.GONE);
            }


            String content = record.getWorklog_content();
            // The content becomes a Spannable through SmileUtils and is set as SPANNABLE so its
            // spans survive.
            Spannable span = SmileUtils.getSmiledText(context, content);
            // 设置内容
            holder.shareText.setText(span, TextView.BufferType.SPANNABLE);

            List<WorklogVoice> voices = record.getVoiceList();

            // Parses only when the list is empty and the JSON is not blank. Storing the result on
            // the record lets later binds of the same record skip parsing.
            if (CollectionUtil.isEmpty(voices) && !StringUtils.isBlank(record.getVoiceJSON())) {

                String voiceJson = record.getVoiceJSON();
                List<WorklogVoice> voiceList = JsonUtil.parseList(voiceJson, WorklogVoice.class);
                record.setVoiceList(voiceList);
                voices = record.getVoiceList();

            }

            if (!CollectionUtil.isEmpty(voices)) {

                holder.playStateIcon.setVisibility(View.VISIBLE);
                // Only the first clip is shown, with its length followed by two single quotes; for
                // example, 12 becomes "12''".
                holder.voiceLength.setText(voices.get(0).getVoice_length() + "''");
                holder.voiceLength.setVisibility(View.VISIBLE);

                String url = FileRequest.getInstance().buildAudioUrl(voices.get(0).getVoice_id());

                // The length label and the icon each get their own VoicePlayer for the same URL,
                // so tapping either one starts playback.
                holder.voiceLength.setOnClickListener(new VoicePlayer(url, holder.playStateIcon, (WorklogActivity) context));
                holder.playStateIcon.setOnClickListener(new VoicePlayer(url, holder.playStateIcon, (WorklogActivity) context));
            } else {
                // With no voice, the text is cleared and both views are hidden so recycled rows
                // drop the old clip.
                holder.voiceLength.setText("");
                holder.playStateIcon.setVisibility(View.GONE);
                holder.voiceLength.setVisibility(View.GONE);
            }

            List<WorklogImage> images = record.getImageList();
            if (CollectionUtil.isEmpty(images) && !StringUtils.isBlank(record.getImageJSON())) {
                String imageJson = record.getImageJSON();
                // Parsed images are kept only in this local variable, so they are parsed again on
                // every bind.
                images = JsonUtil.parseList(imageJson, WorklogImage.class);
            }


            ArrayList<NineGridImageInfo> imageInfoList = new ArrayList<>();
            if (!CollectionUtil.isEmpty(images)) {


                for(int j=0;j<images.size();j++ ){

                    NineGridImageInfo imageInfo = new NineGridImageInfo();
                    // Each image id yields two URLs from buildImageUrl: one with 360 for the
                    // thumbnail and one with 0 for the big image.
                    imageInfo.setThumbnailUrl(FileRequest.getInstance().buildImageUrl(
                            images.get(j).getImage_id(), 360));
                    imageInfo.setBigImageUrl(FileRequest.getInstance().buildImageUrl(
                            images.get(j).getImage_id(), 0));

                    imageInfoList.add(imageInfo);
                }
            }

            // A new grid adapter is set on every bind, with an empty list when there are no
            // images, so a recycled row drops its old pictures.
            NineGridPreviewAdapter previewAdapter = new NineGridPreviewAdapter(context, imageInfoList) ;
            holder.nineGrid.setAdapter(previewAdapter);

        }

        return convertView;
    }

    /**
     * Caches the row's child views on its tag for reuse by recycled rows.
     */
    class ViewHolder {
        public NineGridView nineGrid;
        public ImageView avatar;
        public TextView name;
        public TextView location;
        public TextView postTime;
        public TextView voiceLength;
        public ImageView playStateIcon;
        public TextView shareText;
        public TextView worklogType;
        public TextView reviewState;
        public ImageView unreadTip;

    }
}
