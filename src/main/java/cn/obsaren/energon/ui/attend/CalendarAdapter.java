/*
 * Lays out one month as a fixed 42-cell grid of six rows of seven, Sunday first, and draws each
 * cell with its day number, red weekend text, a highlight for today and for the selected day, and
 * a colored dot for that day's attendance state. The constructor records today and calls setMonth,
 * which asks CalendarHelper for the month length and first weekday; fillCells then encodes every
 * cell as a "day.flag" string. getView decodes those strings, compares them with the selected
 * date, and looks the day up in the state map that the activity hands over later through
 * setStateMap.
 */
package cn.obsaren.energon.ui.attend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.SignRecordState;

import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarAdapter extends BaseAdapter {

    /**
     * Used to inflate cells and must be a QueryAttendActivity, because getView casts it to call
     * selectDate.
     */
    private Context context;

    private boolean isLeapyear = false;

    private int daysOfMonth = 0;

    private int dayOfWeek = 0;

    private int lastDaysOfMonth = 0;

    /**
     * Each entry is "<day>.1" for a day of the shown month or " .0" for a padding cell; 42 slots
     * fit any month, since at most six leading blanks plus 31 days is 37.
     */
    private String[] dayNumber = new String[42];

    private CalendarHelper calendarHelper = null;

    private Resources resources = null;

    /**
     * Year, month and day of the Calendar passed to the constructor, as unpadded strings with a
     * 1-based month.
     */
    public String currentYear = "";
    public String currentMonth = "";

    public String currentDay = "";

    /**
     * Unpadded pattern, so today's parts in year_t, month_t and day_t compare directly with
     * String.valueOf of ints in fillCells; "3" would not equal "03".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

    /**
     * Grid index of today's cell; it stays -1 when the shown month does not contain today, so no
     * cell gets the today styling.
     */
    private int daysAttribute = -1;

    /**
     * Year and month actually drawn, set by fillCells; the activity reads them for the title and
     * to build its date strings.
     */
    private String displayYear = "";

    private String displayMonth = "";

    private String displayDay = "";
    /**
     * Today's year, month and day, unpadded, captured once at construction.
     */
    private String year_t = "";
    private String month_t = "";
    private String day_t = "";

    /**
     * Maps an unpadded day-of-month string such as "7" to the attendance state computed for that
     * day.
     */
    private HashMap<String, SignRecordState> stateMap;

    /**
     * Selected day as "yyyy-M-d" without zero padding, matched against an unpadded string that
     * getView builds for each cell.
     */
    private String selectedDate;

    /**
     * Splits today's formatted date on "-" into its three parts; the other constructor chains here
     * first so these are set before fillCells compares against them.
     */
    public CalendarAdapter() {
        Date date = new Date();
        String dateString = sdf.format(date);
        year_t = dateString.split("-")[0];
        month_t = dateString.split("-")[1];
        day_t = dateString.split("-")[2];
    }

    public CalendarAdapter(Context context, Resources resources, Calendar calendar) {
        this();
        this.context = context;
        calendarHelper = new CalendarHelper();
        this.resources = resources;
        currentYear = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is 0-based, so adding 1 gives the 1..12 month that CalendarHelper and
        // fillCells expect.
        currentMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        currentDay = String.valueOf(calendar.get(Calendar.DATE));
        int year = Integer.parseInt(currentYear);
        int month = Integer.parseInt(currentMonth);
        setMonth(year, month);
    }

    @Override
    public int getCount() {
        // The count is 42 whatever the month's length; padding cells fill the rest.
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view brings its holder in the tag, so every cell is reset below: status
        // hidden, text black, and a background set on each path.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date_text);
            holder.statusView = (ImageView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.statusView.setVisibility(View.INVISIBLE);
        // " .0" splits into " " and "0", "12.1" into "12" and "1"; only the day part is used.
        String[] day_color = dayNumber[position].split("\\.");
        String day = day_color[0];
        // 是否显示签到状态
        boolean showState = false;

        holder.dateText.setText(day);
        holder.dateText.setTextColor(Color.BLACK);

        // 判断..
        String d = "" + getDisplayYear() + "-";
        boolean notInCurrentMonth = false;
        if (StringUtils.isBlank(day.trim())) {
            notInCurrentMonth = true;
            holder.dateText.setBackgroundResource(0);
        } else {
            // Builds d as zero-padded yyyy-MM-dd for DateUtil, so day 7 of month 3 ends in
            // "-03-07".
            d += (Integer.parseInt(getDisplayMonth()) < 10) ? "0" + getDisplayMonth() : getDisplayMonth();
            d += "-";
            d += (Integer.parseInt(day) < 10) ? "0" + day : day;
            // The selection check uses the unpadded form instead, because selectedDate is stored
            // as "yyyy-M-d".
            if ((getDisplayYear() + "-" + getDisplayMonth() + "-" + day).equals(getSelectedDate())) {
                holder.dateText.setBackgroundResource(R.drawable.shape_rect_attend_stroke);
            } else {
                holder.dateText.setBackgroundResource(0);
            }
        }

        // distance stays 0 when nothing is selected, so today's cell then gets the same highlight
        // as when today is selected.
        int distance = 0;
        if (!StringUtils.isBlank(getSelectedDate())) {
            distance = DateUtil.daysBeforeToday(getSelectedDate());
        }

        // 当前日期
        if (daysAttribute == position && distance == 0) {
            // Today while today is selected gets the strong highlight, white text and a call to
            // the activity to load today's records; this runs on every bind of the cell, so each
            // redraw reloads them.
            holder.dateText.setBackgroundResource(R.drawable.shape_rect_attend);
            holder.dateText.setTextColor(context.getResources().getColor(R.color.white));
            // 选中今天日期
            ((QueryAttendActivity) context).selectDate(day);
        } else if (daysAttribute == position) {
            // Today's cell keeps a gray marker while another day is selected.
            holder.dateText.setBackgroundResource(R.drawable.shape_rect_attend_gray);
            holder.dateText.setTextColor(context.getResources().getColor(R.color.white));
        }

        // 当月日期
        if (!notInCurrentMonth) {
            // Weekend days of the month get red text and no dot; weekdays become eligible for one.
            boolean isWeekend = isWeekend(DateUtil.parseCalendar(d, "yyyy-MM-dd"));
            if (isWeekend) {
                holder.dateText.setTextColor(context.getResources().getColor(R.color.red));
                holder.statusView.setVisibility(View.INVISIBLE);
            } else {
                showState = true;
            }

            // 未来日期
            if (DateUtil.daysBeforeToday(d) < 0) {
                // Days after today, which DateUtil.daysBeforeToday reports as negative, return
                // here before any dot is set.
                holder.statusView.setVisibility(View.INVISIBLE);
                return convertView;
            }
        } else {
            holder.statusView.setVisibility(View.INVISIBLE);
            showState = true;
        }
        // 不是周末日期，显示签到状态.
        if (showState && !StringUtils.isBlank(day) && stateMap != null && stateMap.size() > 0) {
            // Keys are unpadded day numbers, matching how the activity fills the map.
            SignRecordState signState = stateMap.get(day);
            if (signState != null) {
                setStatusIcon(holder.statusView, signState.State);
            }
        }

        // 今天日期特殊处理.
        if (daysAttribute == position && distance == 0) {
            // Today's cell never shows a dot, whatever its state.
            holder.statusView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private boolean isWeekend(Calendar calendar) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; minus one gives 0..6, so 0 and 6
        // are Sunday and Saturday.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        boolean isWeekend = (weekDay == 6) || (weekDay == 0);
        return isWeekend;
    }

    private void setStatusIcon(ImageView statusView, SignRecordState.SignState signState) {
        // Green for NORMAL, red for NO, yellow for any other state.
        if (signState.equals(SignRecordState.SignState.NORMAL)) {
            // 考勤正常
            statusView.setImageResource(R.drawable.shape_oval_green);
            statusView.setVisibility(View.VISIBLE);
        } else if (signState.equals(SignRecordState.SignState.NO)) {
            statusView.setImageResource(R.drawable.shape_oval_red);
            statusView.setVisibility(View.VISIBLE);
        } else {
            // 考勤異常
            statusView.setImageResource(R.drawable.shape_oval_yellow);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes the cell strings for a year and 1-based month; fillCells relies on daysOfMonth
     * and dayOfWeek being set first.
     */
    public void setMonth(int year, int month) {
        isLeapyear = calendarHelper.isLeapYear(year);
        daysOfMonth = calendarHelper.daysInMonth(isLeapyear, month);
        dayOfWeek = calendarHelper.firstWeekday(year, month);
        lastDaysOfMonth = calendarHelper.daysInMonth(isLeapyear, month - 1);
        Log.d("DAY", isLeapyear + " ======  " + daysOfMonth + "  ============  " + dayOfWeek + "  =========   "
                + lastDaysOfMonth);
        fillCells(year, month);
    }

    /**
     * Example: a 30-day month starting on Wednesday has dayOfWeek 3, so cells 0 to 2 are " .0",
     * cell 3 is "1.1", cell 32 is "30.1" and cells 33 to 41 are " .0".
     */
    private void fillCells(int year, int month) {
        int j = 1;
        for (int i = 0; i < dayNumber.length; i++) {
            if (i < dayOfWeek) {
                int temp = lastDaysOfMonth - dayOfWeek + 1;
                dayNumber[i] = " .0";
            } else if (i < daysOfMonth + dayOfWeek) {
                String day = String.valueOf(i - dayOfWeek + 1);
                dayNumber[i] = (i - dayOfWeek + 1) + ".1";
                // Marks today's index only when the year, month and day strings all match.
                if (year_t.equals(String.valueOf(year)) && month_t.equals(String.valueOf(month))
                        && day_t.equals(day)) {
                    // 获取当前日期
                    daysAttribute = i;
                }

                // 设置日历标题
                setDisplayYear(String.valueOf(year));
                // Written on every in-month cell with the same values, so the title fields are
                // always set once the loop ends.
                setDisplayMonth(String.valueOf(month));

            } else {
                dayNumber[i] = " .0";
                j++;
            }
        }

        // Joins the 42 cell strings with ";" for a debug log.
        String dayNumbersText = "";
        for (int i = 0; i < dayNumber.length; i++) {
            dayNumbersText = dayNumbersText + dayNumber[i] + ";";
        }
        Log.d("DAYNUMBER", dayNumbersText);
    }

    public String getLastCell() {
        return dayNumber[35];
    }

    public String getDisplayYear() {
        return displayYear;
    }

    public void setDisplayYear(String displayYear) {
        this.displayYear = displayYear;
    }

    public String getDisplayMonth() {
        return displayMonth;
    }

    public void setDisplayMonth(String displayMonth) {
        this.displayMonth = displayMonth;
    }

    /**
     * Cached child views of one cell, kept in the cell's tag.
     */
    class ViewHolder {
        TextView dateText;
        ImageView statusView;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * Stores the caller's map by reference; getView reads it on the next redraw, so a redraw has
     * to follow this call.
     */
    public void setStateMap(HashMap<String, SignRecordState> stateMap) {
        this.stateMap = stateMap;
    }

}
