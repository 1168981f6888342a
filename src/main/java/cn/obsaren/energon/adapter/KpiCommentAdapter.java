/*
 * Binds a list of KPI comments to rows that show the author's avatar and name, the creation time
 * and the comment text. getView inflates item_comment for a new row and stores its four child
 * views in a KpiCommentViewHolder tag, so recycled rows skip the lookups. The author is found by
 * passing the comment's createBy value to MyApplication.findContact, and the time string is
 * reformatted before it is shown.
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
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.performance.Kpi;
import com.talvevo.lib.util.GlideImageLoader2;

import java.util.List;

public class KpiCommentAdapter extends BaseAdapter {
    private List<Kpi.KpiComment> comments;
    private LayoutInflater inflater;

    public KpiCommentAdapter(Context context, List<Kpi.KpiComment> comments) {
        inflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        return getComment(i);
    }

    /**
     * Used by getItem and getView; it indexes the list directly, so it expects a position below
     * getCount.
     */
    public Kpi.KpiComment getComment(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        KpiCommentViewHolder holder;
        if (view == null) {
            holder = new KpiCommentViewHolder();
            view = inflater.inflate(R.layout.item_comment, viewGroup, false);
            holder.avatar = (ImageView) view.findViewById(R.id.img_avatar);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.time = (TextView) view.findViewById(R.id.tv_time);
            holder.content = (TextView) view.findViewById(R.id.tv_content);
            // The holder is attached only when the row is first inflated, and the else branch
            // relies on it being there.
            view.setTag(holder);
        } else {
            holder = (KpiCommentViewHolder) view.getTag();
        }
        Kpi.KpiComment comment = getComment(i);
        MyApplication application = MyApplication.getInstance();
        Contact user = application.findContact(comment.getCreateBy());
        GlideImageLoader2.load(viewGroup.getContext(), holder.avatar, user.getHighImageUrl());
        holder.name.setText(user.getUser_name());
        // Replacing "T" turns a value shaped like yyyy-MM-ddTHH:mm:ss+08:00 into yyyy-MM-dd
        // HH:mm:ss+08:00, and the check below cuts from the first "+" to leave yyyy-MM-dd
        // HH:mm:ss.
        String timeTxt = comment.getCreateTime().replace("T", " ");
        // strip the time zone offset
        if (timeTxt.contains("+")) {
            timeTxt = timeTxt.substring(0, timeTxt.indexOf("+"));
        }
        holder.time.setText(timeTxt);
        holder.content.setText(comment.getContent());

        return view;
    }

    /**
     * Holds a row's child views so each bind sets text and images without calling findViewById
     * again.
     */
    private static class KpiCommentViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
    }
}
