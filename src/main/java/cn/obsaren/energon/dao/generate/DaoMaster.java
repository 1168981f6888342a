package cn.obsaren.energon.dao.generate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.a.a.a.f;
import org.a.a.b.d_2;

/**
 * SCHEMA_VERSION is passed to both the open helpers and the master. Raising it makes DevOpenHelper
 * drop and recreate every table.
 */
public class DaoMaster extends org.a.a.b_2 {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.a.a.a.a_2 db, boolean ifNotExists) {
        EmployeeDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.a.a.a.a_2 db, boolean ifExists) {
        EmployeeDao.dropTable(db, ifExists);
    }

    /**
     * Tables are created with ifNotExists false, so onCreate expects an empty database.
     */
    public static abstract class OpenHelper extends org.a.a.a.b_2 {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.a.a.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Every upgrade drops all tables before recreating them, so all stored Employee rows are
         * lost.
         */
        @Override
        public void onUpgrade(org.a.a.a.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new f(db));
    }

    public DaoMaster(org.a.a.a.a_2 db) {
        super(db, SCHEMA_VERSION);
        // Each DAO class has to be registered here for newSession to find its config.
        a(EmployeeDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(a, d_2.Session, c);
    }
}
