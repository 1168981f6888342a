/*
 * Shows one month of attendance as a calendar grid with per-day marks, plus the sign-in, sign-out
 * and field-sign records of a selected day. loadMonth chooses the data source: the local store
 * through EnergonDao, or a server query through run and handleAction whose records are synced into
 * the store. Either way, MonthStatusTask turns stored signs into day marks. When the selected day
 * lies in the shown month, AttendanceLoadTask then reads that day and refreshes the panels. The
 * calendar adapter holds the shown year-month and selected day, the state all of these read.
 */
package cn.obsaren.energon.ui.attend;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.CalendarAdapter;
import cn.obsaren.energon.adapter.OutAttendanceAdapter;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.AttendanceRecord;
import cn.obsaren.energon.model.SignModel;
import cn.obsaren.energon.model.SignRecordState;
import cn.obsaren.energon.model.attend.OutAttendanceRecord;
import cn.obsaren.energon.api.AttendanceApi;
import cn.obsaren.energon.ui.application.CreateApplicationActivity;
import cn.obsaren.energon.ui.base.BaseFragment;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤记录
 */
public class AttendanceRecordFragment extends BaseFragment implements View.OnClickListener, NetTask {

    // picker widget
    @ViewInject(R.id.gv_calendar)
    private GridView calendarGrid;

    // sign in
    @ViewInject(R.id.ll_signTip)
    private LinearLayout signTipLayout;
    @ViewInject(R.id.rl_signInInfo)
    private RelativeLayout signInInfo;
    @ViewInject(R.id.tv_signInTime)
    private TextView signInTime;
    @ViewInject(R.id.tv_signInStatus)
    private TextView signInStatus;
    @ViewInject(R.id.tv_signInAddress)
    private TextView signInAddress;
    @ViewInject(R.id.tv_noSignInTip)
    private TextView noSignInTip;
    @ViewInject(R.id.btn_signInFillClock)
    private Button signInFillButton;

    // sign out
    @ViewInject(R.id.rl_signOutInfo)
    private RelativeLayout signOutInfo;
    @ViewInject(R.id.tv_signOutTime)
    private TextView signOutTime;
    @ViewInject(R.id.tv_signOutStatus)
    private TextView signOutStatus;
    @ViewInject(R.id.tv_signOutAddress)
    private TextView signOutAddress;
    @ViewInject(R.id.tv_noSignOutTip)
    private TextView noSignOutTip;
    @ViewInject(R.id.btn_signOutFillClock)
    private Button signOutFillButton;

    // out sign
    @ViewInject(R.id.ll_outSignTip)
    private LinearLayout outSignTip;
    @ViewInject(R.id.lv_outSignInfo)
    private ListView outSignList;

    private OnRecordsLoadedListener listener;
    /**
     * Written by AttendanceLoadTask on its worker thread and read by refreshSignIn and
     * refreshSignOut in onPostExecute. Null means the selected day has no such record.
     */
    private SignModel signInModel, signOutModel;
    /**
     * Created in afterViewInit, and until then loadMonth only hides views. It holds the shown
     * year-month and the selected day, which run, both tasks and the fill buttons read back.
     */
    private CalendarAdapter calendarAdapter;
    private OutAttendanceAdapter outSignAdapter;
    private List<OutAttendanceRecord> outRecords = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnRecordsLoadedListener, otherwise this cast throws
        // ClassCastException.
        listener = (OnRecordsLoadedListener) context;
    }

    /**
     * Arguments survive fragment recreation. The month is 1-based, and userId, currentYear and
     * currentMonth are the keys read back later.
     */
    public static AttendanceRecordFragment newInstance(String userId, int year, int month) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putInt("currentYear", year);
        bundle.putInt("currentMonth", month);
        AttendanceRecordFragment fragment = new AttendanceRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 加载指定年月的签到记录
     *
     * @param year  年份
     * @param month 月份
     */
    public void loadMonth(int year, int month) {
        // 隐藏签到签退信息
        hideViews(signInInfo);
        hideViews(signOutInfo);

        // The adapter is null until afterViewInit, so a call before then only hides the panels
        // above.
        if (calendarAdapter != null) {
            calendarAdapter.setYearMonth(year, month);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

            // Compares with today's 1-based year and month, and a later month only has its marks
            // cleared. For example, with current month 5 of year Y, month 6 of Y is cleared while
            // month 3 of Y is loaded.
            if (year < currentYear || (year == currentYear && month <= currentMonth)) {
                // The current month always runs both paths: local marks at once, and a server
                // query whose reply runs MonthStatusTask again after syncing.
                if (year == currentYear && month == currentMonth) {
                    // 加载考勤数据
                    new MonthStatusTask().execute();
                    // 加载考勤现状
                    startThread(AttendanceRecordFragment.this, 0, false);
                } else {
                    // 加载某年某月考勤签到状况
                    String userId = getArguments().getString("userId");
                    // Past months are fetched from the server only when the store has no signs
                    // under the key year-month, with the month not zero-padded here. Otherwise the
                    // local data are marked directly.
                    if (!EnergonDao.getInstance().hasSignOnDate(year + "-" + month, userId))
                        startThread(AttendanceRecordFragment.this, 0, false);
                    else
                        new MonthStatusTask().execute();
                }
            } else {
                calendarAdapter.clearMarks();
            }
        }
    }

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_record;
    }

    @Override
    protected void initView(View view) {
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getYearMonth gives {year, month}; the tapped cell becomes the selected day and
                // its details are loaded.
                int[] dates = calendarAdapter.getYearMonth();
                int day = calendarAdapter.getDay(position);
                calendarAdapter.setToday(dates[0], dates[1], day);
                new AttendanceLoadTask(dates[0], dates[1], day).execute();
            }
        });
        signInFillButton.setOnClickListener(this);
        signOutFillButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int[] date;
        Bundle bundle = new Bundle();
        // Application type 6 and a fill type of 0 (sign-in) or 1 (sign-out) go to
        // CreateApplicationActivity. They are sent with a proposed time on the selected day:
        // 09:00:00 for sign-in, 18:00:00 for sign-out.
        bundle.putInt("applicationType", 6);
        // getToday returns {year, month, day} as last set through setToday, which a calendar tap
        // moves, so it need not be the real today.
        date = calendarAdapter.getToday();
        switch (v.getId()) {
            case R.id.btn_signInFillClock:
                bundle.putString("fillTime", formatDate(date[0], date[1], date[2]) + " 09:00:00");
                bundle.putInt("fillType", 0);
                break;
            case R.id.btn_signOutFillClock:
                bundle.putString("fillTime", formatDate(date[0], date[1], date[2]) + " 18:00:00");
                bundle.putInt("fillType", 1);
                break;
        }
        UiHelper.startActivityWithBundle(mActivity, CreateApplicationActivity.class, bundle);
    }

    @Override
    protected void afterViewInit() {
        int currentYear = getArguments().getInt("currentYear");
        int currentMonth = getArguments().getInt("currentMonth");
        calendarAdapter = new CalendarAdapter(getContext());
        // The month from the arguments is put into the adapter before loadMonth, because run and
        // MonthStatusTask read the month back from the adapter.
        calendarAdapter.setYearMonth(currentYear, currentMonth);
        calendarGrid.setAdapter(calendarAdapter);

        loadMonth(currentYear, currentMonth);
    }

    @Override
    public String run(int type) {
        String json = null;
        if (type == 0) {
            // The month is read from the adapter at run time, and loadMonth sets it before
            // starting the request. Type 0 is the only request; any other type returns null.
            int[] date = calendarAdapter.getYearMonth();
            json = AttendanceApi.getInstance().queryAttendance(
                    CoreApp.getInstance().getLoginCustomerID(),
                    getArguments().getString("userId"),
                    date[0],
                    date[1]);
        }
        return json;
    }

    @Override
    public void handleAction(Message msg) {
        // A null result becomes an empty string, which makes JSONObject throw. The exception is
        // only printed, so nothing further happens for that request.
        String json = msg.obj != null ? (String) msg.obj : "";
        try {
            JSONObject outer = new JSONObject(json);
            boolean isSuccess = outer.optBoolean("IsSuccess");
            int resultCode = outer.optInt("ResultCode");
            String message = outer.optString("Message");

            // A reply counts as successful only with IsSuccess true and ResultCode 0; otherwise
            // the server's Message is toasted. A successful reply without Data is ignored.
            if (isSuccess && resultCode == 0) {
                JSONObject data = outer.optJSONObject("Data");
                if (data != null) {
                    switch (msg.what) {
                        case 0:
                            String records = data.optString("AttendanceRecordList");
                            List<AttendanceRecord> attendances = JsonUtil.parseList(records, AttendanceRecord.class);
                            // The parsed list is MonthStatusTask's single argument, and the task
                            // syncs it into the store before building marks.
                            new MonthStatusTask().execute(attendances);
                            break;
                    }
                }
            } else {
                UiHelper.showToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 建立每天的考勤记录
     *
     * @param date 日期
     * @param day  日
     * @return {@link SignRecordState}
     */
    private SignRecordState buildDayRecord(String date, int day) {
        String userId = getArguments().getString("userId");
        SignRecordState dayStat = new SignRecordState();
        // 0 签到，1 签退
        List<SignModel> signIns = EnergonDao.getInstance().findSigns(date, String.valueOf(0), "0", userId);
        List<SignModel> signOuts = EnergonDao.getInstance().findSigns(date, String.valueOf(1), "0", userId);
        dayStat.Date = date;
        dayStat.Day = day;
        // 签到和签退记录都不存在
        if (CollectionUtil.isEmpty(signIns) && CollectionUtil.isEmpty(signOuts)) {
            dayStat.State = SignRecordState.SignState.NO;
        }
        // 签到和签退都存在
        else if (!CollectionUtil.isEmpty(signIns) && !CollectionUtil.isEmpty(signOuts)) {
            // 判断状态
            SignModel signIn = signIns.get(0);
            // The day's first sign-in and last sign-out are the ones judged. A day with only one
            // kind of record, or with a blank server time on either, is ANOMALY; a day with
            // neither is NO.
            SignModel signOut = signOuts.get(signOuts.size() - 1);
            if (signIn != null && !StringUtils.isBlank(signIn.getSignServerTime())
                    && signOut != null && !StringUtils.isBlank(signOut.getSignServerTime())) {
                dayStat.State = resolveSignState(signIn, signOut);
            } else {
                dayStat.State = SignRecordState.SignState.ANOMALY;
            }
        }
        // 签到和签退只存在一个
        else {
            dayStat.State = SignRecordState.SignState.ANOMALY;
        }
        return dayStat;
    }

    /**
     * 判断签到签退状态
     *
     * @param signIn  签到记录 {@link SignModel}
     * @param signOut 签退记录 {@link SignModel}
     * @return 签到状态 {@link cn.obsaren.energon.model.SignRecordState.SignState}
     */
    private SignRecordState.SignState resolveSignState(SignModel signIn, SignModel signOut) {
        String inTime = signIn.getSignServerTime(), outTime = signOut.getSignServerTime();
        // Thresholds sit on the same day as each sign: the first 11 characters of the server time
        // are joined to the configured start or end time. A server time shorter than 11 characters
        // therefore throws StringIndexOutOfBoundsException.
        String startTime = inTime.substring(0, 11) + " " + ApiConfig.dayStartTime;
        String endTime = outTime.substring(0, 11) + " " + ApiConfig.dayEndTime;
        // The sign-in is checked first, so a negative comparison returns ANOMALY without looking
        // at the sign-out. A positive comparison of the sign-out with the end time also gives
        // ANOMALY.
        if (DateUtil.compareTime(inTime, startTime, null) < 0) {
            return SignRecordState.SignState.ANOMALY;
        } else if (DateUtil.compareTime(outTime, endTime, null) > 0) {
            return SignRecordState.SignState.ANOMALY;
        }
        return SignRecordState.SignState.NORMAL;
    }

    /**
     * 加载签到记录
     */
    private class AttendanceLoadTask extends AsyncTask<Void, Void, Void> {

        private int year, month, day;
        private List<OutAttendanceRecord> loadedRecords;

        AttendanceLoadTask(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and only reads the store. It picks the records the same way
            // buildDayRecord does, and writes them straight into the fragment's fields for the
            // refresh methods.
            String userId = getArguments().getString("userId");
            String date = formatDate(year, month, day);
            List<SignModel> signIns = EnergonDao.getInstance().findSigns(date, String.valueOf(0), "0", userId);
            List<SignModel> signOuts = EnergonDao.getInstance().findSigns(date, String.valueOf(1), "0", userId);
            List<OutAttendanceRecord> records = EnergonDao.getInstance().findOutAttendance(date, userId);

            if (!CollectionUtil.isEmpty(signIns))
                signInModel = signIns.get(0);
            else
                signInModel = null;
            if (!CollectionUtil.isEmpty(signOuts))
                signOutModel = signOuts.get(signOuts.size() - 1);
            else
                signOutModel = null;

            // Handed to onPostExecute, where the list is cleared and refilled rather than
            // reassigned, because the out-sign adapter is built from it and afterwards only notified.
            loadedRecords = records;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Once the fragment is detached, views and the listener are left alone. Otherwise the
            // panels are redrawn and the activity is notified last, after the views reflect the
            // new day.
            if (!isDetached()) {
                outRecords.clear();
                if (!CollectionUtil.isEmpty(loadedRecords))
                    outRecords.addAll(loadedRecords);
                showViews(signTipLayout);
                refreshSignIn();
                refreshSignOut();
                refreshOutSign();
                listener.onRecordsLoaded();
            }
        }
    }

    /**
     * 加载月份考勤状态
     */
    private class MonthStatusTask extends AsyncTask<List<AttendanceRecord>, Void, Map<Integer, Set<Integer>>> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so old marks disappear while the
            // month is rebuilt.
            calendarAdapter.clearMarks();
        }

        @SafeVarargs
        @Override
        protected final Map<Integer, Set<Integer>> doInBackground(List<AttendanceRecord>... records) {
            String userId = getArguments().getString("userId");
            // Only the server path passes a list. Local-only runs call execute() with no arguments
            // and skip the sync.
            if (records != null && records.length > 0)
                EnergonDao.getInstance().syncAttendanceRecords(records[0], userId);

            Calendar c = Calendar.getInstance();
            int[] date = calendarAdapter.getYearMonth();
            // Setting day 1 in the same call keeps the date from rolling over, as it could when
            // the current day is 31 and the target month has 30 days. getActualMaximum then yields
            // 28 to 31.
            c.set(date[0], date[1] - 1, 1);
            int days = c.getActualMaximum(Calendar.DATE);
            List<SignRecordState> stateRecords = new ArrayList<>();
            for (int i = 1; i <= days; i++) {
                String formattedDate = formatDate(date[0], date[1], i);
                SignRecordState statusRecord = buildDayRecord(formattedDate, i);
                stateRecords.add(statusRecord);
            }

            Set<Integer> normalDay = new HashSet<>();
            Set<Integer> anomalyDay = new HashSet<>();
            Set<Integer> nonDay = new HashSet<>();
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // Each date is parsed back to get its day. The parsed time is midnight, so today
            // counts as before now and is marked, while later days of the month stay unmarked.
            for (SignRecordState record : stateRecords) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sdf.parse(record.Date));
                    int dayNum = calendar.get(Calendar.DATE);
                    if (record.State == SignRecordState.SignState.NORMAL) {
                        if (calendar.before(Calendar.getInstance()))
                            normalDay.add(dayNum);
                    } else if (record.State == SignRecordState.SignState.ANOMALY) {
                        if (calendar.before(Calendar.getInstance()))
                            anomalyDay.add(dayNum);
                    } else {
                        // Days with no signs are marked only on weekdays, so weekends without
                        // signs stay blank.
                        if (isWorkday(calendar) && calendar.before(Calendar.getInstance()))
                            nonDay.add(dayNum);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // 标记类型：3 正常，2 异常，1 未签到
            Map<Integer, Set<Integer>> marks = new HashMap<>();
            marks.put(3, normalDay);
            marks.put(2, anomalyDay);
            marks.put(1, nonDay);

            return marks;
        }

        @Override
        protected void onPostExecute(Map<Integer, Set<Integer>> result) {
            if (!isDetached()) {
                for (Map.Entry<Integer, Set<Integer>> entry : result.entrySet()) {
                    calendarAdapter.addMarks(entry.getKey(), entry.getValue());
                }
                // When the selected day lies in the shown month, its details are loaded after the
                // marks, which ends with the activity being notified.
                int[] startDate = calendarAdapter.getYearMonth();
                int[] endDate = calendarAdapter.getToday();
                if (startDate[0] == endDate[0] && startDate[1] == endDate[1]) {
                    new AttendanceLoadTask(startDate[0], startDate[1], endDate[2]).execute();
                }
            }
        }
    }

    /**
     * 刷新签到信息
     */
    private void refreshSignIn() {
        if (signInModel != null && !StringUtils.isBlank(signInModel.getSignServerTime())) {
            showViews(signInInfo, signInTime, signInStatus, signInAddress);
            hideViews(noSignInTip, signInFillButton);
            // Characters 11 to 16 are the HH:mm part, for a server time laid out as yyyy-MM-dd
            // HH:mm:ss.
            signInTime.setText(signInModel.getSignServerTime().substring(11, 16));
            signInAddress.setText(signInModel.getLoc());
            String startTime = signInModel.getSignServerTime().substring(0, 11) + " " + ApiConfig.dayStartTime;
            // A sign-in at or after the day's start time gets the green label, an earlier one the
            // orange label.
            if (DateUtil.compareTime(signInModel.getSignServerTime(), startTime, null) >= 0) {
                signInStatus.setText("正常");
                signInStatus.setTextColor(Color.parseColor("#7cd929"));
                signInStatus.setBackgroundResource(R.drawable.rounded_green_bg);
            } else {
                signInStatus.setText("迟到");
                signInStatus.setTextColor(Color.parseColor("#ff9500"));
                signInStatus.setBackgroundResource(R.drawable.rounded_yellow_bg);
            }
        } else {
            // Without a usable sign-in, the placeholder with the fill button appears only if
            // DateUtil.isNotBefore holds for today against the selected day and the selected day
            // is a weekday. Otherwise the whole section is hidden.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int[] date = calendarAdapter.getToday();
            if (DateUtil.isNotBefore(formatDate(year, month, day), formatDate(date[0], date[1], date[2]))
                    && isWorkdayDate(date[0], date[1], date[2])) {
                showViews(signInInfo, noSignInTip, signInFillButton);
                hideViews(signInTime, signInStatus, signInAddress);
            } else {
                hideViews(signInInfo);
            }
        }
    }

    /**
     * 刷新签退信息
     */
    private void refreshSignOut() {
        if (signOutModel != null && !StringUtils.isBlank(signOutModel.getSignServerTime())) {
            showViews(signOutInfo, signOutTime, signOutStatus, signOutAddress);
            hideViews(noSignOutTip, signOutFillButton);
            signOutTime.setText(signOutModel.getSignServerTime().substring(11, 16));
            signOutAddress.setText(signOutModel.getLoc());
            String endTime = signOutModel.getSignServerTime().substring(0, 11) + " " + ApiConfig.dayEndTime;
            // A sign-out at or after the end time gets the orange label, an earlier one the green
            // label.
            if (DateUtil.compareTime(signOutModel.getSignServerTime(), endTime, null) >= 0) {
                signOutStatus.setText("早退");
                signOutStatus.setTextColor(Color.parseColor("#ff9500"));
                signOutStatus.setBackgroundResource(R.drawable.rounded_yellow_bg);
            } else {
                signOutStatus.setText("正常");
                signOutStatus.setTextColor(Color.parseColor("#7cd929"));
                signOutStatus.setBackgroundResource(R.drawable.rounded_green_bg);
            }
        } else {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int[] date = calendarAdapter.getToday();
            if (DateUtil.isNotBefore(formatDate(year, month, day), formatDate(date[0], date[1], date[2]))
                    && isWorkdayDate(date[0], date[1], date[2])) {
                showViews(signOutInfo, noSignOutTip, signOutFillButton);
                hideViews(signOutTime, signOutStatus, signOutAddress);
            } else {
                hideViews(signOutInfo);
            }
            // Uses the selected date. A result of 0 hides the sign-out section
            // even if the placeholder was just shown.
            if (DateUtil.compareToNow(String.format("%s-%s-%s", date[0], date[1], date[2])) == 0) {
                hideViews(signOutInfo);
            }
        }
    }

    /**
     * 刷新外勤签到签退信息
     */
    private void refreshOutSign() {
        // An empty list hides both the header and the list. The adapter is only created the first
        // time records exist.
        if (!CollectionUtil.isEmpty(outRecords)) {
            showViews(outSignTip, outSignList);
            if (outSignAdapter == null) {
                outSignAdapter = new OutAttendanceAdapter(mActivity, outRecords);
                outSignList.setAdapter(outSignAdapter);
            } else outSignAdapter.notifyDataSetChanged();
        } else {
            hideViews(outSignTip, outSignList);
        }
    }

    /**
     * 显示控件
     *
     * @param views 控件
     */
    private void showViews(View... views) {
        // Unlike hideViews, null views are not skipped here, so every view passed must already be
        // injected.
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏控件
     *
     * @param views 控件
     */
    private void hideViews(View... views) {
        for (View view : views) {
            // Null entries are skipped, so callers may pass views that are not yet set.
            if (view != null)
                view.setVisibility(View.GONE);
        }
    }

    private String formatDate(int year, int month, int day) {
        // Month and day are zero-padded to two digits, matching the yyyy-MM-dd pattern
        // MonthStatusTask parses. Month 3, day 7 give -03-07, while 12 and 25 stay as they are.
        return year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
    }

    /**
     * 判断是否工作日
     *
     * @param calendar every day
     * @return true 工作日 false 非工作日
     */
    private boolean isWorkday(Calendar calendar) {
        // Only Saturday and Sunday count as non-working days; no holiday calendar is consulted.
        return calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
                && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
    }

    /**
     * 判断指定年月日是否工作日
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return {@link #isWorkday(Calendar)}
     */
    private boolean isWorkdayDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1. The time of day is kept from now, which
        // DAY_OF_WEEK does not depend on.
        c.set(year, month - 1, day);
        return isWorkday(c);
    }

    public interface OnRecordsLoadedListener {
        /**
         * Called on the UI thread from AttendanceLoadTask after each day's details are shown. The
         * host activity receives it through the cast made in onAttach.
         */
        void onRecordsLoaded();
    }
}
