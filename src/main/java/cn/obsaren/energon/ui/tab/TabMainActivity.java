/*
 * Hosts the app's main tab bar and swaps one fragment per tab inside tab_main_content by showing
 * and hiding fragments rather than replacing them. initData chooses the API host from the stored
 * "env" value, resets the API singletons and registers the push-settings receiver. afterViewInit
 * then configures the cloud tab, starts background services and asks for a version check. The
 * action codes passed to startThread are handled by run, and handleAction reads msg.what against
 * the same codes with msg.obj as the response string. A version result either opens an update
 * dialog or downloads the APK quietly over Wi-Fi, and the contact sync runs as a chain: network,
 * then save, then local reload.
 */
package cn.obsaren.energon.ui.tab;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.core.api.Api;
import cn.obsaren.core.api.AppApi;
import cn.obsaren.core.api.UploadApi;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.AppUpdateRequest;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.cloud.CloudActivity;
import cn.obsaren.energon.cloud.PlusModuleBean;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.AppDirectories;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.VersionResult;
import cn.obsaren.energon.module.balance.BalanceApi;
import cn.obsaren.energon.push.PushApi;
import cn.obsaren.energon.reslib.global.CommApp;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.base.BaseFragment;
import cn.obsaren.energon.widget.waterdrop.DragController;
import cn.obsaren.energon.widget.waterdrop.WaterDrop;
import cn.obsaren.energon.widget.waterdrop.WaterDropManager;
import cn.obsaren.npl.api.NplRepository;

import com.talvevo.alarmclock.data.AlarmStore;
import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.AppUpdater;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.QixinLog;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.qcloud.suixinbo.live.JitProgressDialog;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;
import com.tencent.qcloud.suixinbo.presenters.OKhttpHelper;
import com.tencent.qcloud.suixinbo.utils.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetTask so that one set of WHAT_ codes drives both the request side (run) and the
 * result side (handleAction).
 */
public class TabMainActivity extends BaseActivity implements NetTask {
    private static final String TAG = TabMainActivity.class.getName();
    /**
     * These codes must stay distinct, because run and handleAction each switch on them and a
     * shared value would send a result to the wrong branch.
     */
    private static final int WHAT_BIND_BAIDU = 3;
    private static final int WHAT_VERSION_DETECT = 4;
    private static final int WHAT_GET_USERS_FROM_NET = 0;
    private static final int WHAT_GET_USERS_FROM_LOCAL = 1;
    private static final int WHAT_SAVE_USERS = 2;
    @ViewInject(R.id.tabs)
    public LinearLayout mTabs;
    /**
     * The five push registration fields are written by mReceiver just before it starts
     * WHAT_BIND_BAIDU, and run reads them to send the binding request.
     */
    private String appId;
    private String userId;
    private String channelId;
    private String xmRegId;
    private String hwToken;
    @ViewInject(R.id.parent)
    public LinearLayout mParent;
    @ViewInject(R.id.remind)
    public WaterDrop mRemind;
    /**
     * The download loop checks this flag after each chunk and stops early when it is set;
     * downloadApk clears it at the start of every call.
     */
    private boolean down;
    /**
     * Holds the fragment currently visible; commitCurrentFragment uses it both to skip
     * re-selecting the same tab and to hide the outgoing fragment.
     */
    private BaseFragment curFragment;
    private static final int DIALOG_LOGIN = 0;
    private static final int DIALOG_LOGOUT = 1;
    private static final int DIALOG_LOGIN_ERROR = 2;

    /**
     * Shared across actions: the network parse writes it, WHAT_SAVE_USERS persists it and
     * WHAT_GET_USERS_FROM_LOCAL replaces it with the database contents.
     */
    private List<Contact> mList;

    private List<Contact> mRemoveList;

    /**
     * Parallel arrays filled by getAlarmTonePaths, where index 0 is always the "Silent" entry with
     * an empty path.
     */
    private String[] alarmTones;
    private String[] alarmTonePaths;

    @ViewInject(R.id.tab_main_btn_info)
    private LinearLayout mLayoutInfo;
    @ViewInject(R.id.tab_main_btn_chat)
    private LinearLayout mLayoutChat;
    @ViewInject(R.id.tab_main_btn_bp)
    private LinearLayout mLayoutCloudBp;
    @ViewInject(R.id.tab_main_btn_campaign)
    private LinearLayout mLayoutCampaign;
    @ViewInject(R.id.tab_main_btn_more)
    private LinearLayout mLayoutMore;
    @ViewInject(R.id.tab_btn_learn)
    private TextView mTabLearn;
    @ViewInject(R.id.tab_btn_chat)
    private TextView mTabChat;
    @ViewInject(R.id.tab_btn_crm)
    private TextView mTabCRM;
    @ViewInject(R.id.tab_btn_bp)
    private TextView mTabCloudBp;
    @ViewInject(R.id.tab_btn_me)
    private TextView mTabMe;
    /**
     * Set to true only when the stored module list holds exactly one module and that module is
     * named "BP"; it decides whether the cloud tab shows a fragment or opens CloudActivity.
     */
    private boolean isSingleAndBP;
    /**
     * 错误码
     */
    private int mLoginErrorCode = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.tab_main_layout;
    }

    @Override
    protected void initView() {
        // The chat tab is selected first, so it is the initial screen whenever its fragment
        // applies.
        switchChatFrag();
        WaterDropManager.getInstance().attach(this);
        // When the remind badge is dragged away, unread messages are deleted with argument -1 and
        // three broadcasts go out so their receivers can refresh.
        mRemind.setOnDragCompeteListener(new DragController.OnDragCompeteListener() {
            @Override
            public void onDrag() {
                EnergonDao.getInstance().deleteUnreadMessages(-1);
                sendBroadcast(new Intent("com.talvevo.new_application"));
                sendBroadcast(new Intent("com.talvevo.new_worklog"));
                sendBroadcast(new Intent("com.talvevo.remind_agenda"));
            }
        });
    }

    @OnClick(R.id.tab_main_btn_info)
    public void setInfoSelected(View v) {
        // Every tab handler follows the same order: grey out all labels, highlight its own, swap
        // the fragment, then mark its layout as selected.
        resetTabColor();
        mTabLearn.setTextColor(ContextCompat
                .getColor(this, R.color.golden));
        commitCurrentFragment(TabNewLearningFragment.getInstance());
        setTabBottomButtonBg(v);
    }

    @OnClick(R.id.tab_main_btn_chat)
    public void setChatSelected(View v) {
        resetTabColor();
        mTabChat.setTextColor(ContextCompat.getColor(this,
                R.color.golden));
        // Chat delegates to switchChatFrag, which sets the selected background itself.
        switchChatFrag();
    }

    @OnClick(R.id.tab_main_btn_campaign)
    public void setCampaignSelected(View v) {
        resetTabColor();
        mTabCRM.setTextColor(ContextCompat.getColor(this,
                R.color.golden));
        commitCurrentFragment(TabCRMFragment.getInstance());
        setTabBottomButtonBg(v);
    }

    @OnClick(R.id.tab_main_btn_more)
    public void setMoreSelected(View v) {
        resetTabColor();
        mTabMe.setTextColor(ContextCompat.getColor(this,
                R.color.golden));
        commitCurrentFragment(TabMeFragment.getInstance());
        setTabBottomButtonBg(v);
    }

    @OnClick(R.id.tab_main_btn_bp)
    public void setCloudBpSelected(View v) {
        // A lone BP module behaves like an ordinary tab. Otherwise CloudActivity opens and the
        // current tab keeps its highlight and fragment.
        if (isSingleAndBP) {
            resetTabColor();
            mTabCloudBp.setTextColor(ContextCompat.getColor(this,
                    R.color.golden));
            commitCurrentFragment(TabCloudBpFragment.getInstance());
            setTabBottomButtonBg(v);
        } else {
            UiHelper.startActivity(this, CloudActivity.class);
        }
    }

    private void resetTabColor() {
        // Grey is the unselected colour for all five labels; each caller then repaints one label
        // golden.
        int color = Color.parseColor("#a3a3a3");
        mTabChat.setTextColor(color);
        mTabLearn.setTextColor(color);
        mTabCRM.setTextColor(color);
        mTabMe.setTextColor(color);
        mTabCloudBp.setTextColor(color);
    }

    /**
     * Clears the selected state on all five layouts before setting it on v, so exactly one layout
     * ends up selected.
     */
    private void setTabBottomButtonBg(View v) {
        mLayoutInfo.setSelected(false);
        mLayoutChat.setSelected(false);
        mLayoutCampaign.setSelected(false);
        mLayoutMore.setSelected(false);
        mLayoutCloudBp.setSelected(false);
        v.setSelected(true);
    }

    /**
     * 提交当前fragment信息
     *
     * @param fragment fragment
     */
    private void commitCurrentFragment(BaseFragment fragment) {
        // Re-selecting the visible fragment returns at once, so a fragment is never shown and
        // hidden in the same transaction.
        if (fragment == curFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // An already-added fragment is only shown again and the previous one hidden. A new
        // fragment is added to tab_main_content, and the previous one is hidden if there is one.
        // This method never removes fragments, so each tab keeps its state while it is hidden.
        if (fragment.isAdded()) {
            transaction.show(fragment);
            if (curFragment != null) {
                transaction.hide(curFragment);
            }
            transaction.commit();
        } else {
            if (curFragment == null) {
                transaction
                        .add(R.id.tab_main_content, fragment).commit();
            } else {
                transaction
                        .add(R.id.tab_main_content, fragment).hide(
                        curFragment).commit();
            }
        }

        // Updated after the commit so that the next switch hides this fragment.
        curFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background instead of finishing. super.onKeyDown is
        // never called, so no key reaches the default Activity handling through this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return false;
    }

    @Override
    protected void afterViewInit() {
        try {
            // PlusModuleList defaults to "[]", which hides the cloud tab. For example, one module
            // named BP gives isSingleAndBP true and the label 云BP, while BP plus one other module
            // gives 云服务 and clicks open CloudActivity. Any exception in this block is swallowed
            // and startup continues.
            List<PlusModuleBean> modules = JsonUtil.parseList((String) PrefsUtil2.getValue(this, "PlusModuleList", "[]"), PlusModuleBean.class);
            if (modules.size() > 0) {
                mLayoutCloudBp.setVisibility(View.VISIBLE);
                boolean bp_find = false;
                for (PlusModuleBean item : modules) {
                    if (item.Name.equals("BP")) {
                        bp_find = true;
                        break;
                    }

                }
                if (bp_find && modules.size() == 1) {
                    isSingleAndBP = true;
                    mTabCloudBp.setText("云BP");

                }else {
                    mTabCloudBp.setText("云服务");
                }
            } else {
                mLayoutCloudBp.setVisibility(View.GONE);

            }

        } catch (Exception e) {

        }

        // Startup order: push init, then the alarm service started with an explicit package, then
        // the version check, then AlarmStore.init before refresh, then the user-sig fetch and the
        // remaining services.
        CommApp.getInstance().initAndroidPush();

        startService(new Intent("cn.obsaren.energon.alarmService").setPackage(getPackageName()));
        startThread(this, WHAT_VERSION_DETECT, false);

        AlarmStore.init(this);
        AlarmStore.refresh();
        getTencentUserSig();
        MyApplication.getInstance().startService();
        startHighPriorityPackagePushService(this);
    }

    @Override
    protected void initData() {
        // Only the exact value "DEV" selects the dev host; a missing or any other value selects
        // the live host.
        String env = (String) PrefsUtil2.getValue(this, "env", "REL");
        if (env.equals("DEV")) {
            ApiConfig.currentHost = ApiConfig.devHost;
        } else {
            ApiConfig.currentHost = ApiConfig.liveHost;
        }
        // The API singletons are reset here, and then the same host is copied into Api.BASE_URL
        // and ApiConfig.setHost.
        restApi();
        Api.BASE_URL = ApiConfig.currentHost;
        ApiConfig.setHost(ApiConfig.currentHost);
        IntentFilter pushSettingsIntent = new IntentFilter(
                "action.initPush.settings");
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mReceiver, pushSettingsIntent);

    }

    /**
     * Resets five API singletons; initData calls this each time after currentHost is chosen.
     */
    private void restApi() {
        BalanceApi.getInstance().reset();
        UploadApi.getInstance().reset();
        AppApi.getInstance().reset();
        PushApi.getInstance().reset();
        NplRepository.getInstance().reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JitProgressDialog.dismissDialog();
        // Unregisters the receiver registered in initData.
        unregisterReceiver(mReceiver);
    }

    public void switchChatFrag() {
        // The chat fragment is committed only when the IM provider value is 0. Otherwise only the
        // tab visuals change, and the previously shown fragment, if any, stays in place.
        if (MyApplication.getInstance().getUserInfo().getiMServiceProvider() == 0) {
            commitCurrentFragment(TabChatFragment.getInstance());
        }
        setTabBottomButtonBg(mLayoutChat);
        resetTabColor();
        mTabChat.setTextColor(getResources().getColor(R.color.golden));
    }

    /**
     * Performs the work for one action code and returns the raw response string, or null for an
     * unknown code.
     */
    @Override
    public String run(int action) {
        String response = null;
        long startTime = System.currentTimeMillis();
        switch (action) {
            case WHAT_GET_USERS_FROM_NET: {
                // The sync timestamp is stored under the cached user id followed by
                // "lastTimeStamp". An empty default is sent when no sync has been stored for that
                // user; the request passes 0, 5000 and that timestamp.
                String lastTimeStamp = (String) PrefsUtil2.getValue(mActivity, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", "");
                response = ImGroupRequests.getInstance().getUserList(0, 5000, lastTimeStamp);
                QixinLog.error("test", "请求网络数据花费时间" + (System.currentTimeMillis() - startTime) + "毫秒");
                break;
            }
            // Loads the contacts from the database into mList, hands a non-empty list to
            // MyApplication, and returns the marker string "local_thread" instead of server JSON.
            case WHAT_GET_USERS_FROM_LOCAL: {
                mList = new ContactDao().queryAllContacts(this);
                if (!CollectionUtil.isEmpty(mList)) {
                    MyApplication.getInstance().loadContacts(mList);
                }
                response = "local_thread";
                QixinLog.error("test", "查询本地数据库花费时间" + (System.currentTimeMillis() - startTime) + "毫秒");

                break;
            }
            case WHAT_SAVE_USERS:
                // Saves whatever mList holds at this point, which handleAction filled from the
                // network parse before starting this action.
                new ContactDao().saveContacts(this, mList);
                QixinLog.error("test", "存储联系人花费时间" + (System.currentTimeMillis() - startTime) + "毫秒");
                response = "local_thread";
                break;
            case WHAT_BIND_BAIDU:
                // Sends the push ids that mReceiver stored in the fields.
                response = UserRequest.getInstance().pushSettings(appId, userId, channelId, xmRegId, hwToken);
                break;
            case WHAT_VERSION_DETECT:
                response = AppUpdateRequest.getInstance().getVersionUpdate();
                break;
        }
        return response;
    }


    @Override
    public void handleAction(Message msg) {
        // Every result is first parsed as ApiResponse, and only successful ones reach the switch;
        // unsuccessful results are dropped without any message.
        String response = (String) msg.obj;
        ApiResponse baseResult = JsonUtil.parseObject(response,
                ApiResponse.class);
        if (baseResult.isSuccess()) {
            switch (msg.what) {
                case WHAT_VERSION_DETECT:
                    try {
                        // A blank Data.UpdateURL means there is no update, so leftover packages
                        // are cleared. MandatoryUpdate 1 opens the update dialog with the forced
                        // flag, and any other value starts a quiet download.
                        JSONObject obj = new JSONObject(response).getJSONObject("Data");
                        if (!StringUtils.isBlank(obj.getString("UpdateURL"))) {
                            VersionResult versionResult = JsonUtil.parseObject(obj.toString(),
                                    VersionResult.class);
                            if (versionResult.getMandatoryUpdate() == 1) {
                                AppUpdater.getInstance().showUpdateDialog(this, versionResult.getUpdateURL(), versionResult.getUpdateContent(), versionResult.getMandatoryUpdate() == 1);
                            } else {
                                downloadApk(versionResult.getUpdateURL());
                            }


                        } else {
                            //不需要更新,清空安装包目录
                            clearApkDir();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismisses the dialog whether or not the update JSON parsed.
                    UiHelper.dismissDialog();
                    break;
                case WHAT_GET_USERS_FROM_NET: {
                    long startTime = System.currentTimeMillis();
                    String usersResponse;
                    try {
                        // If Data.UserInfo is missing, the sync falls back to loading contacts
                        // from the database. TimeStamp is read in its own try block, so a missing
                        // timestamp does not abort the sync.
                        usersResponse = new JSONObject(response).getJSONObject("Data").getJSONArray("UserInfo").toString();
                        try {
                            JSONObject data = new JSONObject(response).getJSONObject("Data");
                            String timeStamp = String.valueOf(data.getLong("TimeStamp"));
                            PrefsUtil2.putValue(mActivity, MyApplication.getInstance().getCachedUserId() + "lastTimeStamp", timeStamp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        startThread(this, WHAT_GET_USERS_FROM_LOCAL, false);
                        break;
                    }
                    // Parsed contacts are saved only when the list is non-empty, and the local
                    // reload runs in both cases.
                    mList = new ContactDao().parseContacts(usersResponse);
                    QixinLog.error("test", "解析网络数据花费时间" + (System.currentTimeMillis() - startTime) + "毫秒");
                    if (!CollectionUtil.isEmpty(mList)) {
                        startThread(this, WHAT_SAVE_USERS, false);
                    }
                    startThread(this, WHAT_GET_USERS_FROM_LOCAL);
                    break;
                }
                case WHAT_SAVE_USERS: {
                    QixinLog.error("test", "保存联系人成功");
                    break;
                }

                case WHAT_BIND_BAIDU:
                    Log.e("test", "bind_baidu--->" + msg.obj);

                    break;
            }

        }
    }

    /**
     * Builds the alarm tone lists from the system alarm ringtones: cursor row i goes to index i+1.
     * For example, 3 tones give arrays of length 4. The first real tone's path is stored as
     * alarmTonePath only when at least one tone exists.
     */
    private void getAlarmTonePaths() {
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = manager.getCursor();
        alarmTones = new String[cursor.getCount() + 1];
        alarmTones[0] = "Silent";
        alarmTonePaths = new String[cursor.getCount() + 1];
        alarmTonePaths[0] = "";
        if (cursor.moveToFirst()) {
            do {
                alarmTones[cursor.getPosition() + 1] = manager.getRingtone(cursor.getPosition()).getTitle(this);
                alarmTonePaths[cursor.getPosition() + 1] = manager.getRingtoneUri(cursor.getPosition()).toString();
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (alarmTonePaths.length > 1)
            PrefsUtil2.putValue(mActivity, "alarmTonePath", alarmTonePaths[1]);
    }

    /**
     * 初始化推送设置信息
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the five extras first and then starts the binding action, which reads them.
            if ("action.initPush.settings".equals(intent.getAction())) {
                appId = intent.getStringExtra("appId");
                userId = intent.getStringExtra("userId");
                channelId = intent.getStringExtra("channelId");
                xmRegId = intent.getStringExtra("regId");
                hwToken = intent.getStringExtra("token");
                startThread(TabMainActivity.this, WHAT_BIND_BAIDU, false);
            }
        }
    };

    /**
     * 下载安装包
     */
    private void downloadApk(final String url) {
        // Clears the stop flag so that a new download runs until the end of the stream.
        down = false;
        // Takes the text after the last '/'; for example "a/b/app.apk" gives "app.apk", and a URL
        // with no '/' keeps the whole string.
        final String filename = url.substring(url.lastIndexOf("/") + 1);
        String path = null;
        String dir = AppDirectories.getApkDir();
        if (!StringUtils.isBlank(dir)) {
            File d = new File(dir);
            if (d.exists()) {
                // Deletes every file in the APK directory except one whose name matches the
                // target, ignoring case, so at most the pending package remains.
                File[] files = d.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        if (!f.getName().equalsIgnoreCase(filename)) {
                            //不等于我即将要下载的文件，把已存在的都删除
                            f.delete();
                        }
                    }
                }
                // The directory and the file name are joined with no separator added. The path
                // stays null when the directory string is blank or the directory does not exist.
                path = dir + filename;
            }
        }
        if (StringUtils.isBlank(path)) {
            UiHelper.showToast(this, "未挂载SD卡");
        } else {
            final File file = new File(path);
            // An existing file that parses as a package archive is kept, and nothing more happens.
            // One that does not parse is deleted and downloaded again.
            if (file.exists()) {
                boolean isApk = getInstallApkInfo(this, path);
                if (isApk) {
                    //apk包已存在
                    return;
                } else {
                    file.delete();//获取包名出错，可以删除。
                }
            }
            // The download starts only on Wi-Fi; on other networks this call does nothing further.
            if (NetUtils.isWifiConnected(this)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL HttpUrl = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection) HttpUrl
                                    .openConnection();
                            conn.connect();
                            int filesize = conn.getContentLength();
                            InputStream is = conn.getInputStream();
                            int len = 0;
                            byte[] buf = new byte[1024];
                            int c = 0;
                            FileOutputStream fos = new FileOutputStream(file);
                            // Copies the stream in 1024-byte chunks, counting the bytes in c,
                            // until end of stream or until the stop flag is seen.
                            while (true) {
                                len = is.read(buf);
                                if (len == -1) {
                                    break;
                                }
                                c += len;
                                fos.write(buf, 0, len);
                                if (down) {
                                    break;
                                }
                            }
                            fos.close();
                            is.close();
                            // Deletes a partial file: a Content-Length of 5,000,000 with only
                            // 3,000,000 bytes read removes it. An unknown length of -1 never
                            // triggers this, so the file is kept.
                            if (c < filesize) {
                                file.delete();//下载终止，删除文件
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        }

    }

    /**
     * Returns true unless getPackageArchiveInfo returns null or throws.
     */
    public boolean getInstallApkInfo(Context context, String path) {
        boolean result = true;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageArchiveInfo(
                            path, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                result = false;//这个apk不能用。
            }
        } catch (Exception e) {
            result = false;
            Log.e(TAG, "解析未安装的apk出现异常 ", e);

        }
        return result;
    }

    /**
     * Deletes each entry directly inside the APK directory. File.delete fails on a non-empty
     * subdirectory, so such entries stay.
     */
    public void clearApkDir() {
        String dir = AppDirectories.getApkDir();
        if (!StringUtils.isBlank(dir)) {
            File d = new File(dir);
            if (d.exists()) {
                File[] files = d.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        f.delete();
                    }

                }
            }
        }
    }

    /**
     * 获取用户秘钥
     */
    private void getTencentUserSig() {
        // Fetches the user signature on a separate thread and then logs only whether it loaded,
        // not its value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OKhttpHelper.getInstance().getUserSig(mActivity);
                QixinLog.error("tencent user sig", MySelfInfo.getInstance().getUserSig() != null ? "loaded" : "null");
            }
        }).start();
    }

    public void setMeRemindVisiable(boolean visibility) {
        // Shows or hides the remind badge whose drag handling is set up in initView.
        mRemind.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 启动百度云推送服务
     */
    private void startHighPriorityPackagePushService(Context context) {
        // Lists the services that answer the push action, skipping unexported ones and packages
        // whose context cannot be created. The last package that passes, in query order, is
        // chosen.
        Log.d("push", "PushManager.getHighPriorityPackage");
        String selfpackageName = context.getPackageName();
        Intent intent = new Intent("com.baidu.android.pushservice.action.PUSH_SERVICE");
        List<ResolveInfo> packages = context.getPackageManager().queryIntentServices(intent, 0);
        String highPriorityPackage = "";
        for (ResolveInfo resolveInfo : packages) {
            if (!resolveInfo.serviceInfo.exported) {
                continue;
            }
            String packageName = resolveInfo.serviceInfo.packageName;
            if (resolveInfo.serviceInfo.exported) {
                try {
                    context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                String permission = packageName + ".push_sync";
                // External Service
                highPriorityPackage = packageName;
            }

        }
        // Starts the push service explicitly in the chosen package. Nothing starts when no package
        // qualifies, and any exception is ignored.
        try {
            if (!StringUtils.isBlank(highPriorityPackage)) {
                Intent pushserviceIntent = new Intent("com.baidu.android.pushservice.action.PUSH_SERVICE");
                pushserviceIntent.setPackage(highPriorityPackage);
                startService(pushserviceIntent);
            }
        } catch (Exception e) {
        }

    }
}
