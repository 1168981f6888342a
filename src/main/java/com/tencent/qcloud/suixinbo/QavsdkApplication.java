/*
 * Application class that, when the process starts, stores itself and its application context in
 * static fields so other code can reach them, then runs logging setup followed by business setup.
 * It also saves a customer id and user id in the "user_info" shared preferences and reads them
 * back. It keeps a static map of member info that is looked up by identifier. The lifecycle
 * callbacks for configuration change, low memory, terminate and trim memory only log.
 */
package com.tencent.qcloud.suixinbo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import cn.obsaren.energon.reslib.global.CommApp;

import com.tencent.qcloud.suixinbo.model.MemberInfo;
import com.tencent.qcloud.suixinbo.presenters.InitBusinessHelper;
import com.tencent.qcloud.suixinbo.utils.SxbLogImpl;

import java.util.Map;

public class QavsdkApplication extends CommApp {
    private static final String TAG = QavsdkApplication.class.getName();
    private static QavsdkApplication app;
    private static Context context;
    private static Map<String, MemberInfo> members;

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so that classes in secondary dex files can be
        // loaded before onCreate runs.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "WL_DEBUG onConfigurationChanged");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // getInstance and getContext return null until these fields are set.
        app = this;
        context = getApplicationContext();

        SxbLogImpl.init(getApplicationContext());
        InitBusinessHelper.initApp(context);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Log.d(TAG, "WL_DEBUG onLowMemory");
    }

    @Override
    public void onTerminate()
    {
        // 程序终止的时候执行
        super.onTerminate();
        Log.d(TAG, "WL_DEBUG onTerminate");
    }

    @Override
    public void onTrimMemory(int level)
    {
        // 程序在内存清理的时候执行
        super.onTrimMemory(level);
        Log.d(TAG, "WL_DEBUG onTrimMemory");
    }

    public static Context getContext()
    {
        return context;
    }

    public static QavsdkApplication getInstance()
    {
        return app;
    }

    public void setCustomerID(String customer_id, String user_id)
    {
        // Mode 0 is MODE_PRIVATE, and commit writes synchronously; context must already be set by
        // onCreate.
        SharedPreferences userInfoSharedPreferences = context.getSharedPreferences("user_info", 0);
        SharedPreferences.Editor editor = userInfoSharedPreferences.edit();
        editor.putString("user_customer_id", customer_id);
        editor.putString("user_id", user_id);
        editor.commit();
    }

    public String getCustomerID()
    {
        SharedPreferences userInfoSharedPreferences = context.getSharedPreferences("user_info", 0);

        // Returns null if setCustomerID has never been called.
        return userInfoSharedPreferences.getString("user_customer_id", null);
    }

    public String getUserID()
    {
        SharedPreferences userInfoSharedPreferences = context.getSharedPreferences("user_info", 0);

        return userInfoSharedPreferences.getString("user_id", null);
    }

    public void setMembers(Map<String, MemberInfo> memberInfoMap)
    {
        // Only the reference is stored, so later changes to the caller's map are seen by
        // getMember.
        QavsdkApplication.members = memberInfoMap;
    }

    public MemberInfo getMember(String identify)
    {
        // A null map or a missing key gives null.
        if (members!=null && members.containsKey(identify)){
            return members.get(identify);
        }
        return null;
    }

}
