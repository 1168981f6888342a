/*
 * Shows a month grid of attendance for the user given in the "userId" extra, starting at the
 * optional "date" extra or at today. setupCalendar builds a new CalendarAdapter for each month. It
 * may ask the server for that month through task 1 of the NetTask run/handleAction pair, and it
 * always computes every day's state from local EnergonDao records on a background thread. That
 * thread hands the map to the adapter and posts to handler for the redraw. Tapping a day, or
 * binding today's cell while today is selected, runs task 0, which loads that day's sign-in,
 * sign-out and outside records so that handleAction can fill the detail panels. After a remote
 * fetch has been written to the DAO, handleAction recomputes the month.
 */
package cn.obsaren.energon.ui.attend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.OutAttendanceAdapter;
import cn.obsaren.energon.api.AttendanceApi;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.AttendanceRecord;
import cn.obsaren.energon.model.SignModel;
import cn.obsaren.energon.model.SignRecordState;
import cn.obsaren.energon.model.attend.OutAttendanceRecord;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.loading.LoadingDialog2;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.MyGridView;
import com.talvevo.lib.widget.MyListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class QueryAttendActivity extends BaseActivity implements View.OnClickListener, NetTask {

    @ViewInject(R.id.head_left_btn)
    private ImageView leftBtn;

    @ViewInject(R.id.head_right_btn)
    private ImageView rightBtn;

    @ViewInject(R.id.head_title)
    private TextView headTitle;

    @ViewInject(R.id.tv_ym)
    private TextView ymText;

    @ViewInject(R.id.btn_prev_month)
    LinearLayout prevMonthBtn;

    @ViewInject(R.id.btn_next_month)
    LinearLayout nextMonthBtn;

    /**
     * Not injected; setGridListener assigns it, so setGridListener must run before setupCalendar
     * sets the adapter.
     */
    private MyGridView calendarGrid;

    private CalendarAdapter calendarAdapter;

    /**
     * The month being shown; prev and next move it by one month, and each new adapter is built
     * from it.
     */
    private Calendar calendar;

    @ViewInject(R.id.ll_sign_pannel)
    private LinearLayout signPanel;

    @ViewInject(R.id.ll_sign)
    LinearLayout signInLayout;

    @ViewInject(R.id.ll_sign_out)
    LinearLayout signOutLayout;

    @ViewInject(R.id.tv_signInTime)
    TextView signInTimeText;

    @ViewInject(R.id.tv_signOutTime)
    TextView signOutTimeText;

    @ViewInject(R.id.tv_signInAddress)
    TextView signInAddressText;

    @ViewInject(R.id.tv_signOutAddress)
    TextView signOutAddressText;

    @ViewInject(R.id.tv_work_time)
    TextView workTimeText;

    @ViewInject(R.id.tv_sign_day)
    TextView signDayText;

    @ViewInject(R.id.tv_sign_out_day)
    TextView signOutDayText;

    @ViewInject(R.id.tv_sign_weekday)
    TextView signWeekdayText;

    @ViewInject(R.id.tv_sign_out_weekday)
    TextView signOutWeekdayText;

    @ViewInject(R.id.ll_outside_pannel)
    LinearLayout outsidePanel;

    @ViewInject(R.id.listview)
    MyListView recordListView;

    private LoadingDialog2 loadingDialog;

    /**
     * Id of the queried user from the intent; every DAO query and the remote request use it.
     */
    private String userId;

    private String initialDate;

    /**
     * Maps each day-of-month string to its state; loadMonthData rebuilds it off the main thread
     * and shares it with the adapter.
     */
    private HashMap<String, SignRecordState> stateMap;

    /**
     * Unpadded day of month of the last tapped or auto-selected cell, such as "7", used as the
     * stateMap key, while the adapter keeps the full date separately; being static, it outlives
     * the activity instance.
     */
    private static String selectedDate = "";

    /**
     * Filled by task 0; refreshSignViews shows the first sign-in and the last sign-out.
     */
    private List<SignModel> signInRecords;

    private List<SignModel> signOutRecords;

    /**
     * The same list object that recordAdapter wraps, so task 0 refills it in place.
     */
    private List<OutAttendanceRecord> outAttendanceRecords;

    /**
     * State of the selected day, looked up in task 0 and used for text colors in refreshSignViews.
     */
    private SignRecordState selectedState;

    private OutAttendanceAdapter recordAdapter;

    /**
     * Receives the message that loadMonthData posts once the month's states are ready, then
     * redraws the grid and closes the loading dialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshCalendar();
            hideLoading();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_query_attend;
    }

    @Override
    protected void initData() {
        calendar = Calendar.getInstance();
        userId = getIntent().getStringExtra("userId");
        // A blank user id ends the screen with a toast, since every query needs it.
        if (StringUtils.isBlank(userId)) {
            UiHelper.showToast(this, "无效查询");
            terminate(leftBtn);
        } else {
            initialDate = getIntent().getStringExtra("date");
            if (!StringUtils.isBlank(initialDate)) {
                // The initial month comes from the "date" extra in yyyy-MM-dd form.
                calendar = DateUtil.parseCalendar(initialDate, "yyyy-MM-dd");
            }
        }

    }

    @Override
    protected void initView() {
        rightBtn.setVisibility(View.GONE);
        headTitle.setText("考勤查询");
        leftBtn.setOnClickListener(this);
        prevMonthBtn.setOnClickListener(this);
        nextMonthBtn.setOnClickListener(this);
        setGridListener();
    }

    @Override
    protected void afterViewInit() {
        // 同步一次考勤数据
        Intent intent = new Intent("cn.obsaren.energon.syncAttend").setPackage(getPackageName());
        // Starts the sync service, limited to this app's package, for the logged-in user rather
        // than the queried one.
        intent.putExtra("userid", MyApplication.getInstance().getUserInfo().getUserID());
        this.startService(intent);

        outAttendanceRecords = new ArrayList<OutAttendanceRecord>();
        // The list adapter exists before setupCalendar, because task 0 results go into
        // outAttendanceRecords.
        recordAdapter = new OutAttendanceAdapter(this, outAttendanceRecords);
        recordListView.setAdapter(recordAdapter);

        setupCalendar();
        // Preselects the shown calendar date in unpadded form; this has to follow setupCalendar,
        // which creates the adapter.
        calendarAdapter.setSelectedDate(DateUtil.formatCalendar(calendar, "yyyy-M-d"));
    }

    protected void showLoading(String text) {
        // Creates a dialog only when none is showing, so overlapping loads do not stack dialogs;
        // hideLoading drops the reference so the next call makes a fresh one.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog2(this, text);
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 加载整月的签到记录
     */
    private void loadMonthData() {
        // The dialog opens before the thread starts, and handler dismisses it when the states are
        // ready.
        showLoading("努力查询中…");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Zero-pads the month so that firstDay is "yyyy-MM-01", which is later cut to
                // "yyyy-MM" to build each day's key.
                String monthStr = Integer.parseInt(calendarAdapter.getDisplayMonth()) < 10
                        ? "0" + calendarAdapter.getDisplayMonth()
                        : calendarAdapter.getDisplayMonth();
                String firstDay = calendarAdapter.getDisplayYear() + "-" + monthStr + "-" + "01";
                Calendar calendar = DateUtil.parseCalendar(firstDay, "yyyy-M-d");
                // 获取月末的下标
                calendar.set(Calendar.DATE, 1);
                // Rolling back from day 1 wraps within the same month without changing it, which
                // gives the month's last day: 31 for March, 28 or 29 for February.
                calendar.roll(Calendar.DATE, -1);
                int iMonthEnd = calendar.get(Calendar.DATE);
                // A fresh map on each run, so the adapter keeps reading its old map until
                // setStateMap swaps in this one.
                stateMap = new HashMap<String, SignRecordState>();
                SignRecordState recordState;
                String date = firstDay.substring(0, 7);// 提取“yyyy-mm
                for (int i = 1; i <= iMonthEnd; i++) {
                    String trueDate = "";
                    if (i < 10) {
                        // Day numbers are zero-padded, so day 7 gives "yyyy-MM-07".
                        trueDate = date + "-0" + i;
                    } else {
                        trueDate = date + "-" + i;
                    }
                    // Per the inline comments, the second argument "0" selects sign-ins and "1"
                    // selects sign-outs.
                    List<SignModel> cdList = EnergonDao.getInstance().findSigns(trueDate, "0", "0", userId);// 查询一条是否签到
                    List<SignModel> cdList_out = EnergonDao.getInstance().findSigns(trueDate, "1", "0", userId);// 签退记录
                    recordState = new SignRecordState();
                    recordState.Date = trueDate;
                    recordState.Day = i;

                    // With neither list the state is NO, with exactly one it is ANOMALY, and with
                    // both it is judged from the first sign-in and last sign-out times.
                    if (CollectionUtil.isEmpty(cdList) && CollectionUtil.isEmpty(cdList_out)) {
                        // 当天无签到记录，无考勤
                        recordState.State = SignRecordState.SignState.NO;
                    } else if (CollectionUtil.isEmpty(cdList) || CollectionUtil.isEmpty(cdList_out)) {
                        // 异常：缺少签到或者签退
                        recordState.State = SignRecordState.SignState.ANOMALY;
                    } else {
                        // 正常:签到和签退个有一条记录
                        SignModel firstSignIn = cdList.get(0);
                        // The first sign-in comes from the start of its list and the last sign-out
                        // from the end of its list.
                        SignModel lastSignOut = cdList_out.get(cdList_out.size() - 1);
                        // A missing record or a blank server time counts as ANOMALY before
                        // evaluateSignState, which needs both time strings.
                        if (firstSignIn == null || StringUtils.isBlank(firstSignIn.getSignServerTime())
                                || lastSignOut == null || StringUtils.isBlank(lastSignOut.getSignServerTime())) {
                            recordState.State = SignRecordState.SignState.ANOMALY;
                        } else {
                            recordState.State = evaluateSignState(firstSignIn, lastSignOut);
                        }
                    }

                    // Keyed by the unpadded day, such as "7", which matches the adapter's cell
                    // text.
                    stateMap.put("" + i, recordState);
                    date = firstDay.substring(0, 7);
                }

                // 通知主線程更新ui
                if (calendarAdapter != null) {
                    // Skipped once onDestroy has nulled the adapter.
                    calendarAdapter.setStateMap(stateMap);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private SignRecordState.SignState evaluateSignState(SignModel signIn, SignModel signOut) {
        String signInTime = signIn.getSignServerTime();
        String signOutTime = signOut.getSignServerTime();
        // substring(0, 11) keeps the "yyyy-MM-dd " part of the server time, so both bounds fall on
        // the same day as the record, with the configured start and end times.
        String signInDayStart = signInTime.substring(0, 11) + " " + ApiConfig.dayStartTime;// 上班时间.
        String signOutDayEnd = signOutTime.substring(0, 11) + " " + ApiConfig.dayEndTime;// 下班时间.
        SignRecordState.SignState state;
        // ANOMALY when DateUtil.compareTime returns a negative value for the sign-in against the
        // start, or a positive one for the sign-out against the end; otherwise NORMAL.
        if (DateUtil.compareTime(signInTime, signInDayStart, null) < 0) {
            state = SignRecordState.SignState.ANOMALY;
        } else if (DateUtil.compareTime(signOutTime, signOutDayEnd, null) > 0) {
            state = SignRecordState.SignState.ANOMALY;
        } else {
            state = SignRecordState.SignState.NORMAL;
        }
        return state;
    }

    /**
     * 刷新日历
     */
    private void refreshCalendar() {
        // Redraws the grid; it does nothing after onDestroy.
        if (calendarAdapter != null) {
            calendarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    /**
     * 设置日历框架
     */
    private void setupCalendar() {
        // Each month gets a new adapter, so today index, selection and states start empty, and the
        // panels for the previous selection are hidden.
        hideSignViews();
        calendarAdapter = new CalendarAdapter(this, getResources(), calendar);
        calendarGrid.setAdapter(calendarAdapter);
        calendarAdapter.getLastCell();
        setMonthTitle(ymText);

        // 如果没本地没有数据，请求远程数据.
        fetchRemoteIfNeeded();

        // Runs even while a remote fetch is pending; when the fetch completes, handleAction calls
        // loadMonthData again with the synced data.
        loadMonthData();
    }

    private void fetchRemoteIfNeeded() {
        // The "yyyy-MM" prefix for the local lookup comes from calendar, while year and month come
        // from the adapter; both describe the same month.
        String date = DateUtil.formatCalendar(calendar, "yyyy-MM");
        int year = Integer.parseInt(calendarAdapter.getDisplayYear());
        int month = Integer.parseInt(calendarAdapter.getDisplayMonth());

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        // Future months are skipped, other past months fetch only when hasSignOnDate finds no
        // local record for them, and the current month always fetches. Example: viewing month 3
        // while today is in month 5 of the same year fetches only if month 3 has nothing stored.
        if (year > currentYear || (year == currentYear && month > currentMonth)) {
            // 未来月份没请求.
        } else if (year != currentYear || month != currentMonth) {
            // 当前年月每次进入页面请求一次，其他年、月份没有记录去请求.
            if (EnergonDao.getInstance().hasSignOnDate(date, userId) == false) {
                fetchRemoteRecords();
            }
        } else {
            // 当前年、月 每次进入页面请求一次
            fetchRemoteRecords();
        }
    }

    private void fetchRemoteRecords() {
        // Task id 1 maps to the remote query in run and to the month reload in handleAction.
        startThread(this, 1, false);
    }

    /**
     * 设置日历标题
     */
    public void setMonthTitle(TextView ym) {
        // The title is the unpadded year and month joined by "-" plus a tab, so month 3 appears as
        // "3", not "03".
        StringBuffer textDate = new StringBuffer();
        textDate.append(calendarAdapter.getDisplayYear()).append("-").append(calendarAdapter.getDisplayMonth())
                .append("").append("\t");
        ym.setText(textDate);
        ym.setTextColor(Color.BLACK);
    }

    /**
     * 点击上一月
     */
    private void showPrevMonth() {
        // Calendar.add carries across years, so going back from January lands on December of the
        // previous year.
        calendar.add(Calendar.MONTH, -1);
        setupCalendar();
        hideSignViews();
    }

    /**
     * 点击下一个月
     */
    private void showNextMonth() {
        calendar.add(Calendar.MONTH, +1);
        setupCalendar();
        hideSignViews();
    }

    /**
     * 日历点击事件监听
     */
    private void setGridListener() {
        calendarGrid = (MyGridView) findViewById(R.id.gridview);
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped cell's text; padding cells are blank and are ignored.
                TextView dateTextView = (TextView) view.findViewById(R.id.tv_date_text);
                String date = dateTextView.getText().toString();
                // Stored before the blank check; it is the stateMap key that task 0 uses.
                selectedDate = date;
                if (!StringUtils.isBlank(date)) {
                    // The full unpadded date, the same form the adapter's selection check compares
                    // against.
                    date = calendarAdapter.getDisplayYear() + "-" + calendarAdapter.getDisplayMonth() + "-" + date;// 这一天的阳历
                    calendarAdapter.setSelectedDate(date);
                    int distance = DateUtil.daysBeforeToday(date);// 与今天比较
                    // Days after today give a negative distance and stop here with a toast,
                    // without loading records.
                    if (distance < 0) {
                        UiHelper.showToast(QueryAttendActivity.this, "不可大于今天");
                        return;
                    } else if (distance == 0) {
                        // 点击当天.. 刷新当天状态.
                    } else {
                        Bundle params = new Bundle();
                        params.putString("date", date);
                    }

                    // Loads the day's details and redraws the grid so the selection highlight
                    // moves.
                    loadSignRecords();
                    calendarAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_left_btn:
            terminate(leftBtn);
            break;
        case R.id.btn_prev_month:
            showPrevMonth();
            break;
        case R.id.btn_next_month:
            showNextMonth();
            break;
        default:
            break;
        }

    }

    @Override
    public String run(int taskId) {
        String result = null;
        switch (taskId) {
        case 0:
            // Turns the unpadded selection into yyyy-MM-dd, the form that loadMonthData also uses
            // for DAO queries.
            Date selectedDay = DateUtil.parseDate(calendarAdapter.getSelectedDate(), "yyyy-M-d");
            String signDate = DateUtil.formatDate(selectedDay, "yyyy-MM-dd");
            signInRecords = EnergonDao.getInstance().findSigns(signDate, "0", "0", userId);
            signOutRecords = EnergonDao.getInstance().findSigns(signDate, "1", "0", userId);
            List<OutAttendanceRecord> outRecords = EnergonDao.getInstance().findOutAttendance(signDate, userId);
            // Cleared and refilled in place because recordAdapter wraps this list; a null DAO
            // result leaves it empty.
            outAttendanceRecords.clear();
            outAttendanceRecords.addAll(outRecords == null ? new ArrayList<OutAttendanceRecord>() : outRecords);
            // 当前状态
            if (stateMap != null && !StringUtils.isBlank(selectedDate)) {
                // When no map or no key is available, selectedState keeps its previous value.
                selectedState = stateMap.get(selectedDate);
            }
            result = "query_sign";
            break;
        case 1:
            // Requests the shown month for the queried user under the logged-in customer's id.
            result = AttendanceApi.getInstance().queryAttendance(CoreApp.getInstance().getLoginCustomerID(), userId,
                    Integer.valueOf(calendarAdapter.getDisplayYear()),
                    Integer.valueOf(calendarAdapter.getDisplayMonth()));
            try {
                // Expects Data.AttendanceRecordList in the response and writes it to the local
                // store; a JSON error is printed and the raw result is still returned.
                JSONObject jsonObject = new JSONObject(result);
                List<AttendanceRecord> remoteState = JsonUtil.parseList(jsonObject.getJSONObject("Data")
                        .getJSONArray("AttendanceRecordList").toString(), AttendanceRecord.class);
                EnergonDao.getInstance().syncAttendanceRecords(remoteState, userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }

        return result;
    }

    @Override
    public void handleAction(Message msg) {
        String result = (String) msg.obj;
        UiHelper.dismissDialog();
        // The cases mirror run's task ids.
        switch (msg.what) {
        case 0:
            refreshSignViews();

            if (!CollectionUtil.isEmpty(outAttendanceRecords)) {
                outsidePanel.setVisibility(View.VISIBLE);
            }
            recordListView.measure(0, 0);
            recordAdapter.notifyDataSetChanged();
            break;
        case 1:
            // Recomputes the states now that the remote records are in the local store.
            loadMonthData();
            break;
        }

    }

    public void selectDate(String date) {
        // Called by the adapter when it binds today's cell while today is selected; it stores the
        // day key and loads that day.
        selectedDate = date;
        loadSignRecords();
    }

    void loadSignRecords() {
        // Task 0's result reaches handleAction case 0.
        startThread(this, 0, false);
    }

    void refreshSignViews() {
        hideSignViews();
        // The same first-in, last-out choice that loadMonthData uses.
        SignModel signIn = CollectionUtil.isEmpty(signInRecords) ? null : signInRecords.get(0);
        SignModel signOut = CollectionUtil.isEmpty(signOutRecords) ? null
                : signOutRecords.get(signOutRecords.size() - 1);
        if (signIn != null) {
            signPanel.setVisibility(View.VISIBLE);
            signInLayout.setVisibility(View.VISIBLE);
            // Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are "HH:mm", so "... 08:30:15" shows as
            // "08:30".
            signInTimeText.setText(signIn.getSignServerTime().substring(11, 16));
            signInAddressText.setText(signIn.getLoc());
            Calendar calendar = DateUtil.parseCalendar(signIn.getSignServerTime().substring(0, 10), "yyy-MM-dd");
            signDayText.setText(String.valueOf(calendar.get(Calendar.DATE)));
            signWeekdayText.setText(weekdayName(calendar));
        }

        // 默认是0分钟
        String duration = "0";
        // The duration stays "0" when there is no sign-out or no sign-in, or when parsing fails.
        if (signOut != null) {
            signPanel.setVisibility(View.VISIBLE);
            signOutLayout.setVisibility(View.VISIBLE);
            signOutTimeText.setText(signOut.getSignServerTime().substring(11, 16));
            signOutAddressText.setText(signOut.getLoc());
            Calendar calendar = DateUtil.parseCalendar(signOut.getSignServerTime().substring(0, 10), "yyy-MM-dd");
            signOutDayText.setText(String.valueOf(calendar.get(Calendar.DATE)));
            signOutWeekdayText.setText(weekdayName(calendar));

            // 计算工作时长.
            try {
                if (signIn == null || StringUtils.isBlank(signIn.getSignServerTime())) {
                } else {
                    Date signInDate = DateUtil.parseDate(signIn.getSignServerTime(), "yyyy-MM-dd HH:mm:ss");
                    Date signOutDate = DateUtil.parseDate(signOut.getSignServerTime(), "yyyy-MM-dd HH:mm:ss");
                    // Milliseconds from sign-in to sign-out, which DateUtil formats for display.
                    long diff = signOutDate.getTime() - signInDate.getTime();
                    duration = DateUtil.formatDuration(diff);
                }
            } catch (Exception e) {
                duration = "0";
                e.printStackTrace();
            }
        }

        // 设置字体颜色
        if (selectedState != null) {
            // ANOMALY and NORMAL both apply comm_yellow to the four day and time texts; NO or no
            // state leaves the colors unchanged.
            int color = ContextCompat.getColor(this, R.color.comm_yellow);
            if (selectedState.State == SignRecordState.SignState.ANOMALY) {
                signDayText.setTextColor(color);
                signInTimeText.setTextColor(color);
                signOutDayText.setTextColor(color);
                signOutTimeText.setTextColor(color);
            } else if (selectedState.State == SignRecordState.SignState.NORMAL) {
                signDayText.setTextColor(color);
                signInTimeText.setTextColor(color);
                signOutDayText.setTextColor(color);
                signOutTimeText.setTextColor(color);
            }
        }

        // 工作时长.
        workTimeText.setText(String.format("工作时间：%s", duration));
    }

    String weekdayName(Calendar calendar) {
        // DAY_OF_WEEK 1 is Sunday and 2 to 7 are Monday to Saturday, each mapped to its Chinese
        // short name.
        String name = 2 == calendar.get(Calendar.DAY_OF_WEEK) ? "周一"
                : 3 == calendar.get(Calendar.DAY_OF_WEEK) ? "周二"
                        : 4 == calendar.get(Calendar.DAY_OF_WEEK) ? "周三" : 5 == calendar.get(Calendar.DAY_OF_WEEK) ? "周四"
                                : 6 == calendar.get(Calendar.DAY_OF_WEEK) ? "周五"
                                        : 7 == calendar.get(Calendar.DAY_OF_WEEK) ? "周六"
                                                : 1 == calendar.get(Calendar.DAY_OF_WEEK) ? "周日" : "周一";

        return name;
    }

    void hideSignViews() {
        // Runs before each refresh and on month changes, so details of a previously selected day
        // never linger.
        signPanel.setVisibility(View.GONE);
        signInLayout.setVisibility(View.GONE);
        signOutLayout.setVisibility(View.GONE);
        outsidePanel.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the adapter nulled, a loadMonthData thread that is still running skips handing over
        // its map and posting a redraw.
        stateMap = null;
        calendarAdapter = null;
    }

}
