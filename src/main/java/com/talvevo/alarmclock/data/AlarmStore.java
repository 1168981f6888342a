/*
 * Stores alarms as rows of one SQLite table. toValues turns an alarm into column values for create
 * and update, and fromCursor builds a fresh Alarm from a queried row for getAlarm and getAll. The
 * helper and the open database are static and shared by every caller, and every public method is
 * synchronized on the class, so no two of them run at once. init must run before any read or
 * write, because those use the database field directly; after close that field is null until init
 * runs again.
 */
package com.talvevo.alarmclock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvevo.alarmclock.Alarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the alarms in their own SQLite database. init opens it (again after close) and every
 * other call works on the database opened last.
 */
public class AlarmStore {

    /**
     * File name and schema version handed to OpenHelper; raising the version makes onUpgrade drop
     * the table and create it again empty.
     */
    private static final String DATABASE_NAME = "alarm.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Table and column names shared by the CREATE statement, toValues, fromCursor and the where
     * clauses; a changed column needs a new DATABASE_VERSION, because onCreate only runs on a
     * database file that has no table yet.
     */
    private static final String TABLE = "alarm";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_AGENDA_ID = "agenda_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_ACTIVE = "active";
    private static final String COLUMN_TIME = "alarm_time";
    private static final String COLUMN_REPEAT = "repeat_mode";
    private static final String COLUMN_TONE = "tone";
    private static final String COLUMN_VIBRATE = "vibrate";
    private static final String COLUMN_COUNTDOWN = "countdown";

    /**
     * Shared by all callers: init creates the helper once and reopens the database whenever it is
     * missing or closed.
     */
    private static OpenHelper helper;
    private static SQLiteDatabase database;

    private AlarmStore() {
    }

    public static synchronized void init(Context context) {
        if (helper == null) {
            // The application context keeps the static helper from holding on to an activity.
            helper = new OpenHelper(context.getApplicationContext());
        }
        // Reopens after close(), which closes the helper and nulls the field; a database that is
        // still open is kept as it is.
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
    }

    public static synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        // Nulling the field is what makes the next init reopen the database.
        database = null;
    }

    public static synchronized long create(Alarm alarm) {
        // insert returns the new _id, or -1 when the row is not written, and the alarm takes that
        // value as the id that update and delete match on later.
        long id = database.insert(TABLE, null, toValues(alarm));
        alarm.setId((int) id);
        return id;
    }

    public static synchronized int update(Alarm alarm) {
        // Rewrites every column except _id in the row whose _id equals the alarm's id, and returns
        // the number of rows changed (0 when none matched).
        return database.update(TABLE, toValues(alarm), COLUMN_ID + " = ?",
                new String[]{String.valueOf(alarm.getId())});
    }

    public static synchronized int delete(Alarm alarm) {
        // Returns the number of rows removed, which is 0 when no row has this id.
        return database.delete(TABLE, COLUMN_ID + " = ?", new String[]{String.valueOf(alarm.getId())});
    }

    public static synchronized int deleteAll() {
        // A null where clause removes every row.
        return database.delete(TABLE, null, null);
    }

    /**
     * The alarm kept for an agenda, or null when it has none.
     */
    public static synchronized Alarm getAlarm(String agendaId) {
        // A null column list selects every column, which fromCursor reads; when several rows share
        // the agenda id, only the first is returned.
        Cursor cursor = database.query(TABLE, null, COLUMN_AGENDA_ID + " = ?", new String[]{agendaId},
                null, null, null);
        // The finally block closes the cursor even when fromCursor throws.
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public static synchronized List<Alarm> getAll() {
        List<Alarm> alarms = new ArrayList<Alarm>();
        // Sorted by alarm_time ascending, so the earliest alarm comes first; an empty table gives
        // an empty list, never null.
        Cursor cursor = database.query(TABLE, null, null, null, null, null, COLUMN_TIME);
        try {
            while (cursor.moveToNext()) {
                alarms.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return alarms;
    }

    /**
     * Removes the one-off alarms whose time has passed: they will not ring again.
     */
    public static synchronized int refresh() {
        // Both conditions must hold, so a repeating alarm stays even when its stored time is past.
        // Example: a ONCE alarm stored for 07:00 is removed by a call at 07:01; the number of rows
        // removed is returned.
        return database.delete(TABLE, COLUMN_REPEAT + " = ? AND " + COLUMN_TIME + " < ?",
                new String[]{Alarm.RepeatMode.ONCE.name(), String.valueOf(System.currentTimeMillis())});
    }

    /**
     * Fills every column except _id, so the same values serve both insert and update; booleans
     * become 1 or 0 and the repeat mode becomes its enum name, which fromCursor turns back.
     */
    private static ContentValues toValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_AGENDA_ID, alarm.getAgendaId());
        values.put(COLUMN_NAME, alarm.getName());
        values.put(COLUMN_ACTIVE, alarm.isAlarmActive() ? 1 : 0);
        // Stored as epoch milliseconds, the same unit refresh compares against
        // System.currentTimeMillis().
        values.put(COLUMN_TIME, alarm.getTime().getTimeInMillis());
        values.put(COLUMN_REPEAT, alarm.getRepeatMode().name());
        values.put(COLUMN_TONE, alarm.getAlarmTonePath());
        values.put(COLUMN_VIBRATE, alarm.getVibrate() ? 1 : 0);
        values.put(COLUMN_COUNTDOWN, alarm.getCountdown());
        return values;
    }

    private static Alarm fromCursor(Cursor cursor) {
        Alarm alarm = new Alarm();
        alarm.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        alarm.setAgendaId(cursor.getString(cursor.getColumnIndex(COLUMN_AGENDA_ID)));
        alarm.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        // Only a stored 1 reads as true.
        alarm.setAlarmActive(cursor.getInt(cursor.getColumnIndex(COLUMN_ACTIVE)) == 1);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
        alarm.setTime(time);
        // valueOf throws IllegalArgumentException when the stored text is not a RepeatMode name.
        alarm.setRepeatMode(Alarm.RepeatMode.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_REPEAT))));
        alarm.setRingtone(cursor.getString(cursor.getColumnIndex(COLUMN_TONE)));
        alarm.setVibrate(cursor.getInt(cursor.getColumnIndex(COLUMN_VIBRATE)) == 1);
        alarm.setCountdown(cursor.getString(cursor.getColumnIndex(COLUMN_COUNTDOWN)));
        return alarm;
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps the ids of deleted rows from being handed out again.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_AGENDA_ID + " TEXT, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_ACTIVE + " INTEGER, "
                    + COLUMN_TIME + " INTEGER, "
                    + COLUMN_REPEAT + " TEXT, "
                    + COLUMN_TONE + " TEXT, "
                    + COLUMN_VIBRATE + " INTEGER, "
                    + COLUMN_COUNTDOWN + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Moving to a higher DATABASE_VERSION discards every stored alarm and starts again
            // with an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
