/*
 * Screen for viewing and editing four attendance rules: clock-in time, clock-out time, attendance
 * location and allowed location deviation. On start, loadRuleConfigs asks the server, on a
 * background thread, for any rule that is blank in the application-wide SysConfig, then posts to
 * handler, which refreshes the views. Each edit (wheel time picker, position picker result or
 * deviation popup) sets the shared ruleKey/ruleValue pair and calls submitRule. submitRule runs
 * NetTask id 0: run sends the pair to the server, and on success handleAction copies the value
 * into SysConfig and redraws. Because the pair lives in fields, it must be set before submitRule
 * and is read again when the response arrives.
 */
package cn.obsaren.energon.ui.user;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.model.SysConfig;
import cn.obsaren.energon.model.SysConfigItem;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.common.PositionActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.LogUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.wheelview.TimeWheelPicker;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/** 考勤规则 */
public class AttendanceRuleActivity extends BaseActivity implements View.OnClickListener, NetTask {

    @ViewInject(R.id.head_title)
    private TextView        headTitle;                  // 头部标题栏
    @ViewInject(R.id.head_left_btn)
    private ImageView       headLeftButton;             // 左侧按钮
    @ViewInject(R.id.head_right_btn)
    private ImageView       headRightButton;            // 右侧按钮
    @ViewInject(R.id.line_rule_start_time)
    private LinearLayout    ruleStartTimeLayout;        // 上班时间
    @ViewInject(R.id.line_rule_end_time)
    private LinearLayout    ruleEndTimeLayout;          // 下班时间
    @ViewInject(R.id.line_rule_addr)
    private LinearLayout    ruleAddrLayout;             // 考勤地点
    @ViewInject(R.id.line_rule_deviation)
    private LinearLayout    ruleDeviationLayout;        // 考勤偏差

    @ViewInject(R.id.tv_rule_start_time)
    private TextView        ruleStartTimeText;          // 上班时间
    @ViewInject(R.id.tv_rule_end_time)
    private TextView        ruleEndTimeText;            // 下班时间
    @ViewInject(R.id.et_rule_addr)
    private EditText        ruleAddrEdit;               // 考勤地点
    @ViewInject(R.id.tv_rule_deviation)
    private TextView        ruleDeviationText;          // 考勤偏差

    /**
     * Built on the first showTimePicker call and reused for both the start and end time rows.
     */
    private PopupWindow     workTimePopup;              // 时间选择PopupWindow
    /**
     * One picker instance serves both time rows; its view is added to the time popup once, when
     * that popup is first built.
     */
    private TimeWheelPicker wheelView;                  // 时间选择器
    /**
     * Built on the first showDeviationPopup call and reused afterwards.
     */
    private PopupWindow     deviationPopup;             // 偏差选择PopupWindow

    /**
     * The config key that run sends and that handleAction switches on when the response returns.
     */
    private String          ruleKey;                    // 当前操作的规则KEY
    /**
     * The value sent with ruleKey; it is also the value written into SysConfig when the server
     * reports success.
     */
    private String          ruleValue;                  // 当前操作的规则值
    /**
     * Set by onClick before the picker opens; the popup's OK button reads it to choose between the
     * TimeFromWork and Worktime keys.
     */
    private boolean         isEndTimeRule = false;      // 下班规则标志

    /**
     * The last location returned by the position screen; its longitude and latitude become the
     * CompanyCoordinates value.
     */
    private PointItem       pointItem;                  // 当前选择的位置
    /**
     * One listener is shared by the three deviation options and tells them apart by view id.
     */
    private CoordinateErrorClickListener coordinateErrorListener = new CoordinateErrorClickListener();  // 偏差选择监听

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity object,
     * so handleMessage can touch views after the background load.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The message code is not checked: any message closes the loading dialog and redraws
            // from SysConfig.
            UiHelper.dismissDialog();
            updateViews();
            super.handleMessage(msg);
        }
    };

    // -----------------------------------------------------------------------
    // 基类
    // -----------------------------------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attendance_rule;
    }

    /**
     * Nothing is prepared here; rule data is loaded in afterViewInit, once the views exist.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // The right header button is unused on this screen, so it is hidden.
        headRightButton.setVisibility(View.GONE);
        headTitle.setText("考勤规则");
        headLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                terminate(view);
            }
        });
        ruleStartTimeLayout.setOnClickListener(this);
        ruleEndTimeLayout.setOnClickListener(this);
        ruleAddrLayout.setOnClickListener(this);
        ruleDeviationLayout.setOnClickListener(this);
        // Built here so showTimePicker can preset its wheel before the popup exists.
        wheelView = new TimeWheelPicker(this);
    }

    @Override
    protected void afterViewInit() {
        // Runs after initView, so the injected views and listeners are ready when handler later
        // calls updateViews.
        loadRuleConfigs();
    }

    // -----------------------------------------------------------------------
    // 事件处理
    // -----------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.line_rule_start_time:
                // Wheel item 9 is preselected for the start time row.
                isEndTimeRule = false;
                wheelView.getWheelView().setCurrentItem(9);
                showTimePicker();
                break;
            case R.id.line_rule_end_time:
                isEndTimeRule = true;
                // Wheel item 18 is preselected for the end time row.
                wheelView.getWheelView().setCurrentItem(18);
                showTimePicker();
                break;
            case R.id.line_rule_addr:
                Bundle data = new Bundle();
                data.putBoolean("isJustCheck", false);
                data.putBoolean("isChangePos", true);
                // Request code 1 is the one onActivityResult checks before reading the returned
                // PointItem.
                UiHelper.startActivityForResultWithBundle(this, PositionActivity.class, data, 1);
                break;
            case R.id.line_rule_deviation:
                showDeviationPopup();
                break;
        }
    }

    /**
     * For NetTask id 0 this returns the server's raw response to the current ruleKey/ruleValue
     * pair; any other id returns null.
     */
    @Override
    public String run(int id) {
        String result = null;
        switch (id) {
            case 0:
                result = UserRequest.getInstance().setConfig(ruleKey, ruleValue);
                break;
        }
        return result;
    }

    /**
     * Receives the string returned by run in msg.obj and, for code 0, applies the submitted rule
     * locally once the server accepts it.
     */
    @Override
    public void handleAction(Message msg) {
        UiHelper.dismissDialog();
        String data = (String) msg.obj;
        switch (msg.what) {
            case 0:
                ApiResponse resp = JsonUtil.parseObject(data, ApiResponse.class);
                if(resp.isSuccess()) {
                    try {
                        // Uses ruleKey as it stands when the response arrives, so the pair must
                        // not change while a submit is in flight.
                        switch (ruleKey) {
                            case "Worktime":                   // 上班打卡时间
                                MyApplication.getInstance().getSysConfig().setRuleWorkTime(ruleValue);
                                break;
                            case "TimeFromWork":               // 下班打卡时间
                                MyApplication.getInstance().getSysConfig().setRuleTimeFromWork(ruleValue);
                                break;
                            case "CompanyCoordinates":         // 考勤地址
                                // The address text is sent as a separate CompanyAddress config on
                                // its own thread. Its response is not read, and SysConfig takes
                                // the new address at once.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserRequest.getInstance().setConfig("CompanyAddress", ruleAddrEdit.getText().toString());
                                    }
                                }).start();
                                MyApplication.getInstance().getSysConfig().setCompanyAddress(ruleAddrEdit.getText().toString());
                                break;
                            case "CoordinateErrorRange":       // 考勤范围
                                MyApplication.getInstance().getSysConfig().setRuleCoordinateErrorRange(ruleValue);
                                break;
                        }
                        // Redraws from the updated SysConfig so the row shows the value the server
                        // accepted.
                        updateViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure SysConfig is left unchanged and the server's message is shown as
                    // a toast.
                    UiHelper.dismissDialog();
                    UiHelper.showToast(this, resp.getMessage());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 (the position screen) is handled. Other
        // results leave the rules unchanged.
        if (RESULT_OK == resultCode) {
            if (1 == requestCode) {
                pointItem = (PointItem) data.getSerializableExtra("PointItem");
                if (pointItem != null) {
                    // A location without an address is ignored, so nothing is submitted.
                    if (!StringUtils.isBlank(pointItem.getAddress())) {
                        ruleKey = "CompanyCoordinates";
                        // Stored as "lon,lat"; for example, longitude 116.4 and latitude 39.9 give
                        // "116.4,39.9".
                        ruleValue = pointItem.getLon() + "," + pointItem.getLat();
                        // Sets the address text before submitting, because handleAction reads it
                        // back from this field once CompanyCoordinates succeeds.
                        ruleAddrEdit.setText(pointItem.getAddress());
                        submitRule();
                    }
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // 信息更新
    // -----------------------------------------------------------------------
    private void updateViews() {
        // A missing SysConfig leaves every row as it is.
        SysConfig config = MyApplication.getInstance().getSysConfig();
        if(config != null) {
            // Blank values keep whatever text the row already shows rather than clearing it.
            if (!StringUtils.isBlank(config.getRuleWorkTime())) {
                ruleStartTimeText.setText(config.getRuleWorkTime());
            }
            if (!StringUtils.isBlank(config.getRuleTimeFromWork())) {
                ruleEndTimeText.setText(config.getRuleTimeFromWork());
            }
            if (!StringUtils.isBlank(config.getCompanyAddress())) {
                ruleAddrEdit.setText(config.getCompanyAddress());
            }
            // The stored deviation is a code, not metres. A blank code counts as "1".
            String val = config.getRuleCoordinateErrorRange();
            if (StringUtils.isBlank(val)) {
                val = "1";
            }
            // Maps the code to metres: "2" gives "500m以内", "3" gives "1000m以内", and "1" or any
            // other code, such as "7", gives "200m以内".
            val = val.equals("2")?"500":val.equals("3")?"1000":"200";
            ruleDeviationText.setText(val + "m以内");
        }
    }

    private void submitRule() {
        // A blank value submits nothing and shows no dialog; otherwise the dialog stays up until
        // handleAction dismisses it.
        if (!StringUtils.isBlank(ruleValue)) {
            UiHelper.showCancelableDialog(this, null, "提交中…");
            // Starts NetTask id 0, the same id that run and handleAction match.
            startThread(this, 0, false);
        }
    }

    /**
     * Turns a tap on one of the three popup options into a CoordinateErrorRange submit with code
     * "1", "2" or "3", which updateViews shows as 200, 500 or 1000 m.
     */
    private class CoordinateErrorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (deviationPopup != null) {
                // The popup is closed first; its dismiss listener restores full window opacity.
                deviationPopup.dismiss();
            }
            // The key is set before the value, so the submit always goes out under
            // CoordinateErrorRange.
            ruleKey = "CoordinateErrorRange";
            switch (view.getId()) {
                case R.id.text1:
                    ruleValue = "1";
                    break;
                case R.id.text2:
                    ruleValue = "2";
                    break;
                case R.id.text3:
                    ruleValue = "3";
                    break;
            }
            submitRule();
        }
    }

    // -----------------------------------------------------------------------
    // 弹出空间处理
    // -----------------------------------------------------------------------
    void showDeviationPopup() {
        // The layout and popup are built only once, and later calls just show the existing popup.
        if (deviationPopup == null) {
            // 三个不同的偏差选项
            View layout = getLayoutInflater().inflate(R.layout.popup_attend_coordinate_error_range, null);
            layout.findViewById(R.id.text1).setOnClickListener(coordinateErrorListener);
            layout.findViewById(R.id.text2).setOnClickListener(coordinateErrorListener);
            layout.findViewById(R.id.text3).setOnClickListener(coordinateErrorListener);
            // PopupWindow
            deviationPopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Outside-touchable, focusable and a background drawable together let a tap outside
            // the popup or the back key dismiss it.
            deviationPopup.setOutsideTouchable(true);
            deviationPopup.setFocusable(true);
            deviationPopup.setBackgroundDrawable(new BitmapDrawable());
            // Undoes the 0.5 dimming applied when the popup is shown, whichever way the popup is
            // closed.
            deviationPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
            deviationPopup.setAnimationStyle(R.style.popup_window_style);
        }
        // Skips a second show while visible, so the window is not dimmed again.
        if (!deviationPopup.isShowing()) {
            // 显示并将界面设置半透明
            UiHelper.hideKeyboard(headLeftButton);  // 同时隐藏键盘
            // Anchored to the activity's R.id.parent view and shown at the bottom centre of the
            // screen.
            deviationPopup.showAtLocation((View) findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    void showTimePicker() {
        // The first call builds the popup and puts the shared picker view into its container.
        // Later calls reuse both.
        if (workTimePopup == null) {
            // 设置选择控件的初始为9点
            wheelView.getWheelView().setCurrentItem(9);
            // 创建弹出框控件
            View layout = getLayoutInflater().inflate(R.layout.popup_wheel_date_time_picker_container, null);
            ((LinearLayout) layout.findViewById(R.id.line_container)).addView(wheelView.getView());
            // 设置两个按钮的监听
            layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only closes the popup; no rule is changed or submitted.
                    workTimePopup.dismiss();
                }
            });
            layout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    workTimePopup.dismiss();

                    // The time comes from the picker's current wheel position when OK is tapped.
                    ruleValue = wheelView.getTime();
                    // isEndTimeRule, set by the row that opened the picker, picks the key:
                    // TimeFromWork for the end row, Worktime for the start row.
                    if (isEndTimeRule) {
                        ruleKey = "TimeFromWork";
                        submitRule();
                    } else {
                        ruleKey = "Worktime";
                        submitRule();
                    }

                }
            });

            // 创建PopupWindow
            workTimePopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            workTimePopup.setOutsideTouchable(true);
            workTimePopup.setFocusable(true);
            workTimePopup.setBackgroundDrawable(new BitmapDrawable());
            workTimePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
            workTimePopup.setAnimationStyle(R.style.popup_window_style);
        }
        if (!workTimePopup.isShowing()) {
            // 显示并将界面设置半透明
            UiHelper.hideKeyboard(headLeftButton);  // 同时隐藏键盘
            workTimePopup.showAtLocation((View) findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    /** 设置Activity窗口的透明度 */
    void setWindowAlpha(float ratio) {
        // Changes the alpha of the whole activity window: 0.5 dims it behind a popup and 1.0
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = ratio;
        getWindow().setAttributes(lp);
    }

    /**
     * This fetches from the server only the rules that are blank locally, then posts to handler so
     * the dialog is dismissed and updateViews runs on the thread that created the handler.
     */
    private void loadRuleConfigs() {
        // The loading dialog is dismissed by handler once every needed fetch has finished.
        UiHelper.showCancelableDialog(this, null, getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                SysConfig config = MyApplication.getInstance().getSysConfig();
                // With no SysConfig yet, a fresh empty one makes all four checks blank, so every
                // key is requested.
                if (config == null) {
                    config = new SysConfig();
                }
                // The fetches run one after another on this background thread, and each blocks
                // until its request returns.
                if (StringUtils.isBlank(config.getRuleWorkTime())) {                // 上班打卡时间
                    fetchConfig("Worktime");
                }
                if (StringUtils.isBlank(config.getRuleTimeFromWork())) {            // 下班打卡时间
                    fetchConfig("TimeFromWork");
                }
                if (StringUtils.isBlank(config.getCompanyAddress())) {              // 公司地址
                    fetchConfig("CompanyAddress");
                }
                if (StringUtils.isBlank(config.getRuleCoordinateErrorRange())) {    // 偏差
                    fetchConfig("CoordinateErrorRange");
                }

                // The message code 1 is not read by handleMessage; the message only hands control
                // back to the handler's thread.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Runs on the loader thread. It requests one key, takes Data.QueryCustomerConfig from the JSON
     * response, parses it as SysConfigItem and stores its value in the SysConfig field for that
     * key.
     */
    void fetchConfig(String key) {
        try {
            String data = UserRequest.getInstance().queryCustomerConfig(key);
            // Every key is logged under the "Worktime" tag, whichever key was requested.
            LogUtil.error("Worktime", data);
            // Any missing level in the Data → QueryCustomerConfig path throws, so the catch below
            // leaves that key unchanged.
            data = new JSONObject(data).getJSONObject("Data").getJSONObject("QueryCustomerConfig").toString();
            SysConfigItem item = JsonUtil.parseObject(data, SysConfigItem.class);
            // Keys outside the four cases are fetched and parsed but not stored.
            switch (key) {
                case "Worktime":                   // 上班打卡时间
                    MyApplication.getInstance().getSysConfig().setRuleWorkTime(item.getValue());
                    break;
                case "TimeFromWork":               // 下班打卡时间
                    MyApplication.getInstance().getSysConfig().setRuleTimeFromWork(item.getValue());
                    break;
                case "CompanyAddress":             // 公司地址
                    MyApplication.getInstance().getSysConfig().setCompanyAddress(item.getValue());
                    break;
                case "CoordinateErrorRange":       // 考勤范围
                    MyApplication.getInstance().getSysConfig().setRuleCoordinateErrorRange(item.getValue());
                    break;
            }
        } catch (Exception e) {
        }
    }
}
