/*
 * Lists project schedule groups with name, creation date, completion ratio, owner and status. The
 * status text and colour come from comparing accomplished with total task counts. The owner id is
 * resolved through the application-wide contact lookup, and "--" is shown when it cannot be
 * resolved. A null list shows no rows.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.projectschedule.ProjectItem;

import java.util.List;

public class ProjectScheduleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ProjectItem> items;

    public ProjectScheduleAdapter(Context context, List<ProjectItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getProjectItem(position);
    }

    public ProjectItem getProjectItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectScheduleViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ProjectScheduleViewHolder();
            convertView = inflater.inflate(R.layout.item_projectschedule, parent, false);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.completionRatioView = (TextView) convertView.findViewById(R.id.tv_completionRatio);
            viewHolder.chargeManView = (TextView) convertView.findViewById(R.id.tv_chargeMan);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProjectScheduleViewHolder) convertView.getTag();
        }

        final ProjectItem projectItem = this.getProjectItem(position);

        viewHolder.nameView.setText(projectItem.getGroupName());
        String date = projectItem.getCreateTime();
        // Keeps only the text before the first T, which drops the time part of a timestamp shaped
        // like date T time. A string with no T is shown whole. The create time must be non-null.
        viewHolder.timeView.setText(date.split("T")[0]);
        int accomplishedTask = projectItem.getAccomplishedTasks();
        int totalTasks = projectItem.getTotalTasks();

        // For example, 3 done out of 5 shows as 3/5.
        viewHolder.completionRatioView.setText(accomplishedTask + "/" + totalTasks);

        // Only strictly fewer accomplished than total counts as unfinished. So 5/5, 6/5 and 0/0
        // all show 已完成 in green, while 2/5 shows 未完成 in red.
        if(accomplishedTask < totalTasks){
            viewHolder.statusView.setText("未完成");
            viewHolder.statusView.setTextColor(Color.parseColor("#f13b23"));
        }else {
            viewHolder.statusView.setText("已完成");
            viewHolder.statusView.setTextColor(Color.parseColor("#74ba0f"));
        }

        Contact contact = MyApplication.getInstance().findContact(projectItem.getGroupOwner());
        if(contact != null && contact.getUser_name() != null){
            viewHolder.chargeManView.setText(contact.getUser_name());
        }else {
            // Used when the owner is unknown or has no name.
            viewHolder.chargeManView.setText("--");
        }

        return convertView;
    }

    private static class ProjectScheduleViewHolder {
        TextView nameView;
        TextView timeView;
        TextView completionRatioView;
        TextView chargeManView;
        TextView statusView;
    }
}
