/*
 * Renders one month's calendar grid with marked agenda days, plus a list of the agendas on the
 * selected day. It does not query the database for agendas: task 0 reads the host
 * AgendaCalendarActivity's year list, keeps the agendas that have a repeat date in the adapter's
 * month, and collects their day numbers. handleAction marks those days and, when the selected day
 * lies in the shown month, runs task 1 to list that day's agendas. Tapping a grid day also runs
 * task 1, and tapping an agenda clears its unread state and opens its detail.
 */
package cn.obsaren.energon.ui.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.AgendaAdapter;
import cn.obsaren.energon.adapter.CalendarAdapter;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.ui.base.BaseFragment;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.StringUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AgendaCalendarFragment extends BaseFragment implements NetTask {

    @ViewInject(R.id.gv_calendar)
    private GridView calendarGrid;

    @ViewInject(R.id.lv_agenda)
    private ListView agendaList;

    private PagerResetListener listener;
    private CalendarAdapter calendarAdapter;
    private AgendaAdapter agendaAdapter;

    /** 当前月份的所有日历相关数据 */
    private List<AgendaInfo> monthAgendas = new ArrayList<>();
    /** 当月需要突出显示的日期集合 */
    private Set<Integer> highlightedDays = new HashSet<>();
    /** 当月有计划的日期集合 */
    private Set<Integer> agendaDays = new HashSet<>();

    /** 当日全部计划 */
    private List<AgendaInfo> dayAgendas = new ArrayList<>();
    /** 当天全部计划 */
    private List<AgendaInfo> selectedDayAgendas = new ArrayList<>();

    /**
     * Unread agenda ids as one string, loaded in initData; membership is tested with contains and
     * removal uses replace, so each id is matched as a substring.
     */
    private String unreadAgendaIds;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement PagerResetListener, and run and onActivityResult also cast it
        // to AgendaCalendarActivity, so the host has to be that activity.
        listener = (PagerResetListener) context;
    }

    public interface PagerResetListener {
        void resetPager();
    }

    /**
     * Year and month (1–12) travel as arguments and are applied to the calendar adapter in
     * afterViewInit.
     */
    public static AgendaCalendarFragment newInstance(String userId, int year, int month) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putInt("currentYear", year);
        args.putInt("currentMonth", month);
        AgendaCalendarFragment fragment = new AgendaCalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void updateMonth(int year, int month) {
        if (calendarAdapter != null) {
            int[] yearMonth = calendarAdapter.getYearMonth();
            // A reload starts only when the month actually differs, and never before afterViewInit
            // has built the adapter.
            if ((yearMonth)[0] != year || (yearMonth)[1] != month) {
                calendarAdapter.setYearMonth(year, month);
                // 重新加载月度日历
                reloadAgenda();
            }
        }
    }

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agenda_calendar;
    }

    @Override
    protected void initData() {
        unreadAgendaIds = EnergonDao.getInstance().getUnreadMessageIds(2);
    }

    @Override
    protected void initView(View parent) {
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int[] yearMonth = calendarAdapter.getYearMonth();
                int day = calendarAdapter.getDay(position);
                // The tapped cell becomes the adapter's selected day (its "today"), and task 1
                // then lists that day's agendas.
                calendarAdapter.setToday(yearMonth[0], yearMonth[1], day);
                // 对某个日期的操作
                startThread(AgendaCalendarFragment.this, 1, false);
            }
        });

        agendaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dayAgendas backs the agenda adapter, so the row position maps directly to an
                // agenda.
                AgendaInfo agenda = dayAgendas.get(position);
                if (agenda != null && !StringUtils.isBlank(agenda.getAgendaId())) {
                    // Opening an unread agenda hides its tip, deletes the unread record, and
                    // broadcasts com.talvevo.remind_agenda before the detail screen opens.
                    if (unreadAgendaIds.contains(agenda.getAgendaId())) {
                        unreadAgendaIds = unreadAgendaIds.replace(agenda.getAgendaId(), "");
                        agendaAdapter.setUnreadIds(unreadAgendaIds);
                        view.findViewById(R.id.iv_unreadTip).setVisibility(View.GONE);
                        EnergonDao.getInstance().deleteUnreadMessage(agenda.getAgendaId());
                        Intent agendaStatusIntent = new Intent("com.talvevo.remind_agenda");
                        mActivity.sendBroadcast(agendaStatusIntent);
                    }
                    // Request code 0 makes onActivityResult ask the host to reload the year's
                    // agendas.
                    Intent intent = new Intent(mActivity, AgendaDetailActivity.class);
                    intent.putExtra("agenda", agenda);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        int year = getArguments().getInt("currentYear");
        int month = getArguments().getInt("currentMonth");
        calendarAdapter = new CalendarAdapter(getContext());
        calendarAdapter.setYearMonth(year, month);
        calendarGrid.setAdapter(calendarAdapter);
    }

    @Override
    public String run(int index) {
        // The host's year list is read here on the background thread; it is filled by the host's
        // own task 0 before the host triggers this reload.
        List<AgendaInfo> yearAgendas = ((AgendaCalendarActivity) listener).getAgendaInfos();
        String result = null;
        if (index == 0) {
            int[] yearMonth = calendarAdapter.getYearMonth(); // 查询对应的年月
            monthAgendas.clear();
            for (AgendaInfo agenda : yearAgendas) { // 提取当前月份相关的计划
                List<String> dateList = agenda.getRepeatDateList();
                for (String date : dateList) {
                    // The match key is the year, a hyphen and the zero-padded month (month 3 gives
                    // -03, month 11 gives -11), compared with the first 7 characters of each
                    // repeat date. The inner break adds an agenda once, at its first matching
                    // date; dates are expected in hyphenated year-month-day form.
                    if (date.substring(0, 7).contains(yearMonth[0]
                            + "-" + (yearMonth[1] > 9 ? yearMonth[1] : "0" + yearMonth[1]))) {
                        monthAgendas.add(agenda);
                        break;
                    }
                }
            }

            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based, so month 3 is set as 2; the first of that month yields
            // its length, e.g. 30 for month 4.
            calendar.set(yearMonth[0], yearMonth[1] - 1, 1);
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // 首先找出这一月中有计划的日期集合
            agendaDays.clear();
            for (AgendaInfo agenda : monthAgendas) {
                List<String> dateList = agenda.getRepeatDateList();
                for (String date : dateList) {
                    String[] dates = date.split("-");
                    int year = Integer.valueOf(dates[0]);
                    int month = Integer.valueOf(dates[1]);
                    if (year == yearMonth[0] && month == yearMonth[1]) {
                        // This loop adds the date's day only if it lies between 1 and the month's
                        // length; e.g. day 31 is dropped in a 30-day month.
                        for (int i = 1; i <= days; i++) {
                            int day = Integer.valueOf(dates[2]);
                            if (day == i) {
                                agendaDays.add(i);
                                break;
                            }
                        }
                    }
                }
            }
            result = "{\"Result\":\"Load Finish\"}";
        } else if (index == 1) {
            // 某天的计划内容
            selectedDayAgendas.clear();
            for (AgendaInfo item : monthAgendas) {
                // The selected day is formatted like the repeat dates and must equal one of them
                // exactly.
                int[] today = calendarAdapter.getToday();
                String date = formatDate(today[0], today[1], today[2]);
                if (item.getRepeatDateList().contains(date)) {
                    selectedDayAgendas.add(item);
                }
            }
            result = "{\"Result\":\"Load Finish\"}";
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        if (msg.what == 0) {
            // Marks of type 3 are redrawn from agendaDays, which highlightedDays copies here on
            // the UI thread.
            calendarAdapter.clearMarks();
            // 重新添加日历标记
            highlightedDays.clear();
            highlightedDays.addAll(agendaDays);
            calendarAdapter.addMarks(3, highlightedDays);
            // 加载当月当天的数据
            int[] ym = calendarAdapter.getYearMonth();
            int[] today = calendarAdapter.getToday();
            // The day list refreshes on its own only when the selected day is in this month;
            // otherwise dayAgendas keeps its previous entries until a day is tapped.
            if (ym[0] == today[0] && ym[1] == today[1]) {
                startThread(this, 1);
            }
        } else if (msg.what == 1) {
            // Task 1 fills selectedDayAgendas in the background; copying it here keeps changes to
            // the adapter's list on the UI thread.
            dayAgendas.clear();
            dayAgendas.addAll(selectedDayAgendas);
            if (agendaAdapter == null) {
                agendaAdapter = new AgendaAdapter(mActivity, dayAgendas, unreadAgendaIds);
                agendaList.setAdapter(agendaAdapter);
            } else {
                agendaAdapter.notifyDataSetChanged();
            }
            // After the list is updated, the host nudges its pager through resetPager.
            listener.resetPager();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                ((AgendaCalendarActivity) listener).reloadAgenda();
            }
        }
    }

    private String formatDate(int year, int month, int day) {
        // Months and days below 10 get a leading zero; e.g. month 3, day 7 gives -03-07, while
        // month 12, day 25 stay as they are.
        return year + "-" + (month < 10 ? ("0" + month) : month) + "-"
                + (day < 10 ? ("0" + day) : day);
    }

    public void reloadAgenda() {
        // Before afterViewInit has built the adapter, a reload request is dropped.
        if (calendarAdapter != null) {
            startThread(this, 0, false);
        }
    }

    public String getCurrentDate() {
        String date;
        if (calendarAdapter != null) {
            int[] ymd = calendarAdapter.getToday();
            date = formatDate(ymd[0], ymd[1], ymd[2]);
        } else {
            // Before the adapter exists, the current date as yyyy-MM-dd is returned.
            date = DateUtil.formatNow("yyyy-MM-dd");
        }
        return date;
    }
}
