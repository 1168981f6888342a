/*
 * Shows KPI items in an expandable list. Each item is a group row with its name and compliance
 * rate; expanding it reveals a single child row with the planned value, the accomplished value and
 * the rate again. Group and child both resolve to the same KpiItem, because the child lookup
 * ignores childPosition. The group's rate text shows a right arrow when collapsed and a down arrow
 * when expanded. Optional goal and real click listeners receive taps on the child's numbers, with
 * the view and the group and child indexes. The listeners are read when a child row is bound, so
 * they should be set before the list draws.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.performance.Kpi.KpiItem;

import java.util.List;

public class KpiExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<KpiItem> kpiItems;
    private Drawable downArrow;
    private Drawable rightArrow;
    private GoalClickListener goalListener;
    private RealClickListener realListener;

    public void setGoalClickListener(GoalClickListener goalListener) {
        this.goalListener = goalListener;
    }

    public void setRealClickListener(RealClickListener realListener) {
        this.realListener = realListener;
    }

    public KpiExpandableAdapter(Context context, List<KpiItem> kpis) {
        inflater = LayoutInflater.from(context);
        kpiItems = kpis;
        // setCompoundDrawables draws each drawable at its own bounds, so each arrow is given its
        // minimum size here; without bounds it would be drawn at zero size.
        rightArrow = ContextCompat.getDrawable(context, R.drawable.arrow_to_right);
        downArrow = ContextCompat.getDrawable(context, R.drawable.arrow_to_bottom);
        rightArrow.setBounds(0, 0, rightArrow.getMinimumWidth(), rightArrow.getMinimumHeight());
        downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
    }

    @Override
    public int getGroupCount() {
        return kpiItems != null ? kpiItems.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child: the detail row for the same KPI.
        return 1;
    }

    public KpiItem getKpiItem(int groupPosition) {
        return kpiItems.get(groupPosition);
    }

    /**
     * childPosition is not used; the child maps to its group's item.
     */
    public KpiItem getKpiItem(int groupPosition, int childPosition) {
        return kpiItems.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getKpiItem(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getKpiItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This is always 0, since each group has one child.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are plain positions, so they are not reported as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder gv;
        if (convertView == null) {
            gv = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.groupitem_kpi, parent, false);
            gv.nameView = (TextView) convertView.findViewById(R.id.tv_kpiName);
            gv.rateView = (TextView) convertView.findViewById(R.id.tv_complianceRate);
            convertView.setTag(gv);
        } else {
            gv = (GroupViewHolder) convertView.getTag();
        }
        final KpiItem kpi = getKpiItem(groupPosition);
        gv.nameView.setText(kpi.getName());
        gv.rateView.setText(kpi.getComplianceRate());
        // The arrow is set from the expansion state on every bind, so a recycled group view never
        // keeps the wrong arrow.
        if (isExpanded) {
            gv.rateView.setCompoundDrawables(null, null, downArrow, null);
        } else {
            gv.rateView.setCompoundDrawables(null, null, rightArrow, null);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final ChildViewHolder cv;
        if (convertView == null) {
            cv = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.childitem_kpi, parent, false);
            cv.goalView = (TextView) convertView.findViewById(R.id.tv_goal);
            cv.realView = (TextView) convertView.findViewById(R.id.tv_real);
            cv.rateView = (TextView) convertView.findViewById(R.id.tv_complianceRate);
            convertView.setTag(cv);
        } else {
            cv = (ChildViewHolder) convertView.getTag();
        }
        final KpiItem kpi = getKpiItem(groupPosition, childPosition);
        cv.goalView.setText(String.valueOf(kpi.getPlanned()));
        cv.realView.setText(String.valueOf(kpi.getAccomplished()));
        cv.rateView.setText(kpi.getComplianceRate());
        // A click handler is attached only when a listener has been set. It captures the positions
        // of this bind, and each later bind replaces it with new ones.
        if (goalListener != null) {
            cv.goalView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goalListener.onGoalClick(cv.goalView, groupPosition, childPosition);
                }
            });
        }
        if (realListener != null) {
            cv.realView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    realListener.onRealClick(cv.realView, groupPosition, childPosition);
                }
            });
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; taps are handled through the goal and real click
        // callbacks instead.
        return false;
    }

    public interface GoalClickListener {
        /**
         * Goal数字被点击后的回调
         *
         * @param view 被点击的View
         * @param groupPosition item所在的分组下标
         * @param childPosition child在分组中的下标
         */
        public void onGoalClick(View view, int groupPosition, int childPosition);
    }

    public interface RealClickListener {
        /**
         * Real数字被点击后的回调
         *
         * @param view 被点击的View
         * @param groupPosition item所在的分组下标
         * @param childPosition child在分组中的下标
         */
        public void onRealClick(View view, int groupPosition, int childPosition);
    }

    private static class ChildViewHolder {
        TextView goalView;
        TextView realView;
        TextView rateView;
    }

    private static class GroupViewHolder {
        TextView nameView;
        TextView rateView;
    }

}
