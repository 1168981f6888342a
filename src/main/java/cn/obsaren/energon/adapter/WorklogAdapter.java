/*
 * Renders work log entries with the author's avatar and name, a type label, the post date, text
 * with smiley spans, an optional voice clip with playback, and a nine-cell image grid. The author
 * is shown from the signed-in user's own profile when the ids match ignoring case, and from the
 * application contact lookup otherwise. Recycled rows are cleared before rebinding so that fields
 * left unset for a record do not show the previous entry's data. Voice playback requires the
 * context to be a QueryWorklogActivity.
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
import cn.obsaren.energon.ui.worklog.QueryWorklogActivity;
import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorklogAdapter extends BaseAdapter {

    private Context context;
    private List<WorklogRecord> records;
    private HashMap<String, View> viewCache;

    public WorklogAdapter(Context context, List<WorklogRecord> records) {
        this.context = context;
        this.records = records;
        viewCache = new HashMap<>();
    }

    @Override
    public int getCount() {
        // Requires a non-null list, since size is read with no guard.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public WorklogRecord getRecord(int position) {
        return this.records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final WorklogRecord worklogRecord = getRecord(position);

        WorklogViewHolder holder = null;
        if (convertView == null) {

            // Inflated without a parent, so the layout's root params are not applied by this call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_worklog, null);

            holder = new WorklogViewHolder();

            holder.nineGridView = (NineGridView) ViewHolders.findView(convertView, R.id.nineGrid);
            holder.avatarView = (ImageView) ViewHolders.findView(convertView, R.id.img_avatar);
            holder.nameView = (TextView) ViewHolders.findView(convertView, R.id.tv_name);
            holder.postTimeView = (TextView) ViewHolders.findView(convertView, R.id.tv_post_time);
            holder.locationView = (TextView) ViewHolders.findView(convertView, R.id.tv_location);
            holder.voiceLengthView = (TextView) ViewHolders.findView(convertView, R.id.tv_voice_length);
            holder.playStateView = (ImageView) ViewHolders.findView(convertView, R.id.iv_play_state);
            holder.shareTextView = (TextView) ViewHolders.findView(convertView, R.id.tv_share_txt);
            holder.worklogTypeView = (TextView) ViewHolders.findView(convertView, R.id.tv_worklog_type);
            holder.reviewStateView = (TextView) ViewHolders.findView(convertView, R.id.tv_review_state);

            convertView.setTag(holder);
        } else {
            holder = (WorklogViewHolder) convertView.getTag();
            // Clears the fields that the binding below may leave unset. For example, the name and
            // avatar are only written when a contact is found, so without this step an unresolved
            // author would show the previous row's name.
            holder.nameView.setText("");
            holder.shareTextView.setText("");
            holder.voiceLengthView.setText("");
            holder.locationView.setText("");
            holder.locationView.setVisibility(View.GONE);
            holder.postTimeView.setText("");
            // customer_icon is the fallback avatar for recycled rows whose author cannot be
            // resolved.
            holder.avatarView.setImageResource(R.drawable.customer_icon);
            holder.voiceLengthView.setVisibility(View.GONE);
            holder.playStateView.setVisibility(View.GONE);
        }

        if (worklogRecord != null) {

            Contact contact = null;

            // The user info and the record's author must both be non-null for the id comparison
            // below.
            UserInfo userInfo = MyApplication.getInstance().getUserInfo();

            // The ids are compared after lowercasing both, so "ABC" and "abc" count as the same
            // author.
            if(userInfo.getUserID().toLowerCase().equals(worklogRecord.getAuthor().toLowerCase())){
                // A temporary Contact built from the signed-in user's profile lets their own
                // entries go through the same display code as other authors.
                contact = new Contact();
                contact.setHighImageUrl(userInfo.getHighImageUrl());
                contact.setUser_name(userInfo.getUserName());
            }else {
                contact = MyApplication.getInstance().findContact(worklogRecord.getAuthor());
            }


            if (contact != null) {
                holder.nameView.setText(contact.getUser_name());

                // A blank image URL shows the touxiang drawable instead of loading anything.
                if (!StringUtils.isBlank(contact.getHighImageUrl())) {
                    GlideImageLoader2.loadWithPlaceholder(context, holder.avatarView, contact.getHighImageUrl(), 5);
                } else {
                    holder.avatarView.setImageResource(R.drawable.touxiang);
                }
            }

            int type = worklogRecord.getWorklog_type();

            holder.worklogTypeView.setText(WorklogType.getText(type));
            // Keeps the first 10 characters, the length of a year-month-day prefix. The post time
            // must be at least 10 characters long, or substring throws.
            holder.postTimeView.setText(worklogRecord.getPost_time().substring(0, 10));

            String reviewText = "未批阅";
            // Only state 1 reads as 已批阅; any other value keeps 未批阅. The label is filled but then
            // hidden on every bind.
            if (worklogRecord.getReviewState() == 1) {
                reviewText = "已批阅";
            }

            holder.reviewStateView.setText(reviewText);
            holder.reviewStateView.setVisibility(View.GONE);

            final String worklogContent = worklogRecord.getWorklog_content();

            Spannable annotatedText = SmileUtils.getSmiledText(context, worklogContent);

            // Setting the text as SPANNABLE keeps the spans produced by SmileUtils.getSmiledText.
            holder.shareTextView.setText(annotatedText, TextView.BufferType.SPANNABLE);

            final List<WorklogVoice> voiceList = worklogRecord.getVoiceList();




            // Only the first voice entry is shown, with its length followed by two apostrophes.
            // Any further entries are ignored.
            if (!CollectionUtil.isEmpty(voiceList)) {

                holder.playStateView.setVisibility(View.VISIBLE);
                holder.voiceLengthView.setText(voiceList.get(0).getVoice_length() + "''");
                holder.voiceLengthView.setVisibility(View.VISIBLE);


                String url = FileRequest.getInstance().buildAudioUrl(voiceList.get(0).getVoice_id());

                // Fresh VoicePlayer listeners replace those left on a recycled row, so playback
                // always uses this record's URL. The cast requires the context to be a
                // QueryWorklogActivity.
                holder.voiceLengthView.setOnClickListener(new VoicePlayer(url, holder.playStateView, (QueryWorklogActivity) context));
                holder.playStateView.setOnClickListener(new VoicePlayer(url, holder.playStateView, (QueryWorklogActivity) context));

            } else {
                holder.voiceLengthView.setText("");
                holder.playStateView.setVisibility(View.GONE);
                holder.voiceLengthView.setVisibility(View.GONE);
            }

            List<WorklogImage> worklogImages = worklogRecord.getImageList();

            ArrayList<NineGridImageInfo> list = new ArrayList<>();

            // Each image gets a thumbnail URL built with size 240 and an original URL built with
            // 0. A null or empty list leaves the grid data empty.
            if (!CollectionUtil.isEmpty(worklogImages)) {
                for (WorklogImage worklogImage : worklogImages) {
                    NineGridImageInfo info = new NineGridImageInfo();
                    info.setThumbnailUrl(FileRequest.getInstance().buildImageUrl(worklogImage.getImage_id(), 240));
                    info.setOriginalUrl(FileRequest.getInstance().buildImageUrl(worklogImage.getImage_id(), 0));
                    list.add(info);
                }

            }

            // A new adapter is set on every bind, even an empty one, so a recycled row never keeps
            // the previous entry's images.
            holder.nineGridView.setAdapter(new NineGridPreviewAdapter(context, list));

        }

        return convertView;
    }

    class WorklogViewHolder {

        public NineGridView nineGridView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView shareTextView;
        public TextView voiceLengthView;
        public ImageView playStateView;
        public TextView locationView;
        public TextView postTimeView;
        public TextView worklogTypeView;
        public TextView reviewStateView;

    }
}
