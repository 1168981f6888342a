/*
 * Keeps one database per user name. The private constructor opens "<name>.db" through OpenHelper,
 * wraps the writable database in a DaoMaster and creates one DaoSession. getInstance builds this
 * lazily for the login user. switchDatabase replaces the shared instance, so later getInstance
 * calls return the new user's session.
 */
package cn.obsaren.energon.reslib.dao;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.dao.generate.DaoMaster;
import cn.obsaren.energon.dao.generate.DaoSession;
import cn.obsaren.energon.dao.generate.EmployeeDao;

/**
 * Description: 按登录用户区分的数据库
 */
public class DaoHelper {

    private static DaoHelper instance;
    private DaoMaster.DevOpenHelper mDevOpenHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    /**
     * The name falls back in order: the given name, then the login user ID, then "demo". For
     * example, null with no logged-in user opens demo.db.
     */
    private DaoHelper(String userName) {
        if(userName == null || userName.isEmpty()) {
            userName = CoreApp.getInstance().getLoginUserID();
            if(userName == null || userName.isEmpty()) {
                userName = "demo";
            }
        }
        mDevOpenHelper = new OpenHelper(CoreApp.getInstance(), userName + ".db");
        // Opening the writable database creates the file if needed and may run
        // OpenHelper.onUpgrade before any session exists.
        mDaoMaster = new DaoMaster(mDevOpenHelper.getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
    }

    public static DaoHelper getInstance() {

        // The outer check skips the lock once the instance is built. The inner check stops a
        // thread that waited on the lock from building a second one.
        if (instance == null) {
            synchronized (DaoHelper.class) {
                if (instance == null) {
                    instance = new DaoHelper(CoreApp.getInstance().getLoginUserID());
                }
            }
        }
        return instance;
    }

    public void switchDatabase(String userId) {
        // Callers still holding the old DaoHelper or its session keep using the previous user's
        // database. An empty userId falls back the same way as in the constructor.
        instance = new DaoHelper(userId);
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public EmployeeDao getEmployeeDao() {
        return getDaoSession().getEmployeeDao();
    }



}
