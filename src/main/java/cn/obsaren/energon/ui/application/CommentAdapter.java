/*
 * Feeds a list of application comments to a list widget, one row per comment, showing the author's
 * avatar and name plus the creation time and text. The author is found with
 * MyApplication.findContact using the comment's creator id. getView inflates item_comment only
 * when no recycled row is given. It caches the four child views in a CommentViewHolder set as the
 * row's tag, so later bindings only fill in data.
 */
package cn.obsaren.energon.ui.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.application.ApplicationComment;

import com.talvevo.lib.util.GlideImageLoader2;

import java.util.List;

/**
 * 评论展示
 */
public class CommentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Held by reference, not copied. A null list gives a count of zero, but getComment indexes it
     * directly, so positions must stay below getCount.
     */
    private List<ApplicationComment> comments;

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public CommentAdapter(Context context, List<ApplicationComment> commentList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.comments = commentList;
    }

    @Override
    public int getCount() {
        return comments != null ? comments.size() : 0;
    }

    public ApplicationComment getComment(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentViewHolder viewHolder;
        // A null convertView means a new row must be inflated. Otherwise the holder saved by
        // setTag is reused, which skips the findViewById lookups.
        if (convertView == null) {
            viewHolder = new CommentViewHolder();
            convertView = inflater.inflate(R.layout.item_comment, parent, false);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        ApplicationComment comment = getComment(position);
        MyApplication application = MyApplication.getInstance();
        Contact contact = application.findContact(comment.getCreateBy());

        GlideImageLoader2.loadWithPlaceholderAndError(context, viewHolder.avatar, contact.getHighImageUrl(), 0, R.drawable.sample_avatar, R.drawable.sample_avatar);
        viewHolder.name.setText(contact.getUser_name());
        // 处理时间显示
        String time = comment.getCreateTime();
        // Normalizes a timestamp such as yyyy-MM-ddTHH:mm:ss.fff. The T becomes a space, then
        // anything past the 19 characters of yyyy-MM-dd HH:mm:ss is cut off.
        if (time.contains("T")) {
            time = time.replace("T", " ");
        }
        if (time.length() > 19) {
            time = time.substring(0, 19);
        }
        viewHolder.time.setText(time);
        viewHolder.content.setText(comment.getContent());

        return convertView;
    }

    private static class CommentViewHolder {

        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
    }
}
