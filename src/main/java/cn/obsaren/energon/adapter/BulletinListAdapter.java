/*
 * Binds a list of bulletin posts into recycled row views: the poster's avatar and name, the post
 * date, an optional voice clip, the text, an image grid and the distance. Each row looks up the
 * poster among the application's contacts. It compares the poster with the user captured at
 * construction to decide whether the delete button shows. Delete clicks are passed to the listener
 * registered through setOnDeleteListener, with the row position.
 */
package cn.obsaren.energon.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.VoicePlayer;
import cn.obsaren.energon.model.Bulletin;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.ImageInfo;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridImageInfo;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;
import cn.obsaren.energon.reslib.widget.ninegrid.preview.NineGridPreviewAdapter;
import cn.obsaren.energon.widget.MyTextView;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 企信列表适配器
 */
public class BulletinListAdapter extends BaseAdapter {

    /**
     * Callback for the delete button; it receives the adapter position of the row whose button was
     * pressed.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    private Activity activity;
    private LayoutInflater inflater;
    private List<Bulletin> bulletins;
    private UserInfo currentUser;
    private int screenWidth;       //屏幕宽（像素）
    private int spacing;           //九宫格间距（像素）
    private OnDeleteListener deleteListener;

    public BulletinListAdapter(Activity activity, List<Bulletin> bulletins) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.bulletins = bulletins;
        // Read once here, so a user change after the adapter is built is not seen when rows are
        // bound.
        this.currentUser = MyApplication.getInstance().getUserInfo();
        //算出屏幕宽度和九宫格间距
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        spacing = DensityUtil2.dpToPx(activity, 10.0F);
    }

    /**
     * May be set before or after rows are bound, because the click handler reads the field when
     * clicked rather than when bound.
     */
    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can show nothing without data.
        return bulletins!=null? bulletins.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the bulletin itself rather than the position.
        return getBulletin(position);
    }

    public Bulletin getBulletin(int position) {
        return bulletins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BulletinViewHolder viewHolder;
        // A new row inflates the layout, resolves every child once and stores them in a holder via
        // setTag; a recycled row just takes the holder back from getTag.
        if (convertView == null) {
            viewHolder = new BulletinViewHolder();
            convertView = inflater.inflate(R.layout.item_dynamic, parent, false);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.audioView = (TextView) convertView.findViewById(R.id.tv_audio);
            viewHolder.contentView = (MyTextView) convertView.findViewById(R.id.tv_content);
            viewHolder.imageGridView = (NineGridView) convertView.findViewById(R.id.nineGrid);
            viewHolder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.commentView = (ImageView) convertView.findViewById(R.id.iv_comment);
            viewHolder.commentsLayout = (LinearLayout) convertView.findViewById(R.id.ll_comments);
            viewHolder.likesView = (TextView) convertView.findViewById(R.id.tv_likes);
            viewHolder.commentList = (ListView) convertView.findViewById(R.id.lv_comments);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BulletinViewHolder) convertView.getTag();
        }
        final Bulletin bulletin = getBulletin(position);
        Contact user = MyApplication.getInstance().findContact(bulletin.getPoster());
        // An unknown poster gets an empty Contact, so the getter calls below have an object to
        // work on.
        if (user == null) {
            user = new Contact();
        }
        // Only a non-blank avatar URL goes to the image loader, which shows the default avatar
        // while loading and on error; otherwise that drawable is set directly, so a recycled row
        // never keeps the previous poster's picture.
        if(!StringUtils.isBlank(user.getHighImageUrl())) {
            GlideImageLoader2.loadWithPlaceholderAndError(activity, viewHolder.avatarView, user.getHighImageUrl(), 5,
                    R.drawable.touxiang, R.drawable.touxiang);
        }
        else {
            viewHolder.avatarView.setImageResource(R.drawable.touxiang);
        }
        viewHolder.nameView.setText(user.getUser_name());

        //长度为10个字符时只有日期，直接显示
        if(bulletin.getPostTime().length() == 10)
            viewHolder.dateView.setText(bulletin.getPostTime());
        //否则解析后格式化为日期
        else {
            // Longer timestamps are parsed and cut to the "yyyy-MM-dd" pattern, which is itself 10
            // characters, matching the branch above.
            viewHolder.dateView.setText(DateUtil.formatDate(DateUtil.parseDate(bulletin.getPostTime()), "yyyy-MM-dd"));
        }
        // getVoiceLength must hold a decimal integer; any other text makes parseInt throw and the
        // row fails to bind. For "12" the label reads 12 followed by a double quote, and a click
        // plays the voice URL through a VoicePlayer bound to this label.
        int audioLength = Integer.parseInt(bulletin.getVoiceLength());
        if (audioLength>0) {
            viewHolder.audioView.setVisibility(View.VISIBLE);
            viewHolder.audioView.setText(String.format("%d\"",audioLength));
            viewHolder.audioView.setOnClickListener(new VoicePlayer(bulletin.getVoiceUrl(), viewHolder.audioView,activity));
        }
        else
            viewHolder.audioView.setVisibility(View.GONE);
        // The delete button shows only when the poster matches the current user ID, ignoring case.
        // position is captured as final so the click reports the row this view was bound for.
        if(currentUser.getUserID().equalsIgnoreCase(bulletin.getPoster())) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(deleteListener !=null)
                        deleteListener.onDelete(position);
                }
            });
        }
        else {
            // INVISIBLE rather than GONE keeps the button's space, so the header layout lines up
            // whether or not the post is deletable.
            viewHolder.deleteView.setVisibility(View.INVISIBLE);
        }
        String text = bulletin.getText();
        boolean textEmpty = StringUtils.isBlank(text);
        // The text is still handed to the view when hidden, so a recycled row never keeps the old
        // text.
        viewHolder.contentView.setVisibility(textEmpty ? View.GONE : View.VISIBLE);
        viewHolder.contentView.setSmiledText(text);
        List<ImageInfo> imageInfoList = bulletin.getImageList();
        ArrayList<NineGridImageInfo> imageList = new ArrayList<NineGridImageInfo>();
        if (!CollectionUtil.isEmpty(imageInfoList)) {
            for (ImageInfo imageInfo : imageInfoList) {
                NineGridImageInfo ii = new NineGridImageInfo();
                // Only the exact query "?ImageScale=120" is rewritten to 360, asking for a larger
                // thumbnail; URLs without it pass through unchanged. A null thumbnail URL would
                // throw here.
                ii.setThumbnailUrl(imageInfo.getThumbnailUrl().replace("?ImageScale=120", "?ImageScale=360"));
                ii.setImageUrl(imageInfo.getImageUrl());
                imageList.add(ii);
            }
        }
        // A fresh preview adapter is set on every bind, with an empty list when the post has no
        // images, so a recycled grid drops the previous row's pictures.
        viewHolder.imageGridView.setAdapter(new NineGridPreviewAdapter(activity, imageList));
        String distance = bulletin.getDistance();
        if(StringUtils.isBlank(distance)) {
            viewHolder.distanceView.setVisibility(View.GONE);
        }
        else {
            viewHolder.distanceView.setText(distance);
            viewHolder.distanceView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the child views of one row so getView does not search the layout again on each bind.
     */
    private static final class BulletinViewHolder {

        ImageView avatarView;        //头像
        TextView nameView;           //姓名
        TextView dateView;           //时间
        ImageView deleteView;        //删除按钮
        TextView audioView;          //音频
        MyTextView contentView;      //文字
        NineGridView imageGridView;  //图片九宫格
        TextView distanceView;       //距离（可空）
        ImageView commentView;       //评论按钮
        LinearLayout commentsLayout; //评论布局
        TextView likesView;          //点赞列表
        ListView commentList;        //评论列表
    }
}
