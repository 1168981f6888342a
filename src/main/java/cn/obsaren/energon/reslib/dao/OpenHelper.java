/*
 * Replaces the upgrade step of DaoMaster.DevOpenHelper with one that branches on the stored schema
 * version. DaoHelper creates one of these for each user database file.
 */
package cn.obsaren.energon.reslib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.obsaren.core.util.Logger;
import cn.obsaren.energon.dao.generate.DaoMaster;

/**
 * Description: 数据库升级更新类
 */

public class OpenHelper extends DaoMaster.DevOpenHelper {
    public OpenHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * 数据库升级接口
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases fall through. With oldVersion 1, case 1 logs "versionCode:1", case 2 logs it
        // again, and case 3 runs upgradeToVersion4. Version 2 logs once and then upgrades, version
        // 3 only upgrades, and any other version does nothing.
        switch (oldVersion) {
            case 1:
                Logger.e("onUpgrade", "versionCode:" + oldVersion);
            case 2:
                Logger.e("onUpgrade", "versionCode:" + oldVersion);
            case 3:
                upgradeToVersion4(db);
                break;
            default:
                break;
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
    }
}
