/*
 * Binds a list of CommentBean items to item_comment rows, keeping a view holder in each row's tag
 * so a recycled row skips the view lookups. For each comment, the reviewer is looked up through
 * the application's contact lookup. That contact supplies the avatar and name, while the bean
 * supplies the time and the content text.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.CommentBean;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.widget.MyTextView;

import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private List<CommentBean> comments;
    private LayoutInflater inflater;
    private Context context;

    public CommentAdapter(Context context, List<CommentBean> comments) {
        this.context = context;
        this.comments = comments;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, so getItem and getView are never reached for it.
        return comments == null ? 0:comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if(convertView == null){
            holder = new CommentViewHolder();
            convertView = inflater.inflate(R.layout.item_comment, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.content = (MyTextView) convertView.findViewById(R.id.tv_content);
            // Storing the holder in the tag is what lets the else branch reuse the found views
            // when the list recycles this row.
            convertView.setTag(holder);
        }else{
            holder = (CommentViewHolder) convertView.getTag();
        }
        CommentBean bean = (CommentBean) getItem(position);
        if(bean != null){
            // The returned contact is used without a null check, so findContact must return a
            // contact for every reviewer in the list.
            Contact contact = MyApplication.getInstance().findContact(bean.getReviewer());
            // With a blank avatar URL no load is started, so the row's image is cleared instead.
            if(!StringUtils.isBlank(contact.getHighImageUrl())){
                GlideImageLoader2.load(context, holder.avatar, contact.getHighImageUrl());
            }else{
                holder.avatar.setImageDrawable(null);
            }
            holder.name.setText(contact.getUser_name());
            // Turns the T separator into a space and keeps the first 16 characters, so createTime
            // must be at least 16 characters long or substring throws.
            holder.time.setText(bean.getCreateTime().replace("T", " ").substring(0, 16));
            // The raw content is passed on, and any conversion of it is left to MyTextView's
            // setSmiledText.
            holder.content.setSmiledText(bean.getContent());
        }
        return convertView;
    }

    private static final class CommentViewHolder{
        ImageView avatar;
        TextView name;
        TextView time;
        MyTextView content;
    }
}
