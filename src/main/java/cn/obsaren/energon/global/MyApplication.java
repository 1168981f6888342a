/*
 * Keeps the logged-in user's profile, the system configuration and the contact list in memory and
 * mirrors them into preferences through PrefsUtil2. It opens a database for each company and user,
 * migrates its schema by version and reports each upgrade, queues file downloads keyed by URL and
 * records their progress there, and sets up the chat SDK, its notifications and its login and
 * logout. onCreate must store the singleton before anything else runs, because most methods reach
 * state through getInstance(). The database name depends on the cached user id, so the user's
 * profile must be in preferences before getDbUtils() or initDatabase() is first called.
 */
package cn.obsaren.energon.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.obsaren.core.util.AppUtil;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.AppUpdateRequest;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.baidupush.PushMetaUtil;
import cn.obsaren.energon.helper.AppDirectories;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.helper.CrashHandler;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.DownloadFileEntity;
import cn.obsaren.energon.model.GroupMember;
import cn.obsaren.energon.model.Solution;
import cn.obsaren.energon.model.SysConfig;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.performance.Kpi;
import cn.obsaren.energon.model.worklog.WorklogRecord;
import cn.obsaren.energon.model.worklog.WorklogReviewRecord;
import cn.obsaren.energon.reslib.dao.DaoHelper;
import cn.obsaren.energon.reslib.dao.Employee;
import cn.obsaren.energon.reslib.util.GlideImageLoader;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;
import cn.obsaren.energon.ui.av.MemberSyncHelper;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.widget.Md5Utils;
import cn.obsaren.energon.widget.easemobichat.receiver.CallReceiver;
import cn.obsaren.energon.widget.easemobichat.utils.ChatMessageUtil;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.google.gson.Gson;
import com.talvevo.lib.base.BaseApplication;
import com.talvevo.lib.util.AppInfo;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.DebugLogger;
import com.talvevo.lib.util.LogUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.avcontrollers.QavsdkControl;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;
import com.tencent.qcloud.suixinbo.utils.SxbLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MyApplication extends BaseApplication {
    /**
     * Tag passed to the SxbLog calls in the TIM logout callback.
     */
    private String logTag = MyApplication.class.getName();
    /**
     * Set in onCreate; getInstance() builds a new object only if this is still null.
     */
    private static MyApplication instance;
    private SysConfig sysConfig;
    private UserInfo userInfo;
    private List<Contact> contacts;
    /**
     * Static and created once by initDatabase(). saveDownloadProgress() reads it directly rather
     * than through getDbUtils(), so the database must already be open when a download starts.
     */
    private static DbUtils dbUtils;
    /**
     * Maps a download URL to its running handler. An entry means the URL is in flight. It is
     * removed on success, failure or cancel, and it is created in onCreate before any download can
     * be queued.
     */
    private HashMap<String, com.lidroid.xutils.http.HttpHandler<File>> downloadTasks;//下载文件句柄管理
    /**
     * Lazily filled from getUserInfo() by getCachedUserId() and reset to null by clearUserData().
     */
    private static String cachedUserId;
    /**
     * Cleared both by logout() and by the confirm button of the error dialog.
     */
    private boolean loaded = false;
    private boolean contactsNeedReset = false;
    private List<Solution> solutions;

    /**
     * Holds the first three notification ids (2000, 2001, 2002), added by the static block below.
     */
    private static List<Integer> notifyIds = new ArrayList<>();
    /**
     * The id given to the next notification from showNotification(); it starts at 2000 and grows
     * by one per notification.
     */
    private static int nextNotifyId = 2000;
    static {
        notifyIds.add(nextNotifyId);
        notifyIds.add(nextNotifyId + 1);
        notifyIds.add(nextNotifyId + 2);
    }

    private CallReceiver callReceiver;

    /**
     * Static, so the instance setter below writes the same value that every caller of
     * isImLoginDone() sees.
     */
    public static boolean imLoginDone = false;

    public void setSolutions(List<Solution> solutions) {
        this.solutions = solutions;
    }

    /**
     * 慎用
     */
    public static MyApplication getInstance() {
        // Returns the object stored by onCreate. If nothing has been stored yet, it constructs one
        // with new, and that object has not gone through onCreate, so its fields such as
        // downloadTasks are still unset.
        synchronized (MyApplication.class) {
            if (instance == null) {
                instance = new MyApplication();
            }
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: initIm() and everything later reach the application through
        // getInstance().
        instance = this;
        ApiConfig.appVersion = AppInfo.getVersionName(this);

        // Created before initIm() and before any activity can call queueDownload(), which reads
        // the map without a null check.
        downloadTasks = new HashMap<>();

        // Returns early in any process other than the main one, so other processes get no chat
        // SDK.
        initIm();

        // A saved choice is reapplied on every start; without a stored key the system locale is
        // left alone, so the "zh" default is never used here.
        if (PrefsUtil2.containsKey(this, "language"))
            setLanguage((String) PrefsUtil2.getValue(this, "language","zh"));

        // 初始化图片九宫格
        if (NineGridView.getImageLoader() == null) {
            NineGridView.setImageLoader(new GlideImageLoader());
        }
    }

    /**
     * A blank cache makes it read the id again from getUserInfo(). If preferences hold no user,
     * each call gets "" and keeps re-reading until a user is saved.
     */
    public String getCachedUserId() {
        if (!StringUtils.isBlank(cachedUserId)) {
            return cachedUserId;
        } else {
            cachedUserId = getUserInfo().getUserID();
            return cachedUserId;
        }
    }

    public String getCompanyId() {
        // Same lazy pattern as getCachedUserId(), but the cache is the static ApiConfig.companyId
        // and the fallback reads preferences under ApiConfig.companyIdKey.
        if (!StringUtils.isBlank(ApiConfig.companyId)) {
            return ApiConfig.companyId;
        } else {
            ApiConfig.companyId = (String) PrefsUtil2.getValue(instance, ApiConfig.companyIdKey,"");
            return ApiConfig.companyId;
        }
    }

    public DbUtils getDbUtils() {
        // Opens the database on first use with the saved company code; with none saved the code is
        // "", giving a name like "_u1_db" for user "u1".
        if (dbUtils == null) {
            initDatabase((String) PrefsUtil2.getValue(this, "companyCode", ""));
        }
        return dbUtils;
    }

    /**
     * Builds the database config and opens it, replacing the static dbUtils. For example, company
     * code "acme" and user "u1" give the file name "acme_u1_db". The database version is the app
     * version code, so each app update with a higher code makes the upgrade listener run once with
     * the previous code.
     */
    public void initDatabase(String companyCode) {
        DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(MyApplication.getInstance());
        String prefix = companyCode + "_" + getCachedUserId();

        // While the app version code is 48 or lower, this removes the four user-prefixed timestamp
        // keys on every call, not only on an upgrade.
        if (AppInfo.getVersionCode(MyApplication.getInstance()) <= 48) {
            PrefsUtil2.removeValue(instance,getInstance().getCachedUserId() + "lastTimeStamp");
            PrefsUtil2.removeValue(instance,getInstance().getCachedUserId() + "lastSyncWorklogTime");
            PrefsUtil2.removeValue(instance,getInstance().getCachedUserId() + "lastSyncWorklogReviewTime");
            PrefsUtil2.removeValue(instance,getInstance().getCachedUserId() + "lastUpdateTime");
        }

        daoConfig.setDbName(prefix + "_db");
        // Because the schema version follows the app version code, upgrade steps below are keyed
        // to app version codes.
        daoConfig.setDbVersion(AppInfo.getVersionCode(MyApplication.getInstance()));
        daoConfig.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
            /**
             * 数据库升级
             * @param oldVersion 老版本号
             * @param newVersion 新版本号
             */
            @Override
            public void onUpgrade(final DbUtils utils, final int oldVersion, final int newVersion) {
                try {
                    // The blocks are independent ifs checked in order, so an old version runs
                    // every block whose bound it is under. For example, oldVersion 40 skips the
                    // first four and runs the blocks for 41, 46, 55, 56, 62, 67 and 68.
                    if (oldVersion < 13) {
                        // Rows are read into memory, the table is dropped, and the rows are saved
                        // again so the table is rebuilt from the current model class before the
                        // data goes back in.
                        List<WorklogReviewRecord> dataModels = utils.findAll(WorklogReviewRecord.class);
                        utils.dropTable(WorklogReviewRecord.class);
                        utils.saveOrUpdateAll(dataModels);

                        List<WorklogRecord> dataModels2 = utils.findAll(WorklogRecord.class);
                        utils.dropTable(WorklogRecord.class);
                        utils.saveOrUpdateAll(dataModels2);

                        // Dropping these sync times makes the next worklog sync start with no
                        // stored time for this user.
                        PrefsUtil2.removeValue(MyApplication.getInstance(), MyApplication.getInstance().getCachedUserId() + "lastSyncWorklogTime");
                        PrefsUtil2.removeValue(MyApplication.getInstance(), MyApplication.getInstance().getCachedUserId() + "lastSyncWorklogReviewTime");
                    }
                    if (oldVersion < 29) {
                        List<DownloadFileEntity> dataModels = utils.findAll(DownloadFileEntity.class);
                        utils.dropTable(DownloadFileEntity.class);
                        utils.saveOrUpdateAll(dataModels);
                    }
                    if (oldVersion < 31) {
                        // Unlike the later ALTER statements, a failure here is caught on the spot,
                        // so the remaining upgrade steps still run.
                        try {
                            PrefsUtil2.removeValue(instance,getCachedUserId() + "lastTimeStamp");
                            utils.execNonQuery("ALTER TABLE "
                                    + TableUtils.getTableName(Contact.class)
                                    + " ADD COLUMN UserLevel TEXT");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (oldVersion <= 34) {
                        // Drops the download table without copying its rows, so every stored
                        // download record is lost on this step.
                        utils.dropTable(DownloadFileEntity.class);
                    }
                    if (oldVersion <= 41) {
                        // Creates the member table, drops the group table and forgets this user's
                        // lastUpdateTime.
                        utils.createTableIfNotExist(GroupMember.class);
                        utils.dropTable(ChatGroup.class);
                        PrefsUtil2.removeValue(instance, getCachedUserId() + "lastUpdateTime");
                    }
                    if (oldVersion <= 46) {
                        PrefsUtil2.removeValue(instance,getCachedUserId() + "lastTimeStamp");
                        // From here on each ALTER is unguarded: an exception jumps to the outer
                        // catch, and the later steps, the lastTimeStamp removal and the upgrade
                        // report are then skipped.
                        utils.execNonQuery("ALTER TABLE "
                                + TableUtils.getTableName(ChatGroup.class)
                                + " ADD COLUMN GroupOwner TEXT");
                    }
                    if (oldVersion <= 55) {
                        utils.execNonQuery("ALTER TABLE "
                                + TableUtils.getTableName(WorklogRecord.class)
                                + " ADD COLUMN IsDelete INTEGER");
                    }
                    if (oldVersion <= 56) {
                        PrefsUtil2.removeValue(instance,getCachedUserId() + "lastSyncKpiTime");
                        utils.execNonQuery("ALTER TABLE "
                                + TableUtils.getTableName(Kpi.class)
                                + " ADD COLUMN Locked INTEGER");
                    }
                    if (oldVersion <= 62) {
                        PrefsUtil2.removeValue(instance,getCachedUserId() + "lastSyncKpiTime");
                        utils.execNonQuery("ALTER TABLE "
                                + TableUtils.getTableName(Kpi.class)
                                + " ADD COLUMN KpiCommentListJSON TEXT");
                    }
                    if (oldVersion <= 67) {
                        utils.execNonQuery("ALTER TABLE "
                                + TableUtils.getTableName(AgendaInfo.class)
                                + " ADD COLUMN IsDelete INTEGER");
                    }

                    if (oldVersion <= 68) {
                        // Drops a table by its literal name and then creates the table for
                        // ApplicationDao.
                        utils.execNonQuery("DROP TABLE cn_obsaren_energon_model_application_ApplicationEntityRecord");
                        utils.createTableIfNotExist(ApplicationDao.class);
                    }

                    // Runs on every upgrade that gets this far, whatever the old version.
                    PrefsUtil2.removeValue(instance,getCachedUserId() + "lastTimeStamp");

                    // 上报日志信息
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PackageManager manager = instance.getPackageManager();
                                PackageInfo info = null;
                                try {
                                    // If the lookup fails, info stays null; the next use of it
                                    // throws, the catch below takes it, and no report is written.
                                    info = manager.getPackageInfo(instance.getPackageName(), PackageManager.GET_ACTIVITIES);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                String nowStr = DateUtil.formatNow("yyyyMMdd");
                                // For version name "2.1", new version 70 and user "u1" the name is
                                // "upg_v2.1_70_u1_" followed by the date as yyyyMMdd and "_.txt".
                                String fileName = "upg_v" + info.versionName + "_" + newVersion + "_" + getCachedUserId() + "_" + nowStr + "_.txt";

                                String update = "upgrade" + "【" + DateUtil.formatNow("yyyy-MM-dd HH:mm:ss") + "】" + "\n";
                                update += "channel" + "【" + PushMetaUtil.getMetaValue(instance, "channel") + "】" + "\n";
                                update += "vname:" + info.versionName + ",oldVersion:" + oldVersion + ",newVersion:" + newVersion + ",sdk_int:" + Build.VERSION.SDK_INT + ",model:" + Build.MODEL + "\n";
                                update += "cid:" + getCompanyId() + ",uid:" + getCachedUserId() + ",uname:" + getUserInfo().getUserName();
                                // MODE_PRIVATE writes into getFilesDir(), which is why the File
                                // below is rebuilt from that directory and the same name.
                                FileOutputStream outStream = instance.openFileOutput(fileName, Context.MODE_PRIVATE);
                                outStream.write(update.getBytes());
                                outStream.close();

                                File upgradeFile = new File(instance.getFilesDir() + File.separator + fileName);
                                AppUpdateRequest.getInstance().uploadAppLog(upgradeFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opening the database is where the upgrade listener above runs, whenever the stored
        // version is lower than the one set in the config.
        dbUtils = DbUtils.create(daoConfig);
    }

    public List<Contact> getContacts() {
        // Null until loadContacts() has run.
        return contacts;
    }

    public void loadContacts(List<Contact> contacts) {
        // The list is always reloaded from ContactDao; the contacts argument is not read.
        this.contacts = new ContactDao().queryContacts(MyApplication.getInstance(), 1, true);
        MemberSyncHelper.getInstance().syncMembers(this.contacts);
        // The contacts leave the user out; the employees name the user too (a fee record's creator).
        List<Contact> employees = new ArrayList<>(this.contacts);
        // contacts is already set at this point, so findContact() matches the user's own id and
        // returns a Contact built from UserInfo that carries only the id, name and image URL.
        employees.add(findContact(getCachedUserId()));
        DaoHelper.getInstance().getEmployeeDao().saveAll(toEmployees(employees));
    }

    /**
     * Copies each contact field by field into an Employee. The chat user name is set to the
     * contact's user id. A null or empty list gives an empty list.
     */
    private List<Employee> toEmployees(List<Contact> contacts) {
        List<Employee> employees = new ArrayList<>();
        if (!CollectionUtil.isEmpty(contacts)) {
            for (Contact contact : contacts) {
                Employee employee = new Employee();
                employee.setUserID(contact.getUser_id());
                employee.setUserName(contact.getUser_name());
                employee.setUserNameEn(contact.getUser_name_en());
                employee.setUserEmail(contact.getUser_email());
                employee.setUserGender(contact.getUser_gender());
                employee.setUserTelephone(contact.getUser_telephone());
                employee.setUserCellphone(contact.getUser_cellphone());
                employee.setHeadImgUrl(contact.getHighImageUrl());
                employee.setRoleName(contact.getRoleName());
                employee.setUnitID(contact.getUnitID());
                employee.setDept(contact.getDivision());
                employee.setJobFunc(contact.getJob());
                employee.setUserLevel(contact.getUserLevel());
                employee.setSuperiorName(contact.getSuperiorName());
                employee.setSuperiorID(contact.getSuperiorID());

                employee.setHXUserName(contact.getUser_id());
                employee.setCustomerID(contact.getCustomer_id());

                employees.add(employee);
            }
        }
        return employees;
    }

    /**
     * Returns null whenever contacts has not been loaded yet. The user's own id matches
     * case-insensitively (for example "U1" and "u1") and yields a minimal Contact from UserInfo.
     * Any other id is looked up in ContactDao, where an exception also gives null. userId must not
     * be null.
     */
    public Contact findContact(String userId) {
        Contact contact = null;
        if (contacts != null) {
            UserInfo userInfo = MyApplication.getInstance().getUserInfo();
            if (userInfo.getUserID().toLowerCase().equals(userId.toLowerCase())) {
                contact = new Contact();
                contact.setUser_id(userInfo.getUserID());
                contact.setUser_name(userInfo.getUserName());
                contact.setHighImageUrl(userInfo.getHighImageUrl());
            } else {
                try {
                    contact = ContactDao.findContact(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contact;
    }

    public String getContactName(String userId) {
        String userName = null;
        // Null when findContact() finds nothing, including before contacts are loaded.
        Contact contact = MyApplication.getInstance().findContact(userId);
        if (contact != null) {
            userName = contact.getUser_name();
        }
        return userName;
    }

    public SysConfig getSysConfig() {
        // The fallback parses the stored JSON on every call and does not keep the result. With no
        // stored JSON the string is "", for which Gson returns null.
        if (sysConfig != null) {
            return sysConfig;
        } else {
            String systemConfigJson = (String) PrefsUtil2.getValue(this, "systemConfigJson","");
            return new Gson().fromJson(systemConfigJson, SysConfig.class);
        }
    }

    public void setSysConfig(SysConfig sysConfig) {
        this.sysConfig = sysConfig;
        // The field is set before the lock; only the preferences write is inside it.
        synchronized (this) {
            PrefsUtil2.putValue(this, "systemConfigJson", new Gson().toJson(sysConfig));
        }
    }

    public UserInfo getUserInfo() {
        // The fallback builds a new object from preferences on every call and does not store it.
        // Missing keys give "" for strings, false for the group right and 0 for the three provider
        // and password flags.
        if (userInfo != null) {
            return userInfo;
        } else {
            UserInfo userInfo = new UserInfo();

            userInfo.setUserID((String) PrefsUtil2.getValue(this, "UserID",""));
            userInfo.setUserName((String) PrefsUtil2.getValue(this, "UserName",""));
            userInfo.setHighImageUrl((String) PrefsUtil2.getValue(this, "HighImageUrl",""));
            userInfo.setVoipAccount((String) PrefsUtil2.getValue(this, "VoipAccount",""));
            userInfo.setVoipPwd((String) PrefsUtil2.getValue(this, "VoipPwd",""));
            userInfo.setSubAccountSid((String) PrefsUtil2.getValue(this, "SubAccountSid",""));
            userInfo.setSubToken((String) PrefsUtil2.getValue(this, "SubToken",""));
            userInfo.setUser_gender((String) PrefsUtil2.getValue(this, "UserGender",""));
            userInfo.setUser_email((String) PrefsUtil2.getValue(this, "UserEmail",""));
            userInfo.setUser_telephone((String) PrefsUtil2.getValue(this, "UserTelephone",""));
            userInfo.setRoleName((String) PrefsUtil2.getValue(this, "RoleName",""));
            userInfo.setDivision((String) PrefsUtil2.getValue(this, "Dept",""));
            userInfo.setJob((String) PrefsUtil2.getValue(this, "JobFunc",""));
            userInfo.setSuperiorName((String) PrefsUtil2.getValue(this, "SuperiorName",""));
            userInfo.setSuperiorId((String) PrefsUtil2.getValue(this, "SuperiorID",""));
            userInfo.setUser_birthday((String) PrefsUtil2.getValue(this, "UserBirthday",""));
            userInfo.setCreateGroupRight((Boolean) PrefsUtil2.getValue(this, "CreateGroupRight",false));

            userInfo.setUserCellphone((String) PrefsUtil2.getValue(this, "UserCellphone",""));
            userInfo.setEaseMobPwd((String) PrefsUtil2.getValue(this, "EaseMobPwd",""));

            userInfo.setiMServiceProvider((Integer) PrefsUtil2.getValue(this, "IMServiceProvider",0));
            userInfo.setVoipServiceProvider((Integer) PrefsUtil2.getValue(this, "VoipServiceProvider",0));
            userInfo.setUserShouldChangePassword((Integer) PrefsUtil2.getValue(this, "UserShouldChangePassword",0));

            return userInfo;
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        // The key names written here must match the ones getUserInfo() reads and clearUserData()
        // removes; "userid" in lower case holds a second copy of the user id.
        this.userInfo = userInfo;

        synchronized (this) {
            PrefsUtil2.putValue(this, "UserID", userInfo.getUserID());
            PrefsUtil2.putValue(this, "UserName", userInfo.getUserName());
            PrefsUtil2.putValue(this, "HighImageUrl", userInfo.getHighImageUrl());
            PrefsUtil2.putValue(this, "VoipAccount", userInfo.getVoipAccount());
            PrefsUtil2.putValue(this, "UserGender", userInfo.getUser_gender());
            PrefsUtil2.putValue(this, "UserEmail", userInfo.getUser_email());
            PrefsUtil2.putValue(this, "UserTelephone", userInfo.getUser_telephone());
            PrefsUtil2.putValue(this, "RoleName", userInfo.getRoleName());
            PrefsUtil2.putValue(this, "Dept", userInfo.getDivision());
            PrefsUtil2.putValue(this, "JobFunc", userInfo.getJob());
            PrefsUtil2.putValue(this, "SuperiorName", userInfo.getSuperiorName());
            PrefsUtil2.putValue(this, "SuperiorID", userInfo.getSuperiorId());
            PrefsUtil2.putValue(this, "UserBirthday", userInfo.getUser_birthday());
            PrefsUtil2.putValue(this, "CreateGroupRight", userInfo.isCreateGroupRight());

            PrefsUtil2.putValue(this, "UserCellphone", userInfo.getUserCellphone());
            PrefsUtil2.putValue(this, "userid", userInfo.getUserID());
            PrefsUtil2.putValue(this, "EaseMobPwd", userInfo.getEaseMobPwd());
            PrefsUtil2.putValue(this, "IMServiceProvider", userInfo.getiMServiceProvider());
            PrefsUtil2.putValue(this, "VoipServiceProvider", userInfo.getVoipServiceProvider());

            PrefsUtil2.putValue(this, "UserShouldChangePassword", userInfo.getUserShouldChangePassword());
            PrefsUtil2.putValue(this, "MultiAccountPush", userInfo.getMultiAccountPush());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Asks the next contact sync for a full list instead of the changes since the stored
     * timestamp. The sync clears it again.
     */
    public boolean isContactsNeedReset() {
        return contactsNeedReset;
    }

    public void setContactsNeedReset(boolean contactsNeedReset) {
        this.contactsNeedReset = contactsNeedReset;
    }

    /**
     * Only written in this class; no reader appears here.
     */
    private boolean callActive = false;
    public void setCallActive(boolean callActive) {
        this.callActive = callActive;
    }

    /**
     * 设置语言
     * @param language English:en ChineseSimplified:zh
     */
    public void setLanguage(String language){
        Resources resources = getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        // Only "en" selects English; any other code, "zh" included, selects Simplified Chinese.
        // The code is stored after updateConfiguration, so onCreate and applyLanguage() reapply it
        // on the next call.
        if (language.equals("en")) {
            config.locale = Locale.ENGLISH;

        } else {
            config.locale = Locale.SIMPLIFIED_CHINESE;

        }
        resources.updateConfiguration(config, dm);

        PrefsUtil2.putValue(this,"language", language);
    }

    /**
     * 应用语言
     */
    public void applyLanguage(){
        // Same check as in onCreate: nothing changes when no language has been saved.
        if (PrefsUtil2.containsKey(this, "language"))
            setLanguage((String) PrefsUtil2.getValue(this, "language","zh"));
    }

    /**
     * Only installs the crash handler, using the application context.
     */
    public void startService() {
        // 以下用来捕获程序crash 崩溃异常
        CrashHandler.getInstance().init(getApplicationContext());
    }

    public boolean isDownloading(DownloadFileEntity file) {
        // True only while the URL has an entry in downloadTasks, that is, between queueing and the
        // success, failure or cancel callback.
        if (!downloadTasks.isEmpty() && downloadTasks.containsKey(file.getUrl()))
            return true;
        else
            return false;
    }

    public void queueDownload(DownloadFileEntity file) {
        queueDownload(null, file);
    }

    public void queueDownload(String targetFileName, final DownloadFileEntity download) {
        queueDownloadTo(targetFileName, download, getDownloadDir());
    }

    public void queueDownloadTo(String targetFileName, final DownloadFileEntity download, String dir) {
        final String url = download.getUrl();
        if (!downloadTasks.containsKey(url)) {
            String localPath = "";
            // A null name or one made only of whitespace falls back to the name from the URL.
            if (targetFileName != null && targetFileName.trim().length() > 0) {
                localPath = dir + "/" + targetFileName;
            } else {
                String name = url.substring(url.lastIndexOf("/") + 1);
                localPath = dir + "/" + name.replaceAll(" ", "");
            }

            //file exists
            File target = new File(localPath);

            // An existing file whose MD5 equals the given checksum is deleted before the download
            // starts. When the checksum or MD5 is blank or they differ, the file is kept.
            if (target.exists()) {
                String md5 = Md5Utils.getFileMd5(localPath);
                if (!StringUtils.isBlank(download.getChecksum()) && !StringUtils.isBlank(md5)) {
                    if (md5.equals(download.getChecksum())) {
                        //file checksum is complete
                        new File(localPath).delete();
                    }
                }
            }

            // A new record holds only the URL and path; sizes are filled in by the callbacks
            // below.
            final DownloadFileEntity record = new DownloadFileEntity();
            record.setUrl(url);
            record.setLocalPath(localPath);

            com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
            String urlBox = url;
            if (url.contains(" ")) {
                int lastPos = url.lastIndexOf("/");
                String str = url.substring(lastPos + 1);
                str = Uri.encode(str, "utf-8");
                urlBox = url.substring(0, lastPos + 1) + str;
            }

            // The third argument true lets xUtils resume into an existing file at localPath
            // instead of starting over.
            com.lidroid.xutils.http.HttpHandler<File> handler = httpUtils.download(urlBox, localPath, true, new com.lidroid.xutils.http.callback.RequestCallBack<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Writes or updates the database row for this URL, then broadcasts
                    // "com.course.progress" so listeners can re-read it.
                    saveDownloadProgress(record);

                    Intent intent = new Intent("com.course.progress");
                    sendBroadcast(intent);
                    LogUtil.log("download file ", "step1. localPath:" + record.getLocalPath());
                }

                @Override
                public void onLoading(long total, long current) {
                    super.onLoading(total, current);

                    // Each progress event stores the current and total byte counts; for example
                    // 512 of 2048 bytes is saved as CurrentSize 512 and TotalSize 2048.
                    record.setCurrentSize(current);
                    record.setTotalSize(total);
                    saveDownloadProgress(record);

                    Intent intent = new Intent("com.course.progress");
                    sendBroadcast(intent);
                    LogUtil.log("download file", "step2.  localPath:" + record.getLocalPath() + ",TotalSize:" + total + ",CurrentSize:" + current);
                }


                @Override
                public void onSuccess(File result) {
                    // Removing the entry lets isDownloading() report false and lets the same URL
                    // be queued again.
                    downloadTasks.remove(url);
                    UiHelper.showToast(instance, "下载完成");

                    Intent sendIntent = new Intent("com.course.download_complete");
                    sendBroadcast(sendIntent);
                    LogUtil.log("download file ", "step3. localPath:" + record.getLocalPath());
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    // On failure the entry is removed but no broadcast is sent, and the database
                    // row keeps its last sizes.
                    downloadTasks.remove(url);
                    LogUtil.log("download file ", "failed. localPath:" + record.getLocalPath() + ",msg:" + msg);
                }
            });
            // The handler is stored so cancelDownload() can stop it.
            downloadTasks.put(url, handler);
        }
    }

    /**
     * Stops the transfer and frees the URL; the database row is left as it was.
     */
    public void cancelDownload(DownloadFileEntity download) {
        if (downloadTasks.containsKey(download.getUrl())) {
            downloadTasks.get(download.getUrl()).cancel();
            downloadTasks.remove(download.getUrl());
        }
    }

    public void saveDownloadProgress(DownloadFileEntity download) {
        try {
            // Takes the row for the URL with the highest id, since orderBy with true sorts
            // descending. An existing row gets only its sizes updated; otherwise the whole record
            // is inserted. Database errors are printed and the call returns normally.
            List<DownloadFileEntity> dbDownload = dbUtils.findAll(Selector.from(DownloadFileEntity.class).where("url", "=",download.getUrl()).orderBy("id", true));
            if (dbDownload != null && dbDownload.size() != 0) {
                DownloadFileEntity storedDownload = dbDownload.get(0);
                storedDownload.setCurrentSize(download.getCurrentSize());
                storedDownload.setTotalSize(download.getTotalSize());
                dbUtils.update(storedDownload);
            } else
                dbUtils.save(download);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveDownloadRecord(final String url, String localPath, long fileSize) {
        saveDownloadRecord(url, localPath, fileSize, null);
    }

    /**
     * Records a finished file, with current and total size both set to fileSize. When a row for
     * the URL already exists only its sizes change, so the checksum is stored only for a new row.
     */
    public void saveDownloadRecord(final String url, String localPath, long fileSize, String checksum) {
        final DownloadFileEntity download = new DownloadFileEntity();
        download.setUrl(url);
        download.setLocalPath(localPath);
        download.setCurrentSize(fileSize);
        download.setTotalSize(fileSize);
        download.setChecksum(checksum);

        getInstance().saveDownloadProgress(download);
    }

    public String getDownloadDir() {
        StringBuilder builder = new StringBuilder();
        builder.append(AppDirectories.baseDir);
        builder.append("/file/");
        // The folder is named after the saved UserTelephone, or "allFile" when that key is
        // missing, giving for example baseDir + "/file/allFile".
        builder.append(PrefsUtil2.getValue(this, "UserTelephone","allFile"));
        String path = builder.toString();
        File saveDir = new File(path);
        // The folder is created on demand, so callers can write into the returned path straight
        // away.
        if (!saveDir.exists()) saveDir.mkdirs();
        return path;
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        AppUtil.getAppManager().finishAllActivity();
        // Ends the process after closing every activity tracked by AppUtil's manager.
        System.exit(0);
    }


    /**
     * ================================   IM    ===========================
     */
    /**
     * init
     */
    public void initIm() {
        // The SDK is set up only in the process whose name equals the package name, ignoring case.
        // In any other process, or when the name can't be found, the method returns before
        // configuring options or registering the receiver.
        String processAppName = getProcessName(android.os.Process.myPid());
        DebugLogger.debug("process app name : " + processAppName);

        // 只在主进程中初始化环信
        if (processAppName == null || !processAppName.equalsIgnoreCase("cn.obsaren.energon")) {
            DebugLogger.error("enter the service process!");
            return;
        } else {
            EMChat.getInstance().init(getApplicationContext());
            // Debug mode is switched on together with init.
            EMChat.getInstance().setDebugMode(true);
        }

        // chat options init
        configChatOptions();

        // register call receiver
        registerCallReceiver();
    }

    /**
     * Scans the running processes for the matching pid and returns its name, or null when no entry
     * matches.
     */
    private String getProcessName(int pid) {
        String processName = null;
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = getApplicationContext().getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pid)
                    processName = info.processName;
            } catch (Exception e) {
                e.printStackTrace();
                processName = null;
            }

        }
        return processName;
    }

    private void configChatOptions() {
        EMChatOptions config = EMChatManager.getInstance().getChatOptions();
        // 不自动接受邀请
        config.setAcceptInvitationAlways(false);

        // No roster: contacts come from this app's own contact list rather than the SDK's friend
        // list.
        config.setUseRoster(false);
        // 设置是否需要声音和振动提示
        config.setNotifyBySoundAndVibrate(true);
        // 设置是否需要声音提示
        config.setNoticeBySound(false);
        // 设置是否需要振动提示
        config.setNoticedByVibrate(true);
        // 设置扬声器
        config.setUseSpeaker(true);

        // Asks for read and delivery acknowledgements for messages.
        config.setRequireAck(true);
        config.setRequireDeliveryAck(true);
        // 设置通知消息
        config.setNotifyText(createMessageNotifyListener());
        // 设置数据加载数量
        config.setNumberOfMessagesLoaded(10);
        // 设置铃声
        config.setNotifyRingUri(Uri.parse("android.resource://" + getPackageName() + "/2131230721"));

        // Notifications are also shown while the app is in the background.
        config.setShowNotificationInBackgroud(true);
    }

    /**
     * Changes the SDK option at runtime, overriding the value set in configChatOptions().
     */
    public void setVibrateNotice(boolean vibrate) {
        EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(vibrate);
    }

    public void setSoundNotice(boolean sound) {
        EMChatManager.getInstance().getChatOptions().setNoticeBySound(sound);
    }

    protected void registerCallReceiver() {
        // One filter covers both the incoming-call action and the command-message action, so the
        // same CallReceiver gets both.
        IntentFilter callFilter = new IntentFilter(EMChatManager
                .getInstance().getIncomingCallBroadcastAction());
        callFilter.addAction(EMChatManager.getInstance()
                .getCmdMessageBroadcastAction());

        // The receiver object is reused if it already exists; it is then registered with this new
        // filter.
        if (callReceiver == null) {
            callReceiver = new CallReceiver();
        }
        // 注册通话和透传消息广播接收者
        getApplicationContext().registerReceiver(callReceiver, callFilter);
    }

    public int getNotifyCount() {
        // Always returns 0.
        return 0;
    }

    /**
     * The listener turns each new message into "sender:text", posts that through
     * showNotification() and returns the same text to the SDK.
     */
    protected OnMessageNotifyListener createMessageNotifyListener() {
        return new OnMessageNotifyListener() {

            @Override
            public String onNewMessageNotify(EMMessage message) {
                // 可以根据message的类型提示不同文字
                String sentMsg = ChatMessageUtil.getMessageText(message, MyApplication.getInstance());

                // 替换表情
                if (message.getType() == EMMessage.Type.TXT) {
                    // Text in square brackets of two or three characters is treated as an emoji
                    // code; for example "ok[abc]" becomes "ok[表情]".
                    sentMsg = sentMsg.replaceAll("\\[.{2,3}\\]", "[表情]");
                }

                Contact contact = MyApplication.getInstance().findContact(message.getFrom());
                // An unknown sender, or any sender before contacts are loaded, is shown as "新消息".
                String notifyContent = ((contact!= null)? contact.getUser_name() : "新消息") + ":" + sentMsg;
                showNotification("阿米巴管理", notifyContent);

                return notifyContent;
            }

            @Override
            public String onLatestMessageNotify(EMMessage message,
                                                int fromUsersNum, int messageNum) {
                // For 3 senders and 7 messages this returns "3个联系人发来了7条消息".
                return fromUsersNum + "个联系人发来了" + messageNum + "条消息";
            }

            @Override
            public String onSetNotificationTitle(EMMessage message) {
                // 自定义标题,可以根据不同类型消息提示不同标题
                return null;
            }

            @Override
            public int onSetSmallIcon(EMMessage message) {
                // 小图标
                return 0;
            }
        };
    }

    /**
     * Posts a notification that opens TabMainActivity when tapped. A blank title falls back to the
     * app name.
     */
    private static void showNotification(String title, String message) {
        String contentTitle = (StringUtils.isBlank(title)) ?
                getInstance().getString(R.string.app_name) : title;

        Bitmap bm = BitmapFactory.decodeResource(
                getInstance().getResources(), R.drawable.icon);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(getInstance());
        nb.setSmallIcon(R.drawable.thumb_icon)
                .setContentTitle(contentTitle).setContentText(message);

        nb.setTicker(message);

        // Zero turns off the default sound, vibration and lights for this notification.
        nb.setDefaults(0);

        nb.setLargeIcon(bm);
        nb.setAutoCancel(true);
        // 2 is NotificationCompat.PRIORITY_MAX.
        nb.setPriority(2);

        {
            Intent intent = new Intent(getInstance(), TabMainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent to the same activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(getInstance(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            nb.setContentIntent(pendingIntent);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // Each call uses a new id (2000, then 2001, and so on), so a new notification does not
        // replace the one before it.
        mNotificationManager.notify(nextNotifyId, nb.build());
        nextNotifyId = nextNotifyId + 1;
    }

    public boolean isImLoginDone() {
        return imLoginDone;
    }

    public void setImLoginDone(boolean imLoginDone) {
        // Writes the static field, so the value is shared by every instance.
        this.imLoginDone = imLoginDone;
    }

    /**
     * Logs into the chat SDK with the user id and the trimmed chat password. The callbacks switch
     * to the given activity's UI thread for toasts, so the activity must stay alive until login
     * finishes.
     */
    public void loginIm(UserInfo userInfo, final Activity activity) {
        String userName = userInfo.getUserID();
        String password = userInfo.getEaseMobPwd().trim();
        final String nickName = userInfo.getUserName();
        EMChatManager.getInstance().login(userName, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                // Groups and conversations must load into memory before the nickname update; if
                // loading throws, the SDK session is logged out and the method returns without
                // updating the nickname.
                try {
                    loadImData();
                } catch (Exception e) {
                    e.printStackTrace();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EMChatManager.getInstance().logout();
                            Toast.makeText(getApplicationContext(), "正在尝试登录IM", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // update current user's display name
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(nickName);
                if (!updatenick) {
                    DebugLogger.error("update current user nick fail");
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A login error only shows a toast; the method does not try the login
                        // again.
                        Toast.makeText(getApplicationContext(), "正在尝试登录IM", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 加载IM数据到内存
     */
    private void loadImData() {
        // 加载群组到内存
        EMGroupManager.getInstance().loadAllGroups();
        // 加载会话到内存
        EMChatManager.getInstance().loadAllConversations();
    }

    /**
     * Static so at most one error dialog is open; showing a new one dismisses the old one first.
     */
    public static AlertDialog dialog;
    public void showErrorDialog(Context context, String title, String errorMessage) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The confirm button logs the user out, clears the loaded flag and finishes the current
        // activity.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(errorMessage)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        logout();

                        getInstance().setLoaded(false);

                        AppUtil.getAppManager().finishActivity();
                    }
                }).setIcon(R.drawable.navigation_bar_help_icon).create();
        // The dialog can only be closed with its button, so confirming always leads to logout.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void logout() {
        try {
            // Local data is cleared first, so the app counts as logged out even if a later step
            // throws.
            clearUserData();

            // The server logout runs on its own thread and the method does not wait for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserRequest.getInstance().logout();
                }
            }).start();

            MySelfInfo.getInstance().clearCache(QavsdkApplication.getInstance());
            // The TIM logout is asynchronous; its success callback clears the cache again and
            // stops the audio/video context.
            TIMManager.getInstance().logout(new TIMCallBack() {
                // 回调
                @Override
                public void onError(int code, String desc) {
                    SxbLog.e(logTag, "IMLogout fail ：" + code + " msg " + desc);
                }

                @Override
                public void onSuccess() {
                    SxbLog.i(logTag, "IMLogout succ !");
                    MySelfInfo.getInstance().clearCache(QavsdkApplication.getInstance());
                    QavsdkControl.getInstance().stopContext();
                }
            });

            // 注销IM的时候确保结束通话
            try {
                // Any ongoing call is ended before the chat logout; a failure here is caught so
                // the logout still happens.
                EMChatManager.getInstance().endCall();
            } catch (Exception e) {
                e.printStackTrace();
            }
            EMChatManager.getInstance().logout();

            // Steps after the first exception are skipped, because the whole sequence sits inside
            // one try.
            getInstance().setLoaded(false);
            AppUtil.getAppManager().finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearUserData() {
        // Clears the in-memory user, the cached id and the company id, so the next getters read
        // preferences again.
        this.userInfo = null;
        this.cachedUserId = null;
        ApiConfig.companyId = null;

        PrefsUtil2.removeValue(this,"UserID");
        PrefsUtil2.removeValue(this,"UserName");
        PrefsUtil2.removeValue(this,"HighImageUrl");
        PrefsUtil2.removeValue(this,"VoipAccount");
        PrefsUtil2.removeValue(this,"VoipPwd");
        PrefsUtil2.removeValue(this,"SubAccountSid");
        PrefsUtil2.removeValue(this,"SubToken");
        PrefsUtil2.removeValue(this,"UserGender");
        PrefsUtil2.removeValue(this,"UserEmail");
        PrefsUtil2.removeValue(this,"UserTelephone");
        PrefsUtil2.removeValue(this,"RoleName");
        PrefsUtil2.removeValue(this,"Dept");
        PrefsUtil2.removeValue(this,"JobFunc");
        PrefsUtil2.removeValue(this,"SuperiorName");
        PrefsUtil2.removeValue(this,"SuperiorID");
        PrefsUtil2.removeValue(this,"UserBirthday");
        PrefsUtil2.removeValue(this,"CreateGroupRight");

        PrefsUtil2.removeValue(this,"UserCellphone");
        PrefsUtil2.removeValue(this,"userid");
        PrefsUtil2.removeValue(this,"EaseMobPwd");

        PrefsUtil2.removeValue(this,"IMServiceProvider");
        PrefsUtil2.removeValue(this,"VoipServiceProvider");
        PrefsUtil2.removeValue(this,"UserShouldChangePassword");

        // Also removes the saved system configuration JSON.
        PrefsUtil2.removeValue(this,"systemConfigJson");
    }

    /**
     * 保存最近登录记录
     */
    public void saveAccountRecord(boolean rmbPwd, final String companyCode, final String phoneNbr, final String pwd, final UserInfo userInfo, final String cid, final String uid) {
        // An empty set is used when no accounts have been saved yet.
        Set<String> accountSet = PrefsUtil2.getStringSet(this, "account_set", new HashSet<String>());

        // Example: company "AB" and phone "123" give key "ab;123". An existing entry equal to the
        // key is removed from the set, and its stored value is removed too.
        String key = (companyCode + ";" + phoneNbr).toLowerCase();

        // Removes the old entry first, so an account is stored only once and only with its latest
        // data.
        if (accountSet.size() > 0) {
            if (accountSet.contains(key)) {
                accountSet.remove(key);
                PrefsUtil2.removeValue(this, key);
            }
        }

        // With rmbPwd, the set gets the lowercased key ("ab;123"). The value stored under the
        // same key is "cid;uid;pwd;imageUrl", for example "c1;u1;pw;url".
        if (rmbPwd) {
            accountSet.add(key.toLowerCase());
            // The set is written back only here, so without rmbPwd nothing in the account set is
            // saved by this call.
            PrefsUtil2.putStringSet(this, "account_set", accountSet);
            PrefsUtil2.putValue(MyApplication.getInstance(), key,cid + ";" + uid + ";" + pwd + ";" + userInfo.getHighImageUrl());
        }
    }
}
