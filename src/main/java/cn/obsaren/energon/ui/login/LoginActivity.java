/*
 * Login screen that also restores and drives automatic login. initData picks the API host from the
 * stored "env" preference, stores the per-version first-run flag that LoadingActivity reads, and
 * reads the "from" extra; initView prefills saved credentials. afterViewInit then either jumps to
 * the main tabs for a loaded session or calls autoLogin, which reuses login(null). login starts
 * request 0: run returns the JSON, and handleAction case 0 persists config, customer, user, IM and
 * service data before routing to FirstLoginActivity or onLoginSuccess. Request 1 checks for an app
 * update and falls back to autoLogin when there is none.
 */
package cn.obsaren.energon.ui.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obsaren.core.CoreConst;
import cn.obsaren.core.api.Api;
import cn.obsaren.core.util.PrefsUtil;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.AppUpdateRequest;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.SysConfig;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.model.VersionResult;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.AppInfo;
import com.talvevo.lib.util.AppUpdater;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.util.ValidateUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnLayoutChangeListener, NetTask {

    @ViewInject(R.id.company_name)
    private EditText companyNameEdit;

    @ViewInject(R.id.login_email)
    private EditText emailEdit;

    @ViewInject(R.id.login_psw)
    private EditText pswEdit;

    @ViewInject(R.id.iv_back)
    private ImageView backButton;

    /**
     * Trimmed inputs captured by login and forgetPsw; run reads them for request 0, so they must
     * be set before startThread is called.
     */
    private String email, psw;
    private String companyCode;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.ll_remember_pwd)
    private LinearLayout rememberLayout;
    private int screenHeight;
    @ViewInject(R.id.root_layout)
    private RelativeLayout rootLayout;
    /**
     * Counts taps on the customer text for changeEnv.
     */
    private int envToggleCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * autoLogin calls this with a null view, and the view argument is never read. All three
     * trimmed fields must be nonblank, and the application's user data is cleared before request 0
     * starts.
     */
    @OnClick(R.id.btn_login)
    public void login(View v) {
        email = emailEdit.getText().toString().trim();
        psw = pswEdit.getText().toString().trim();
        companyCode = companyNameEdit.getText().toString().trim();
        if (StringUtils.isBlank(companyCode) || StringUtils.isBlank(email)
                || StringUtils.isBlank(psw)) {
            UiHelper.showToastRes(LoginActivity.this, R.string.input_username_pwd);
            return;
        }
        MyApplication.getInstance().clearUserData();
        UiHelper.showCancelableDialog(LoginActivity.this, "", getString(R.string.isloging));
        startThread(LoginActivity.this, 0, true);
    }

    /**
     * Every eighth tap flips the stored "env" between REL and DEV. Taps one to seven only hide the
     * keyboard; tap eight resets the counter and switches ApiConfig.currentHost to devHost or
     * liveHost. The new host is pushed to Api.BASE_URL and ApiConfig.setHost and persisted, so
     * initData picks the same host on the next launch.
     */
    @OnClick(R.id.company_customer_text)
    public void changeEnv(View v) {
        envToggleCount++;
        UiHelper.hideKeyboard(v);
        if (envToggleCount >= 8) {
            envToggleCount = 0;
            String env = "REL";
            if ("REL".equals((String) PrefsUtil2.getValue(this, "env", "REL"))) {
                env = "DEV";
                ApiConfig.currentHost = ApiConfig.devHost;
                UiHelper.showToast(mActivity, "已切到测试环境");
            } else {
                env = "REL";
                ApiConfig.currentHost = ApiConfig.liveHost;
                UiHelper.showToast(mActivity, "已切到正式环境");
            }
            Api.BASE_URL = ApiConfig.currentHost;
            ApiConfig.setHost(ApiConfig.currentHost);
            PrefsUtil2.putValue(this, "env", env);
        }
    }

    @OnClick(R.id.login_root_view)
    public void hideKeyboard(View v) {
        UiHelper.hideKeyboard(companyNameEdit);
    }

    /**
     * Requires a company code and an account that is either an email or a mobile number. The same
     * text goes into both Email and Mobile, and ForgetPswActivity decides which kind it is.
     */
    @OnClick(R.id.forget_btn)
    public void forgetPsw(View v) {
        companyCode = companyNameEdit.getText().toString().trim();
        if (StringUtils.isBlank(companyCode)) {
            UiHelper.showShortToastRes(LoginActivity.this, R.string.input_code);
            return;
        }
        email = emailEdit.getText().toString().trim();
        if (StringUtils.isBlank(email)) {
            UiHelper.showShortToastRes(LoginActivity.this, R.string.input_email);
            return;
        }
        if (!ValidateUtil.isEmail(email) && !ValidateUtil.isMobile(email)) {
            UiHelper.showToastRes(LoginActivity.this, R.string.input_right_email);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("Code", companyCode);
        bundle.putString("Email", email);
        bundle.putString("Mobile", email);
        UiHelper.startActivityWithBundle(LoginActivity.this, ForgetPswActivity.class, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears every notification posted by the app each time this screen comes to the
        // foreground.
        NotificationManager cancelAll = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        cancelAll.cancelAll();

    }

    @Override
    public String run(int requestId) {
        String json = null;
        switch (requestId) {
            case 0:
                json = UserRequest.getInstance().login(companyCode, email, psw);
                break;
            case 1:
                json = AppUpdateRequest.getInstance().getVersionUpdate();
                break;
        }
        return json;
    }

    /**
     * 0 by default; 1 when opened with the "from" extra set to 1. That shows the back button,
     * skips the credential prefill and stops afterViewInit from redirecting or logging in
     * automatically.
     */
    private int from = 0;

    @Override
    public void handleAction(Message msg) {
        String jsonStr = (String) msg.obj;
        // The response is parsed once before the switch; each case checks isSuccess itself because
        // a failed update check falls back to autoLogin instead of showing a toast.
        ApiResponse response = JsonUtil.parseObject(jsonStr, ApiResponse.class);
        switch (msg.what) {
            case 0:
                if (!response.isSuccess()) {
                    UiHelper.dismissDialog();
                    UiHelper.showToast(LoginActivity.this, response.getMessage());
                    return;
                }
                JSONObject obj;
                try {
                    // The company code goes into ApiConfig.spareUrlTwo before any parsing, so it
                    // is set even if parsing fails later.
                    ApiConfig.spareUrlTwo = companyCode;
                    obj = new JSONObject(jsonStr);
                    // Data is read twice: as a string for the SysConfig mapping and as an object
                    // for the individual fields below.
                    String data = obj.optString("Data");
                    obj = obj.optJSONObject("Data");
                    String userData = obj.optString("UserInfo");
                    UserInfo userInfo = JsonUtil.parseObject(userData, UserInfo.class);

                    /**
                     * 保存配置
                     */
                    SysConfig saveSysConfig = JsonUtil.parseObject(data, SysConfig.class);
                    MyApplication.getInstance().setSysConfig(saveSysConfig);

                    String customerIdNew = obj.optString("CustomerID");
                    String customerNameNew = obj.optString("CustomerName");

                    String oldCustomerId = (String) PrefsUtil2.getValue(LoginActivity.this,
                            ApiConfig.customerIdKey, "");
                    // The stored id defaults to "", so the very first login on a device also
                    // counts as a change.
                    if (!customerIdNew.equals(oldCustomerId)) {
                        // 企业更换
                        MyApplication.getInstance().setImLoginDone(true);
                    }
                    PrefsUtil2.putValue(LoginActivity.this, ApiConfig.customerIdKey,
                            customerIdNew);
                    PrefsUtil2.putValue(LoginActivity.this, "companyName", customerNameNew);

                    /**
                     * 以下保存登录ID和customerID到全局配置
                     */
                    SharedPreferences sharedPreferences = PrefsUtil.getInstance().init(
                            LoginActivity.this, "app_global");
                    // The login and customer ids are also committed synchronously to the
                    // "app_global" preferences through PrefsUtil, separately from the PrefsUtil2
                    // values above.
                    sharedPreferences.edit()
                            .putString(CoreConst.PREFS_LOGIN_ID, userInfo.getUserID())
                            .putString(CoreConst.PREFS_CUSTOMER_ID, customerIdNew).commit();
                    ApiConfig.customerId = customerIdNew;

                    /**
                     * 获取并保存插件列表
                     */
                    JSONArray plusModules = obj.optJSONArray("PlusModuleList");
                    // A missing plugin list is stored as "[]", so the stored value is always an
                    // array string.
                    if (plusModules == null) {
                        plusModules = new JSONArray();
                    }
                    PrefsUtil2
                            .putValue(LoginActivity.this, "PlusModuleList", plusModules.toString());

                    /**
                     * 以下设置IMsdk cache
                     */
                    MySelfInfo.getInstance().clearCache(mActivity);
                    // The IM profile cache is cleared just above before being refilled with this
                    // user's id, name and avatar and written back.
                    MySelfInfo.getInstance().setId(userInfo.getUserID());
                    MySelfInfo.getInstance().setNickName(userInfo.getUserName());
                    MySelfInfo.getInstance().setAvatar(userInfo.getHighImageUrl());
                    MySelfInfo.getInstance().writeToCache(mActivity);
                    QavsdkApplication.getInstance().setCustomerID(customerIdNew,
                            userInfo.getUserID());

                    // The remember toggle is signalled by a non-null tag on rememberLayout, set in
                    // initView or by its click listener.
                    if (rememberLayout.getTag() != null) {
                        // 保存登录状态和登录信息
                        MyApplication.getInstance().saveAccountRecord(true, companyNameEdit.getText().toString(),
                                emailEdit.getText().toString(), pswEdit.getText().toString(), userInfo,
                                customerIdNew, customerNameNew);
                    }

                    /**
                     * 以下随机分配客服号码
                     */
                    JSONArray serviceArray = obj.getJSONArray("Services");
                    // getJSONArray throws when Services is missing; that jumps to the catch below
                    // after the earlier preferences and IM cache have already been written.
                    String serviceJson = serviceArray.join(",");
                    String previousService = (String) PrefsUtil2.getValue(LoginActivity.this, "customer_service", "");
                    // Keeps the previously chosen service number while it still appears in the
                    // comma-joined array text (a substring test); otherwise it picks one at
                    // random. Example: Services ["101","102"] with "101" stored keeps it, while
                    // "103" stored is replaced by one of the two at random. An empty array stores
                    // nothing.
                    if (serviceArray.length() > 0 && (StringUtils.isBlank(previousService) ||
                            !serviceJson.contains(previousService))) {
                        Random r = new Random();
                        PrefsUtil2.putValue(LoginActivity.this, "customer_service",
                                serviceArray.get(r.nextInt(serviceArray.length())).toString());
                    }

                    saveUserInfo(userInfo);
                    // init database
                    MyApplication.getInstance().initDatabase(companyNameEdit.getText().toString());

                    // Table creation runs on its own thread, after initDatabase has been called on
                    // this one.
                    new Thread(new Runnable() {
                        public void run() {
                            EnergonDao.getInstance().createTables();
                        }
                    }).start();

                    // A must-change-password user goes to FirstLoginActivity with the typed
                    // password and returns before onLoginSuccess. The session is therefore not
                    // marked loaded, and this screen stays behind the new one.
                    if (userInfo.getUserShouldChangePassword() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("pwd", pswEdit.getText().toString());
                        UiHelper.startActivityWithBundle(LoginActivity.this, FirstLoginActivity.class,
                                bundle);
                        // clear password input
                        pswEdit.setText("");
                        return;
                    }

                    onLoginSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    UiHelper.showLongToast(this, "登录失败，请重试");
                    return;
                }
                break;
            // Update check: a failed response or an empty UpdateURL continues with autoLogin.
            // Otherwise the update dialog is shown instead, as mandatory when MandatoryUpdate is
            // 1.
            case 1:
                if (!response.isSuccess()) {
                    autoLogin();
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(jsonStr);
                    json = json.getJSONObject("Data");
                    String updateUrl = json.getString("UpdateURL");
                    if (!StringUtils.isBlank(updateUrl)) {
                        VersionResult result = JsonUtil.parseObject(json.toString(),
                                VersionResult.class);
                        AppUpdater.getInstance().showUpdateDialog(LoginActivity.this,
                                result.getUpdateURL(), result.getUpdateContent(),
                                result.getMandatoryUpdate() == 1);
                    } else {
                        autoLogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after either branch, including after a JSON error.
                UiHelper.dismissDialog();
                break;
        }
    }

    /**
     * Saves the typed credentials and sets is_auto_login whatever the remember toggle says, so the
     * next visit prefills the fields and logs in automatically. setLoaded(true) is the flag that
     * LoadingActivity and afterViewInit check to skip this screen.
     */
    private void onLoginSuccess() {
        UiHelper.hideKeyboard(pswEdit);
        MyApplication.getInstance().setCallActive(false);
        boolean sound = (Boolean) PrefsUtil2.getValue(this, "sound",
                true);
        MyApplication.getInstance().setSoundNotice(sound);
        boolean vibrate = (Boolean) PrefsUtil2.getValue(this,
                "vibrate", true);
        MyApplication.getInstance().setVibrateNotice(vibrate);
        // 保存上次登录的账号，密码，默认自动登录
        PrefsUtil2.putValue(this, "companyCode", companyNameEdit.getText().toString());
        PrefsUtil2.putValue(this, "email", emailEdit.getText().toString());
        PrefsUtil2.putValue(this, "psw", pswEdit.getText().toString());
        PrefsUtil2.putValue(this, "is_auto_login", true);

        MyApplication.getInstance().setLoaded(true);
        // 这里将缓存的菜单选项清除
        try {
            // A failure to drop the cached options is only logged and does not stop navigation.
            MyApplication.getInstance().getDbUtils().dropTable(Option.class);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        initImProviders();

        Intent intent = new Intent(LoginActivity.this, TabMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, 0);
    }

    /**
     * On a background thread, reads the user stored by saveUserInfo and logs into IM when either
     * the IM or the VoIP provider value is 0.
     */
    private void initImProviders() {
        new Thread(new Runnable() {
            public void run() {
                UserInfo userInfo = MyApplication.getInstance().getUserInfo();
                if (userInfo.getiMServiceProvider() == 0 || userInfo.getVoipServiceProvider() == 0) {
                    MyApplication.getInstance().loginIm(userInfo, LoginActivity.this);
                }
            }
        }).start();
    }

    private void saveUserInfo(UserInfo userInfo) {
        MyApplication app = MyApplication.getInstance();
        app.setUserInfo(userInfo);
    }

    @Override
    protected void afterViewInit() {
        // from == 1 means this screen was opened deliberately, so no redirect or automatic login
        // happens.
        if (from != 1) {
            if (MyApplication.getInstance().isLoaded()) {
                UiHelper.startActivity(this, TabMainActivity.class);
            } else {
                autoLogin();
            }
        }
    }

    @Override
    protected void initData() {
        String env = (String) PrefsUtil2.getValue(LoginActivity.this, "env",
                "REL");
        if ("REL".equals(env)) {
            ApiConfig.currentHost = ApiConfig.liveHost;
        } else {
            ApiConfig.currentHost = ApiConfig.devHost;
        }
        Api.BASE_URL = ApiConfig.currentHost;
        ApiConfig.setHost(ApiConfig.currentHost);
        // Writing true here is what makes LoadingActivity skip RunActivity for this version name
        // on later launches.
        String firstRun = "firstRun" + AppInfo.getVersionName(this);
        boolean isFirst = (Boolean) PrefsUtil2.getValue(this, firstRun, false);
        if (!isFirst) {
            PrefsUtil2.putValue(this, firstRun, true);
        }
        from = getIntent().getIntExtra("from", 0);
        if (from == 1) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    terminate(v);
                }
            });
        }
    }

    @Override
    protected void initView() {
        super.initView();
        rememberLayout.findViewById(R.id.iv_state).setSelected(false);
        // The keyboard threshold is a fifth of the screen height: on a 1920-pixel display it is
        // 384.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        keyboardThreshold = screenHeight / 5;
        rootLayout.addOnLayoutChangeListener(this);
        if (from == 0) { // to login manually
            String customCode = (String) PrefsUtil2.getValue(this, "companyCode", "");
            String email = (String) PrefsUtil2.getValue(LoginActivity.this, "email", "");
            String psw = (String) PrefsUtil2.getValue(LoginActivity.this, "psw", "");
            companyNameEdit.setText(customCode);
            emailEdit.setText(email);
            pswEdit.setText(psw);
            if (!StringUtils.isBlank(customCode) && !StringUtils.isBlank(email) && !StringUtils.isBlank(psw)) {
                // A non-null tag marks remember as on; it is only preset when all three saved
                // values are nonblank.
                rememberLayout.setTag(1);
                rememberLayout.findViewById(R.id.iv_state).setSelected(true);
            }
        }
        pswEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE: //判断是否是“完成”键
                        UiHelper.hideKeyboard(pswEdit); /*隐藏软键盘*/
                        break;
                }
                // Returning false leaves the default Done handling in place after the keyboard is
                // hidden.
                return false;
            }
        });
        // Toggles the tag between null and 1 and mirrors it in the selected state of the iv_state
        // icon.
        rememberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rememberLayout.getTag() != null) {
                    rememberLayout.setTag(null);
                    rememberLayout.findViewById(R.id.iv_state).setSelected(false);
                } else {
                    rememberLayout.setTag(1);
                    rememberLayout.findViewById(R.id.iv_state).setSelected(true);
                }
            }
        });
    }

    private void autoLogin() {
        // Logs in only when is_auto_login has been stored, which onLoginSuccess does; login still
        // validates the prefilled fields.
        if ((Boolean) PrefsUtil2.getValue(LoginActivity.this, "is_auto_login", false)) {
            login(null);
        }
    }

    private int keyboardThreshold = 0;

    /**
     * A drop in root height larger than keyboardThreshold is treated as the keyboard opening and
     * scrolls down by the drop; a rise of the same kind scrolls back to the top. Zero bottoms, as
     * on the first layout, are ignored. Example: oldBottom 1800, bottom 1000 and threshold 384
     * give a drop of 800, so the view scrolls to y=800.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // old bottom ~ bottom > 0, scroll to show password
        // bottom ~ old bottom < 0, scroll to show all
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
            scrollView.smoothScrollTo(0, oldBottom - bottom);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold) {
            scrollView.smoothScrollTo(0, 0);
        }
    }
}
