/*
 * Shows a plain list of notices, each row filling a message and a time from the Notice at that
 * position.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.Notice;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    private Context context;
    private List<Notice> notices;

    public NoticeAdapter(Context context, List<Notice> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Notice itself, fetched through getNotice.
        return getNotice(position);
    }

    public Notice getNotice(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            // No parent is passed, so the layout's root params are ignored and the list supplies
            // its own.
            view = LayoutInflater.from(context).inflate(R.layout.item_notice, null);
        }

        TextView msg = (TextView)view.findViewById(R.id.tv_notice_msg);
        TextView time = (TextView)view.findViewById(R.id.tv_notice_time);

        Notice notice = getNotice(position);
        // A null entry skips binding and leaves whatever text the view already holds.
        if (notice != null) {
            msg.setText(notice.getContent());
            time.setText(notice.getTime());
        }

        return view;
    }
}
