/*
 * Builds the settings screen. initView binds the injected views, loads switch states and
 * role-based row visibility from preferences and the cached user and system config, and sends
 * every click through the single onClick switch. Version checking uses the NetTask pair: run
 * fetches the update JSON for action 1, and handleAction turns it into an update dialog.
 * afterViewInit looks for an already downloaded APK and swaps the version row for an install
 * button. A hidden two-button sequence opens a platform switch that rewrites switch_plat_tag in
 * the default shared preferences, and refreshPlatTag reads that value back into the label.
 */
package cn.obsaren.energon.ui.user;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.core.api.ResponseData;
import cn.obsaren.core.bean.SimpleData;
import cn.obsaren.core.rx.RxSchedulers;
import cn.obsaren.core.rx.RxSubscriber;
import cn.obsaren.core.util.AppUtil;
import cn.obsaren.core.util.PrefsUtil;
import cn.obsaren.core.util.ToastUtil;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.AppUpdateRequest;
import cn.obsaren.energon.baidupush.PushMetaUtil;
import cn.obsaren.energon.helper.AppDirectories;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.SysConfig;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.model.VersionResult;
import cn.obsaren.energon.push.PushApi;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.loading.LoadingActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.web.MarketWebActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.AppInfo;
import com.talvevo.lib.util.AppUpdater;
import com.talvevo.lib.util.ClickThrottle;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.switchbutton.SwitchButton;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and for the logout dialog buttons, and as the
 * NetTask whose run and handleAction methods answer startThread.
 */
public class SettingActivity extends BaseActivity implements OnClickListener, NetTask {

    @ViewInject(R.id.head_title)
    private TextView headTitle;
    @ViewInject(R.id.head_left_btn)
    private ImageView headLeftBtn;

    @ViewInject(R.id.setting_account)
    private TextView accountItem;
    @ViewInject(R.id.setting_manage_line)
    private LinearLayout manageLine;
    @ViewInject(R.id.setting_manage)
    private TextView manageItem;
    @ViewInject(R.id.setting_rule_line)
    private LinearLayout ruleLine;
    @ViewInject(R.id.setting_rule)
    private TextView ruleItem;
    @ViewInject(R.id.fl_shareApp)
    private FrameLayout shareAppLayout;
    @ViewInject(R.id.setting_psw)
    private TextView pswItem;
    @ViewInject(R.id.setting_language)
    private TextView languageItem;
    @ViewInject(R.id.setting_cache)
    private TextView cacheItem;
    @ViewInject(R.id.setting_sound_switch)
    private SwitchButton soundSwitch;
    @ViewInject(R.id.setting_vibrate_switch)
    private SwitchButton vibrateSwitch;
    @ViewInject(R.id.version)
    private TextView platTagText;//开发版标识

    @ViewInject(R.id.logout)
    private TextView logoutButton;
    /**
     * A new dialog is built on each logout tap; logout and the cancel button dismiss whichever
     * instance was built last.
     */
    private Dialog logoutDialog;

    @ViewInject(R.id.la)
    private Button secretButtonA;
    @ViewInject(R.id.lb)
    private Button secretButtonB;
    /**
     * Collects A/B presses made less than two seconds apart; checkSecretSequence compares the
     * whole buffer with "AB".
     */
    private StringBuffer secretKeySequence = new StringBuffer();
    /**
     * Time of the last A/B press in milliseconds; 0 means no press yet, so the very first press
     * never resets the sequence.
     */
    private long lastSecretKeyTime = 0L;
    /**
     * Assigned when the platform dialog is built and read by that dialog's confirm button to
     * choose the tag to store.
     */
    private RadioGroup platRadioGroup;

    @ViewInject(R.id.setting_version)
    private RelativeLayout versionLayout;
    @ViewInject(R.id.tv_version)
    private TextView versionText;
    @ViewInject(R.id.tv_new_tip)
    private TextView newVersionTip;
    @ViewInject(R.id.btn_install_apk)
    private TextView installApkButton;
    @ViewInject(R.id.dataMaintenance)
    private TextView dataMaintenanceItem;
    @ViewInject(R.id.about)
    private TextView aboutItem;

    @ViewInject(R.id.switch_multi_push)
    private ImageView multiPushImage;

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        headTitle.setText(R.string.setting);
        findViewById(R.id.head_right_btn).setVisibility(View.GONE);

        // Both install-related views start hidden. checkDownloadedApk shows them when a parsable
        // APK is found, and handleAction shows the tip when an update URL arrives.
        newVersionTip.setVisibility(View.GONE);
        installApkButton.setVisibility(View.GONE);

        headLeftBtn.setOnClickListener(this);
        accountItem.setOnClickListener(this);
        manageItem.setOnClickListener(this);
        ruleItem.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        pswItem.setOnClickListener(this);
        languageItem.setOnClickListener(this);
        cacheItem.setOnClickListener(this);
        secretButtonA.setOnClickListener(this);
        secretButtonB.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        dataMaintenanceItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        multiPushImage.setOnClickListener(this);

        // Sound and vibrate default to on when the keys were never stored. The listeners below
        // write the new state on every toggle, so each preference mirrors its switch.
        boolean voice = (boolean) PrefsUtil2.getValue(this, "sound", true);
        soundSwitch.setChecked(voice);

        boolean vibrate = (boolean) PrefsUtil2.getValue(this, "vibrate", true);
        vibrateSwitch.setChecked(vibrate);

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsUtil2.putValue(SettingActivity.this, "sound", true);
                } else {
                    PrefsUtil2.putValue(SettingActivity.this, "sound", false);
                }
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsUtil2.putValue(SettingActivity.this, "vibrate", true);
                } else {
                    PrefsUtil2.putValue(SettingActivity.this, "vibrate", false);
                }
            }
        });

        // Sets the platform label from switch_plat_tag, hiding it for tag 1 and showing it for tag
        // 2.
        refreshPlatTag();

        int code = AppInfo.getVersionCode(this);
        String name = AppInfo.getVersionName(this);
        // The sign_apk meta value only changes the prefix: "release" in any case turns name 2.1
        // with code 45 into "V2.1;build:45", and any other value gives "2.1;build:45".
        String signTag = PushMetaUtil.getMetaValue(mActivity, "sign_apk");
        if (!StringUtils.isBlank(signTag) && signTag.equalsIgnoreCase("release")) {
            name = "V" + name;
        }
        versionText.setText(String.format("%s;build:%s", name, code));

        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        SysConfig sysConfig = MyApplication.getInstance().getSysConfig();
        // Both rows are hidden first and then reopened by role. System administrators and
        // personnel managers see the manage and rule rows, and administrative managers see only
        // the rule row. Without a cached user or config, the layout's own visibility stays.
        if (userInfo != null && sysConfig != null) {
            manageLine.setVisibility(View.GONE);
            ruleLine.setVisibility(View.GONE);
            if (sysConfig.isSystemAdministrator() || sysConfig.isPersonnelManager()) {
                manageLine.setVisibility(View.VISIBLE);
                ruleLine.setVisibility(View.VISIBLE);
            }
            if (sysConfig.isAdministrativeManager()) {
                ruleLine.setVisibility(View.VISIBLE);
            }
        }
        // env defaults to "REL"; only the exact value "DEV" reveals line_env.
        String env = (String) PrefsUtil2.getValue(this, "env", "REL");
        if (env.equals("DEV")) {
            findViewById(R.id.line_env).setVisibility(View.VISIBLE);
        }

        // The value 1 is stored only after the server accepted enabling multi-account push; any
        // other value leaves the image unselected.
        int multiAccountPush = (int) PrefsUtil2.getValue(this, "MultiAccountPush", 0);
        if (multiAccountPush == 1) {
            multiPushImage.setSelected(true);
        }
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();
        // Runs after initView, so the install views hidden there may be shown again here.
        checkDownloadedApk();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;
            case R.id.setting_account:
                // Only the account row checks ClickThrottle.isRapidClick before starting its
                // activity.
                if (!ClickThrottle.isRapidClick()) {
                    UiHelper.startActivity(this, AccountActivity.class);
                }
                break;
            case R.id.setting_manage:
                UiHelper.startActivity(this, MangeSettingActivity.class);
                break;
            case R.id.setting_rule:
                UiHelper.startActivity(this, AttendanceRuleActivity.class);
                break;
            case R.id.fl_shareApp:
                Bundle bundle = new Bundle();
                bundle.putString("url", ApiConfig.ActivityUrls.prizeUrl);
                bundle.putInt("type", 1);
                UiHelper.startActivityWithBundle(this, MarketWebActivity.class, bundle);

                break;
            case R.id.setting_psw:
                UiHelper.startActivity(this, ModifyPswActivity.class);
                break;
            case R.id.setting_language:
                showLanguageDialog();
                break;
            case R.id.setting_cache:
                showClearCacheDialog();
                break;
            case R.id.dataMaintenance:
                UiHelper.startActivity(this, DataMaintenanceActivity.class);
                break;
            case R.id.switch_multi_push:
                // The image's selected state is flipped before the request is sent. push carries
                // the requested value: "1" to enable, "0" to disable.
                final String push;
                if (multiPushImage.isSelected()) {
                    push = "0";
                    multiPushImage.setSelected(false);
                } else {
                    push = "1";
                    multiPushImage.setSelected(true);
                }
                PushApi.getInstance().setMultiAccountPush(MyApplication.getInstance().getCachedUserId(), push)
                        .compose(RxSchedulers.normalSchedulers())
                        .subscribe(new RxSubscriber<ResponseData<SimpleData>>(mActivity, false) {
                            @Override
                            protected void _onNext(ResponseData<SimpleData> responseData, int seq) {
                                handleResponse(responseData, seq);
                            }

                            protected void handleResponse(ResponseData<SimpleData> responseData,
                                                          int seq) {
                                // The preference is written as the integer 0 or 1 only inside the
                                // success path, so initView restores it on the next visit.
                                PrefsUtil2.putValue(mActivity, "MultiAccountPush", Integer.parseInt(push));
                                if (push.equals("0")) {
                                    ToastUtil.getInstance().showToast(mActivity, "已关闭");
                                } else {
                                    ToastUtil.getInstance().showToast(mActivity, "已开启");
                                }
                            }

                            @Override
                            protected void _onError(String message) {
                                // On error only the message is shown; the image keeps its flipped
                                // state and the preference keeps its old value.
                                ToastUtil.getInstance().showToast(mActivity, message);
                            }
                        });
                break;
            case R.id.about:
                UiHelper.startActivity(this, AboutActivity.class);
                break;
            case R.id.setting_version:
                // Starts action 1 through NetTask; run and handleAction both switch on this same
                // id.
                startThread(this, 1, false);
                break;
            case R.id.logout:
                // Builds a full-width, content-height dialog. Its confirm and cancel buttons are
                // routed back into this onClick, while tapping dialog_blank dismisses it directly.
                logoutDialog = new Dialog(this, R.style.share_dialog);
                logoutDialog.setCanceledOnTouchOutside(true);
                Window window = logoutDialog.getWindow();
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.x = 0;
                params.y = 0;
                window.setAttributes(params);
                logoutDialog.setContentView(R.layout.dialog_logout);
                Button confirmBtn = (Button) logoutDialog.findViewById(R.id.logout_confirm);
                Button cancelBtn = (Button) logoutDialog.findViewById(R.id.logout_cancel);
                confirmBtn.setOnClickListener(this);
                cancelBtn.setOnClickListener(this);
                logoutDialog.findViewById(R.id.dialog_blank).setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                logoutDialog.dismiss();
                            }
                        });
                logoutDialog.show();
                break;
            case R.id.la:
                // A only records; B records and then checks. The dialog therefore opens only when
                // the buffer holds exactly A then B, each press within two seconds of the previous
                // one. For example, A, A, B in quick succession gives "AAB" and nothing happens
                // until a two-second pause restarts the buffer.
                recordSecretKey("A");
                break;
            case R.id.lb:
                recordSecretKey("B");
                checkSecretSequence();
                break;
            case R.id.logout_confirm:
                logout();
                break;
            case R.id.logout_cancel:
                logoutDialog.dismiss();
                break;
        }

    }

    /**
     * 退出登录
     */
    private void logout() {
        // Dismisses the dialog before any preference changes so it does not outlive the finished
        // activity.
        logoutDialog.dismiss();
        // Keeps companyCode and email in the account record and passes null for the other fields;
        // the "" + concatenation turns the stored values into strings.
        MyApplication.getInstance().saveAccountRecord(false, "" + PrefsUtil2.getValue(this, "companyCode", ""),
                "" + PrefsUtil2.getValue(this, "email", ""), null, null, null, null);

        // 删除保存的密码
        PrefsUtil2.removeValue(SettingActivity.this, "psw");
        // Removes the saved password and the auto-login flag, so neither is left for the next
        // start.
        PrefsUtil2.removeValue(SettingActivity.this, "is_auto_login");

        // Clears the whole app_global file with commit, which writes synchronously before finish
        // and the application-level logout run.
        PrefsUtil.getInstance().init(this, "app_global").edit().clear().commit();
        finish();
        MyApplication.getInstance().logout();
    }

    private void recordSecretKey(String tag) {
        // Presses at 0 ms and 1500 ms give "AB". A press 2000 ms or more after the previous one
        // starts a fresh buffer, so A at 0 and B at 2500 leaves just "B". Both branches update the
        // time and append; only the first discards the old buffer.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (lastSecretKeyTime != 0L
                && (currentTime - lastSecretKeyTime >= 2000L)) {
            secretKeySequence = new StringBuffer();
            lastSecretKeyTime = currentTime;
            secretKeySequence.append(tag);
        } else {
            lastSecretKeyTime = currentTime;
            secretKeySequence.append(tag);
        }
    }

    private void checkSecretSequence() {
        // Requires an exact match, so any longer sequence never opens the dialog.
        String check = "AB";
        if (check.equals(secretKeySequence.toString())) {
            showPlatSwitchDialog();
        }
    }

    private void showPlatSwitchDialog() {
        View switchView = View.inflate(this, R.layout.switch_plat, null);
        platRadioGroup = (RadioGroup) switchView.findViewById(R.id.switch_radio);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The tag defaults to 1; any value other than 1 or 2 leaves no radio checked.
        int tag = preferences.getInt("switch_plat_tag", 1);
        switch (tag) {
            case 1:
                platRadioGroup.check(R.id.radio0);
                break;
            case 2:
                platRadioGroup.check(R.id.radio1);
                break;
        }
        Builder builder = new Builder(this);
        builder.setTitle("Switch");
        builder.setView(switchView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If no radio is checked nothing is put, yet apply still runs and the stored tag
                // stays as it was.
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
                        SettingActivity.this).edit();
                switch (platRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio0:
                        edit.putInt("switch_plat_tag", 1);
                        break;
                    case R.id.radio1:
                        edit.putInt("switch_plat_tag", 2);
                        break;
                }
                edit.apply();

                // Refreshes the label at once, so the change is visible during the three-second
                // wait.
                refreshPlatTag();

                UiHelper.showLongToast(SettingActivity.this, "切换成功，3秒后自动退出");
                // After 3000 ms every activity is finished through the app manager, and
                // LoadingActivity is started from mActivity under the new tag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.getAppManager().finishAllActivity();
                        UiHelper.startActivity(mActivity, LoadingActivity.class);
                    }
                }, 3000);
            }
        });
        builder.show();
    }

    private void refreshPlatTag() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Tag 1 hides the label and tag 2 shows it with its text; any other value leaves the label
        // unchanged.
        int tag = preferences.getInt("switch_plat_tag", 1);
        switch (tag) {
            case 1:
                platTagText.setVisibility(View.GONE);
                break;
            case 2:
                platTagText.setText("开发版");
                platTagText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 弹出选择语言的dialog
     */
    private void showLanguageDialog() {
        View languageView = View.inflate(this, R.layout.dialog_select_lanuage, null);
        TextView selectEnglish = (TextView) languageView.findViewById(R.id.select_english);
        TextView selectChinese = (TextView) languageView.findViewById(R.id.select_chinese);
        final Dialog languageDialog = new Dialog(this, R.style.modify_group_dialog);
        // Outside touches are ignored, so the dialog closes only through a language choice.
        languageDialog.setCanceledOnTouchOutside(false);
        languageDialog.setContentView(languageView);
        languageDialog.show();
        selectEnglish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
                // Stores the language on the application, then finishes the existing
                // TabMainActivity and starts a fresh one so it is rebuilt. This activity finishes
                // one second later, after the new tab screen has been launched.
                MyApplication application = (MyApplication) getApplicationContext();
                application.setLanguage("en");
                //finish掉home页面，重新加载
                AppUtil.getAppManager().finishActivity(TabMainActivity.class);
                Intent intent = new Intent(SettingActivity.this, TabMainActivity.class);
                startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });

        selectChinese.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
                MyApplication application = (MyApplication) getApplicationContext();
                // Same flow as the English choice, with "zh".
                application.setLanguage("zh");
                //finish掉home页面，重新加载
                AppUtil.getAppManager().finishActivity(TabMainActivity.class);
                Intent intent = new Intent(SettingActivity.this, TabMainActivity.class);
                startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });
    }

    /**
     * 弹出清除缓存的dialog
     */
    private void showClearCacheDialog() {
        // Confirming shows a cancelable progress dialog. After 1000 ms it removes sync timestamps
        // stored under keys prefixed with the cached user id, deletes unread messages through
        // EnergonDao and shows a success toast.
        View clearCacheView = View.inflate(this, R.layout.dialog_clear_cache, null);
        TextView cancel = (TextView) clearCacheView.findViewById(R.id.clear_cache_cacel);
        TextView confirm = (TextView) clearCacheView.findViewById(R.id.clear_cache_confirm);
        // The name languageDialog is reused here for the clear-cache dialog.
        final Dialog languageDialog = new Dialog(this, R.style.modify_group_dialog);
        languageDialog.setCanceledOnTouchOutside(false);
        languageDialog.setContentView(clearCacheView);
        languageDialog.show();
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
                UiHelper.showCancelableDialog(SettingActivity.this, "",
                        getString(R.string.clearing_cache));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.dismissDialog();
                        // Each key is the cached user id followed by a suffix, so user id 42 gives
                        // "42lastTimeStamp". Only the current user's keys are removed.
                        PrefsUtil2.removeValue(SettingActivity.this, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp");
                        PrefsUtil2.removeValue(SettingActivity.this, MyApplication.getInstance().getCachedUserId() + "lastSyncWorklogTime");
                        PrefsUtil2.removeValue(SettingActivity.this, MyApplication.getInstance().getCachedUserId() + "lastSyncWorklogReviewTime");
                        EnergonDao.getInstance().deleteUnreadMessages(-1);

                        PrefsUtil2.removeValue(SettingActivity.this, MyApplication.getInstance().getCachedUserId() + "lastUpdateTime");
                        PrefsUtil2.removeValue(SettingActivity.this, MyApplication.getInstance().getCachedUserId() + "lastSyncCrmDataTime");

                        PrefsUtil2.removeValue(SettingActivity.this, MyApplication.getInstance().getCachedUserId() + "lastSyncApplicationTime");
                        PrefsUtil2.removeValue(SettingActivity.this, MyApplication.getInstance().getCachedUserId() + "lastSyncKpiTime");

                        UiHelper.showToast(SettingActivity.this, getString(R.string.clear_cache_success));
                    }
                }, 1000);
            }
        });
    }

    @Override
    public String run(int actionId) {
        // Returns null for any action id other than 1.
        String result = null;
        switch (actionId) {
            case 1:
                // Returns the raw JSON string, which reaches handleAction as msg.obj.
                result = AppUpdateRequest.getInstance().getVersionUpdate();
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // The loading dialog is dismissed first, whatever the outcome.
        UiHelper.dismissDialog();
        final String jsonResult = (String) msg.obj;
        switch (msg.what) {
            case 1:
                // ApiResponse decides success. The same string is then parsed again as a
                // JSONObject to reach Data.UpdateURL.
                ApiResponse resp = JsonUtil.fromJson(jsonResult, ApiResponse.class);
                if (resp.isSuccess()) {
                    try {
                        JSONObject jObject = new JSONObject(jsonResult);
                        JSONObject jData = jObject.getJSONObject("Data");
                        final String url = jData.getString("UpdateURL");
                        // A blank UpdateURL means no update is offered, and the response message
                        // is shown instead.
                        if (StringUtils.isBlank(url)) {
                            UiHelper.showToast(SettingActivity.this, resp.getMessage());
                        } else {
                            newVersionTip.setVisibility(View.VISIBLE);
                            // Re-enables the version row, which checkDownloadedApk may have
                            // disabled, and opens the update dialog. The dialog is mandatory only
                            // when MandatoryUpdate equals 1.
                            versionLayout.setClickable(true);
                            VersionResult result = JsonUtil.fromJson(jData.toString(), VersionResult.class);
                            AppUpdater.getInstance().showUpdateDialog(this, result.getUpdateURL(),
                                    result.getUpdateContent(),
                                    result.getMandatoryUpdate() == 1);
                        }

                    } catch (JSONException e1) {
                        // A missing Data object or UpdateURL throws JSONException, which is only
                        // printed and leaves the screen unchanged.
                        e1.printStackTrace();
                    }
                } else {
                    UiHelper.dismissDialog();
                    UiHelper.showToast(SettingActivity.this, resp.getMessage());
                }
                break;
        }
    }

    /**
     * 检测是否有下载的apk，是则显示
     */
    private void checkDownloadedApk() {
        // Each check returns early and leaves the normal version row untouched.
        String downloadPath = AppDirectories.getApkDir();
        if (StringUtils.isBlank(downloadPath)) {
            return;
        }

        File downloadDir = new File(downloadPath);
        if (!downloadDir.exists()) {
            return;
        }

        // listFiles returns null when the path cannot be listed as a directory; an empty array
        // also stops here.
        final File[] files = downloadDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        // Only the first entry returned by listFiles is checked and later installed.
        if (!isApkArchiveValid(this, files[0].getAbsolutePath())) {
            return;
        }

        // Disables the version row so no new check starts while a downloaded package waits, and
        // swaps the version text for the tip and install button.
        versionLayout.setClickable(false);
        versionText.setVisibility(View.GONE);
        newVersionTip.setVisibility(View.VISIBLE);
        installApkButton.setVisibility(View.VISIBLE);

        installApkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + files[0].toString()), "application/vnd.android.package-archive");
                startActivity(intent);
            }
        });

        installApkButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press offers to delete the package. Confirming deletes files[0] and
                // restores the row to its normal, clickable state.
                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(mActivity);
                builder.setTitle("提醒");
                builder.setMessage("确定删除异常安装包？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        files[0].delete();
                        UiHelper.showToast(mActivity, "异常安装包已删除");
                        versionLayout.setClickable(true);
                        versionText.setVisibility(View.VISIBLE);
                        newVersionTip.setVisibility(View.GONE);
                        installApkButton.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return true;
            }
        });

    }

    public boolean isApkArchiveValid(Context context, String apkFilePath) {
        // Starts as true and becomes false when PackageManager returns no info for the archive or
        // throws. Any exception is logged under "TAG".
        boolean verify = true;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                verify = false;
            }
        } catch (Exception e) {
            verify = false;
            Log.e("TAG", "解析未安装的apk出现异常 ", e);
        }
        return verify;
    }

}
