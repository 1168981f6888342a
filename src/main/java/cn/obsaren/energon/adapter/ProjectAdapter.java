/*
 * Binds project listings to rows showing an image, title, city, funding round, recommendation
 * score, industry and remark. The image is loaded through GlideImageLoader2 with the stored
 * context, and the text fields come straight from the Project getters. A null list shows no rows.
 * A null element skips binding entirely.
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
import cn.obsaren.energon.model.cloudbp.Project;

import com.talvevo.lib.util.GlideImageLoader2;

import java.util.List;

public class ProjectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Project> projects;

    /**
     * Kept for the image loader, which takes a Context on every load.
     */
    private Context context;

    public ProjectAdapter(Context context, List<Project> projects) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.projects = projects;
    }

    @Override
    public int getCount() {
        return projects != null ? projects.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getProject(position);
    }

    public Project getProject(int position) {
        return this.projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectViewHolder holder = null;
        if (convertView == null) {
            holder = new ProjectViewHolder();
            // Inflated against the parent with attach set to false, so the item layout's own
            // layout params are applied without adding the row to the list early.
            convertView = inflater.inflate(R.layout.item_project, parent, false);

            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_projectIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_projectName);
            holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
            holder.investRoundView = (TextView) convertView.findViewById(R.id.tv_investRound);
            holder.suggestValueView = (TextView) convertView.findViewById(R.id.tv_suggestValue);
            holder.investFieldsView = (TextView) convertView.findViewById(R.id.tv_investFields);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);

            convertView.setTag(holder);
        } else {
            holder = (ProjectViewHolder) convertView.getTag();
        }

        final Project project = this.getProject(position);

        // A null element leaves the row untouched, so a recycled view keeps whatever the previous
        // project put there.
        if (project != null) {
            // A load is issued on every bind, so a recycled icon is pointed at the current
            // project's image URL.
            GlideImageLoader2.load(context, holder.iconView, project.getImgUrl());
            holder.nameView.setText(project.getTitle());
            holder.locationView.setText(project.getCity());
            holder.investRoundView.setText(project.getRoundName());
            // The score is inserted with %s; for example, a score of 8 shows as 推荐指数：8.
            holder.suggestValueView.setText(String.format("推荐指数：%s", project.getScore()));
            holder.investFieldsView.setText(project.getIndustryName());

            holder.descView.setText(project.getRemark());
        }

        return convertView;
    }


    private static class ProjectViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView locationView;
        TextView investRoundView;
        TextView suggestValueView;
        TextView investFieldsView;
        TextView descView;
    }
}
