/*
 * Shows either live broadcasts or recorded videos in one row layout, chosen by the ShowType passed
 * to the constructor. getView casts items to LiveInfo in LIVE mode and to VideoInfo in VIDEO mode,
 * so the list's element type must match the mode or the cast throws. Both modes feed three values,
 * a cover URL, an author ID and a viewer count, into shared code. That code shows the cover or a
 * fallback icon and fills the author's avatar, name and job from MyApplication.findContact. Only
 * video mode shows a delete icon, and its tap goes to StaffShowAreaActivity.deleteVideo.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.liveshow.LiveInfo;
import cn.obsaren.energon.model.liveshow.VideoInfo;
import cn.obsaren.energon.ui.av.StaffShowAreaActivity;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;

import java.util.List;

public class LiveShowAdapter<T> extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ShowType showType;
    public enum ShowType {
        LIVE,VIDEO,
    }
    private List<T> items;
    public LiveShowAdapter(Context context, List<T> items, ShowType showType) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.showType = showType;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;

    }

    @Override
    public Object getItem(int i) {
        // There is no null check here; because getCount returns 0 for a null list, the list view
        // does not call this.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LiveShowViewHolder holder;
        // The holder with all eight child views is created and tagged once for each inflated row,
        // then taken back from the tag on reuse.
        if (view == null) {
            holder = new LiveShowViewHolder();
            view = inflater.inflate(R.layout.item_live_show, viewGroup, false);
            holder.videoIcon = (ImageView)view.findViewById(R.id.iv_video_icon);
            holder.cover = (ImageView)view.findViewById(R.id.iv_cover);
            holder.deleteIcon = (ImageView)view.findViewById(R.id.iv_del);
            holder.authorAvatar = (ImageView)view.findViewById(R.id.iv_authorAvatar);
            holder.authorName = (TextView)view.findViewById(R.id.tv_authorName);
            holder.authorIdentity = (TextView)view.findViewById(R.id.tv_authorIdentity);
            holder.watcherSize = (TextView)view.findViewById(R.id.tv_watcherSize);
            holder.watcherSizeTip = (TextView)view.findViewById(R.id.tv_watcherSizeTip);
            view.setTag(holder);
        } else {
            holder = (LiveShowViewHolder)view.getTag();
        }
        String watcherText;
        String vipId;
        String liveIcon;
        if (showType == ShowType.LIVE) {
            // Live mode hides the delete icon, so a listener left on a recycled row by an earlier
            // video bind cannot be reached.
            holder.watcherSizeTip.setText("在看");
            holder.deleteIcon.setVisibility(View.GONE);
            LiveInfo live = (LiveInfo)getItem(position);
            liveIcon = live.getLiveIcon();
            vipId = live.getVipId();
            watcherText = String.valueOf(live.getLookNum());
        } else {
            holder.watcherSizeTip.setText("看过");
            final VideoInfo videoInfo = (VideoInfo)getItem(position);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            // The listener captures this bind's record ID and position. The hosting context must
            // be a StaffShowAreaActivity, or the cast in onClick throws.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((StaffShowAreaActivity)context).deleteVideo(videoInfo.getWTxVideoRecordId(), position);
                }
            });
            liveIcon = videoInfo.getLiveIcon();
            vipId = videoInfo.getVipId();
            watcherText = String.valueOf(videoInfo.getLookNum());
        }
        MyApplication application = MyApplication.getInstance();
        Contact user = application.findContact(vipId);
        // A non-blank cover URL hides the video icon and loads the cover; otherwise only the video
        // icon shows. Setting visibility in both branches stops a recycled row from keeping the
        // other state.
        if (!StringUtils.isBlank(liveIcon)) {
            holder.videoIcon.setVisibility(View.GONE);
            holder.cover.setVisibility(View.VISIBLE);
            GlideImageLoader2.load(context, holder.cover, liveIcon);
        } else {
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.cover.setVisibility(View.GONE);
        }

        // An unknown author, or a blank avatar URL, clears the avatar, and an unknown author also
        // clears the name and identity, so a recycled row shows nothing from a previous author.
        if(user!=null){
            if (!StringUtils.isBlank(user.getHighImageUrl())) {
                GlideImageLoader2.load(context, holder.authorAvatar, user.getHighImageUrl());
            } else {
                holder.authorAvatar.setImageDrawable(null);
            }
            holder.authorName.setText(user.getUser_name());
            holder.authorIdentity.setText(user.getJob());

        } else {
            holder.authorAvatar.setImageDrawable(null);
            holder.authorName.setText("");
            holder.authorIdentity.setText("");
        }
        holder.watcherSize.setText(watcherText);
        return view;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
    private static final class LiveShowViewHolder {
        public ImageView videoIcon;
        public ImageView cover;
        public ImageView deleteIcon;
        public ImageView authorAvatar;
        public TextView authorName;
        public TextView authorIdentity;
        public TextView watcherSize;
        public TextView watcherSizeTip;
    }
}
