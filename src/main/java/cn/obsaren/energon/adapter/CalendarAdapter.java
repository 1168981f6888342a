/*
 * Lays out one month as a grid of day cells. Leading zero entries pad the first row so that day 1
 * falls under its weekday column. year and month (1-based) pick the month shown. Today's date gets
 * a golden background. Days in the red, yellow or green mark sets get a colored dot; red wins over
 * yellow and yellow over green. getCount rebuilds the days list on each call, and getDay and
 * getView read whatever that call produced. The setters redraw only when a value really changes.
 * Marks are plain day numbers with no month attached, so they apply to whichever month is shown
 * until clearMarks is called.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 日历 表
 */
public class CalendarAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private int year;
    /**
     * The month is 1-based (January is 1), unlike Calendar.MONTH.
     */
    private int month;
    /**
     * The chained assignment also sets year, and the next line sets month, so the adapter starts
     * on the current month.
     */
    private int todayYear = year = Calendar.getInstance().get(Calendar.YEAR);
    private int todayMonth = month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    private int todayDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    /**
     * Rebuilt by getCount: one 0 for each blank leading cell, then 1 up to the number of days in
     * the month.
     */
    private List<Integer> days;

    /**
     * 红色
     */
    private Set<Integer> redDays = new HashSet<>();

    /**
     * 黄色
     */
    private Set<Integer> yellowDays = new HashSet<>();

    /**
     * 绿色
     */
    private Set<Integer> greenDays = new HashSet<>();

    /**
     * @return int[] 此时的 年 和 月
     */
    public int[] getYearMonth() {
        // A new array is built on each call, so a caller changing it does not affect the adapter.
        return new int[]{year, month};
    }

    public void setYearMonth(int year, int month) {
        // Redraws only when the year or month actually differs.
        if (!(this.year == year && this.month == month)) {
            this.year = year;
            this.month = month;
            notifyDataSetChanged();
        }
    }

    /**
     * @return 返回 设置的 today 年月日
     */
    public int[] getToday() {
        return new int[]{todayYear, todayMonth, todayDay};
    }

    /**
     * 设置今天日期
     */
    public void setToday(int year, int month, int day) {
        if (!(year == todayYear && todayMonth == month && todayDay == day)) {
            todayYear = year;
            todayMonth = month;
            todayDay = day;
            notifyDataSetChanged();
        }
    }

    /**
     * @param type 1 红色, 2 黄色, 3 绿色
     * @param ds   指定天数
     */
    public void addMarks(int type, Set<Integer> ds) {
        // A null or empty set is ignored and causes no redraw.
        if (ds == null || ds.size() == 0) {
            return;
        }
        switch (type) {
            case 1:
                redDays.addAll(ds);
                notifyDataSetChanged();
                break;
            case 2:
                yellowDays.addAll(ds);
                notifyDataSetChanged();
                break;
            case 3:
                greenDays.addAll(ds);
                notifyDataSetChanged();
                break;
            // Types other than 1, 2 and 3 are ignored without a redraw.
            default:
                break;
        }
    }

    /**
     * 清除所有标记
     */
    public void clearMarks() {
        redDays.clear();
        yellowDays.clear();
        greenDays.clear();
        notifyDataSetChanged();
    }

    public CalendarAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so firstDay - 1 blank cells go before
        // day 1. Example: a 31-day month that starts on a Wednesday (4) gives 3 zeros plus 31
        // days, 34 cells.
        int firstDay = getFirstWeekday();
        int daysCount;
        switch (month) {
            case 12:
            case 7:
            case 8:
            case 3:
            case 5:
            case 10:
            case 1:
                daysCount = 31;
                break;
            case 2:
                // February gets 29 days whenever the year is divisible by 4, and 28 otherwise.
                daysCount = year % 4 == 0 ? 29 : 28;
                break;
            default:
                daysCount = 30;
        }

        if (days == null) {
            days = new ArrayList<>();
        } else {
            days.clear();
        }
        //补全 前 空的 0 值
        if (firstDay != 1) {
            for (int i = 0; i < firstDay - 1; i++) {
                days.add(0);
            }
        }
        for (int i = 1; i <= daysCount; i++) {
            days.add(i);
        }
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return getDay(position);
    }

    public Integer getDay(int position) {
        // Only valid after getCount has filled days for the current year and month.
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_calendar, parent, false);
            holder.dayLayout = (RelativeLayout) convertView.findViewById(R.id.fl_day);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tip = (ImageView) convertView.findViewById(R.id.iv_tip);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final int day = getDay(position);

        // Padding cells (day 0) are hidden and disabled so they cannot be tapped. Real days
        // re-enable and show any recycled view.
        if (day == 0) {
            convertView.setEnabled(false);
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setEnabled(true);
            convertView.setVisibility(View.VISIBLE);
            holder.date.setText(String.valueOf(day));
        }

        // All three parts are compared so the highlight appears only in today's own month. Other
        // cells have their background cleared, because a recycled view may carry the highlight.
        if (todayYear == year && todayMonth == month && todayDay == day) {
            holder.dayLayout.setBackgroundResource(R.drawable.shape_golden_oval);
        } else {
            holder.dayLayout.setBackground(null);
        }

        // A day found in several sets shows only the first match in the order red, yellow, green.
        // An unmarked day has its dot cleared for the same recycling reason.
        if (redDays.contains(day)) {
            holder.tip.setBackgroundResource(R.drawable.shape_oval_red);
        } else if (yellowDays.contains(day)) {
            holder.tip.setBackgroundResource(R.drawable.shape_oval_yellow);
        } else if (greenDays.contains(day)) {
            holder.tip.setBackgroundResource(R.drawable.shape_oval_green);
        } else {
            holder.tip.setBackground(null);
        }


        return convertView;
    }

    /**
     * Starts from the current time and overrides year, month and day 1. Subtracting 1 turns the
     * adapter's 1-based month into Calendar's 0-based one; for example, month 3 becomes MONTH 2
     * (March).
     */
    private int getFirstWeekday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }


    private static class ViewHolder {
        RelativeLayout dayLayout;
        TextView date;
        ImageView tip;
    }
}
