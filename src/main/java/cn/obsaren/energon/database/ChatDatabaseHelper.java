/*
 * Opens a per-user SQLite file named from the user ID and creates its single chat table the first
 * time the file is opened.
 */
package cn.obsaren.energon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The signed-in user's local chat log: one database per user, holding the chat table that the
 * data maintenance screen exports.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on the next open of an existing file.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_CHAT_TABLE = "CREATE TABLE IF NOT EXISTS chat ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "msgid TEXT, "
            + "msgtime INTEGER, "
            + "msgdir INTEGER, "
            + "isacked INTEGER, "
            + "isdelivered INTEGER, "
            + "status INTEGER, "
            + "participant TEXT, "
            + "msgbody TEXT, "
            + "msgtype INTEGER, "
            + "groupname TEXT)";

    public ChatDatabaseHelper(Context context, String userId) {
        // Each user ID gets its own file; for example, user u1 opens u1_chat.db, so different
        // users' chats stay in separate files.
        super(context, userId + "_chat.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CHAT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only the IF NOT EXISTS create, so an upgrade keeps existing rows and only adds the
        // table when it is missing; an existing table's columns stay as they are.
        db.execSQL(CREATE_CHAT_TABLE);
    }
}
