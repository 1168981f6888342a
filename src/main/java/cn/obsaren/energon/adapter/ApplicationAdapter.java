/*
 * Feeds a list with application records, one row for each ApplicationDao in the list given to the
 * constructor. Each row looks up the proposer among the app's contacts, loads an avatar, trims the
 * date, and turns the numeric type and state codes into labels and a text color. A row shows an
 * unread marker when its record id is found inside the unreadIds string. setUnreadIds swaps that
 * string and redraws. The list is kept by reference, so a caller that changes it must call
 * notifyDataSetChanged itself.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.application.ApplicationDao;

import com.talvevo.lib.util.GlideImageLoader2;

import java.util.List;

/**
 * 申请 列表
 */

public class ApplicationAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied. It may be null; getCount then reports zero, so no row is ever
     * requested.
     */
    private List<ApplicationDao> applications;
    private Context context;
    private int approvedColor;
    private int disagreeColor;
    private int grayColor;
    /**
     * Matched with String.contains against each record id, so it must be non-null whenever rows
     * are drawn.
     */
    private String unreadIds;

    public void setUnreadIds(String unreadIds) {
        this.unreadIds = unreadIds;
        // Redraws the visible rows so their unread markers follow the new string.
        this.notifyDataSetChanged();
    }

    public ApplicationAdapter(Context context, List<ApplicationDao> applications, String unreadIds) {
        this.context = context;
        this.applications = applications;
        this.unreadIds = unreadIds;

        // The three colors are resolved once here instead of on every row bind.
        disagreeColor = ContextCompat.getColor(context, R.color.audit_disagree_color);
        approvedColor = ContextCompat.getColor(context, R.color.audit_in_color);
        grayColor = ContextCompat.getColor(context, R.color.gray);
    }

    @Override
    public int getCount() {
        return this.applications != null ? this.applications.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getApplication(i);
    }

    public ApplicationDao getApplication(int i) {
        return this.applications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder ;
        // Recycled rows reuse the ViewHolder stored in their tag, which skips the findViewById
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_application, viewGroup, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.description = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.unreadTip =(ImageView) convertView.findViewById(R.id.iv_unreadTip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        ApplicationDao applicationDao = getApplication(position);
        Contact proposer = MyApplication.getInstance().findContact(applicationDao.getProposer());
        // A missing contact is replaced by an empty Contact, so the name and avatar calls below
        // run on an object rather than null.
        if(proposer == null) proposer = new Contact();

        // The same sample avatar serves as both placeholder and error image.
        GlideImageLoader2.loadWithPlaceholderAndError(
                context, holder.avatar, proposer.getHighImageUrl(), 0, R.drawable.sample_avatar, R.drawable.sample_avatar);

        holder.name.setText(proposer.getUser_name());

        // Keeps only the date part. "yyyy-MM-ddTHH:mm:ss" is cut at the T, "yyyy-MM-dd HH:mm" at
        // the space, and any other string is shown whole. The date must not be null.
        String date = applicationDao.getProposeDate();
        if(date.contains("T"))
            holder.date.setText(applicationDao.getProposeDate().split("T")[0]);
        else if(date.contains(" "))
            holder.date.setText(applicationDao.getProposeDate().split(" ")[0]);
        else
            holder.date.setText(applicationDao.getProposeDate());

        int applicationType = applicationDao.getType();
        // This default label covers every type not matched below, so anything other than 2 to 7
        // shows it.
        String typeString = "请假申请";

        if(applicationType == 7) {
            typeString = "普通申请";
        } else if(applicationType == 6) {
            typeString = "补卡申请";
        } else if(applicationType == 5) {
            typeString = "加班申请";
        } else if(applicationType == 4) {
            typeString = "借款申请";
        } else if(applicationType == 3) {
            typeString = "报销申请";
        } else if(applicationType == 2) {
            typeString = "出差申请";
        }

        holder.type.setText(typeString);

        holder.description.setText(applicationDao.getDescription());

        int state = applicationDao.getState();
        // The default covers state 0 and any value other than 1, 2 or 3.
        String stateString = "审批中";

        if(state == 3) {
            stateString = "已撤销";
        } else if(state == 2) {
            stateString = "已拒绝";
        } else if(state == 1) {
            stateString = "已通过";
        }

        holder.state.setText(stateString);

        holder.state.setTextColor( state == 2 ? disagreeColor : (state == 0 ? approvedColor : grayColor));
        // The final text color is the disagree color for state 2, the approved color for state 1,
        // and black for every other state.
        holder.state.setTextColor(state == 2 ? disagreeColor : (state == 1 ? approvedColor : Color.BLACK));

        // GONE, rather than INVISIBLE, collapses the marker's space when the record is not unread.
        holder.unreadTip.setVisibility(unreadIds.contains(applicationDao.getId()) ? View.VISIBLE: View.GONE);

        return convertView;
    }

    /**
     * Caches the row's child views on its tag so a recycled row can be rebound without new
     * lookups.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView date;
        TextView type;
        TextView description;
        TextView state;
        ImageView unreadTip;
    }

}
