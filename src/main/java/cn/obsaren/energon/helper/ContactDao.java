/*
 * Keeps the local contact table in step with server JSON and answers lookups on it. parseContacts
 * turns a server array into Contact objects stamped with the logged-in customer, and saveContacts
 * replaces the matching rows inside one SQLite transaction. queryContacts and findContact read
 * rows back through cursorToContact. getSubordinateIds follows superior links in a list already in
 * memory to collect a manager's whole reporting tree.
 */
package cn.obsaren.energon.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.LogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the cn_obsaren_energon_model_Contact table through the app's DbUtils.
 * Queries are scoped to the logged-in customer.
 */
public class ContactDao {

    // 查询通讯录中所有用户信息
    public List<Contact> queryContacts(Context context, int contactShow,
                                       boolean isHQ) {
        // Returns an empty list, never null, when the table is missing or the query fails.
        List<Contact> list = new ArrayList<Contact>();
        DbUtils db = MyApplication.getInstance().getDbUtils();
        try {
            // Creating the table first lets a fresh install query an empty table instead of
            // failing; a creation error is only printed.
            db.createTableIfNotExist(Contact.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        try {
            if (db.tableIsExist(Contact.class)) {
                // contactShow is concatenated into the SQL as an integer, while the customer and
                // user IDs are bound as parameters. For example, contactShow 1 with isHQ false
                // gives "... customer_id = ? and user_status = 1 and UserLevel != 999 and user_id
                // != ? order by firstLetter".
                String sql = "SELECT * FROM cn_obsaren_energon_model_Contact"
                        + " where " + "customer_id = ? and user_status = "
                        + contactShow;
                // When isHQ is false, rows with UserLevel 999 are left out.
                if (!isHQ) {
                    sql += " and UserLevel != 999 ";
                }

                // 查询不包含自己的信息
                sql += " and user_id != ? ";

                sql += " order by " + "firstLetter";

                // The bound values must follow the placeholder order: the login customer ID first,
                // then the login user ID, which excludes the caller's own row.
                Cursor cursor = db.execQuery(new SqlInfo(sql,
                        String.valueOf(CoreApp.getInstance().getLoginCustomerID()),
                        String.valueOf(CoreApp.getInstance().getLoginUserID())));
                // The cursor is closed in finally, even if mapping a row throws.
                try {
                    while (cursor.moveToNext()) {
                        Contact c = cursorToContact(cursor);
                        list.add(c);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (DbException e) {
            LogUtil.error("test", "本地数据库查人失败");
            e.printStackTrace();
        }

        return list;
    }

    public static Contact findContact(String userId) {
        Contact contact = null;
        try {
            // Comparing LOWER(user_id) with the lowercased argument makes the match
            // case-insensitive. Only the first matching row is returned. The result is null when
            // there is no match or when anything throws, including a null userId.
            String sql = "SELECT * FROM cn_obsaren_energon_model_Contact"
                    + " where " + "LOWER(user_id)" + " = ?";
            Cursor cursor = MyApplication.getInstance().getDbUtils().execQuery(
                    new SqlInfo(sql, userId.toLowerCase()));
            try {
                if (cursor.moveToNext()) {
                    contact = cursorToContact(cursor);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * Maps one row onto a Contact by column name; customer_id is not read back.
     */
    private static Contact cursorToContact(Cursor cursor) {
        Contact c = new Contact();
        c.setHighImageUrl(cursor.getString(cursor
                .getColumnIndex("HighImageUrl")));
        c.setUser_email(cursor.getString(cursor
                .getColumnIndex("user_email")));
        c.setUser_gender(cursor.getString(cursor
                .getColumnIndex("user_gender")));
        c.setUser_id(cursor.getString(cursor
                .getColumnIndex("user_id")));
        c.setUser_name(cursor.getString(cursor
                .getColumnIndex("user_name")));
        c.setUser_telephone(cursor.getString(cursor
                .getColumnIndex("user_telephone")));
        c.setVoipAccount(cursor.getString(cursor
                .getColumnIndex("voipAccount")));
        c.setDivision(cursor.getString(cursor.getColumnIndex(
                "division")));
        c.setJob(cursor.getString(cursor.getColumnIndex(
                "job")));
        c.setModify_time(cursor.getString(cursor
                .getColumnIndex("modify_time")));
        c.setUser_cellphone(cursor.getString(cursor
                .getColumnIndex("user_cellphone")));
        c.setUser_code(cursor.getString(cursor.getColumnIndex("user_code")));
        c.setUser_name_en(cursor.getString(cursor
                .getColumnIndex("user_name_en")));
        c.setUser_status(cursor.getString(cursor
                .getColumnIndex("user_status")));
        c.setRoleName(cursor.getString(cursor
                .getColumnIndex("roleName")));

        c.setSuperiorName(cursor.getString(cursor
                .getColumnIndex("superiorName")));

        c.setSuperiorID(cursor.getString(cursor
                .getColumnIndex("superiorID")));

        c.setFirstLetter(cursor.getString(cursor
                .getColumnIndex("firstLetter")));
        c.setUnitID(cursor.getString(cursor
                .getColumnIndex("unitID")));
        c.setUserLevel(cursor.getString(cursor
                .getColumnIndex("UserLevel")));
        return c;
    }

    // 查询通讯录中所有联系人
    public List<Contact> queryAllContacts(Context context) {
        // Shortcut for user_status 1 with UserLevel 999 rows hidden.
        return queryContacts(context, 1, false);
    }

    // 查询通讯录中所有联系人
    public List<Contact> queryContactsByStatus(Context context,
                                               int contactShow) {
        // Same filter as queryAllContacts, but with the caller's status value.
        return queryContacts(context, contactShow, false);
    }

    public List<Contact> parseContacts(String response) {
        List<Contact> list = new ArrayList<Contact>();
        try {
            // A response that is not a JSON array yields an empty list. Some JSON keys differ from
            // the column names: VoipAccount is saved as voipAccount, Dept as division and JobFunc
            // as job. customer_id comes from the login, not from the JSON.
            JSONArray array = new JSONArray(response);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject1 = array.getJSONObject(i);
                Contact contact = new Contact();
                // getString throws on any missing key, which ends parsing; contacts added before
                // that item are still returned.
                contact.setHighImageUrl(jsonObject1
                        .getString("HighImageUrl"));
                contact.setUser_email(jsonObject1
                        .getString("user_email"));
                contact.setUser_gender(jsonObject1
                        .getString("user_gender"));
                contact.setUser_id(jsonObject1
                        .getString("user_id"));
                contact.setUser_name(jsonObject1
                        .getString("user_name"));
                contact.setUser_telephone(jsonObject1
                        .getString("user_telephone"));
                contact.setVoipAccount(jsonObject1
                        .getString("VoipAccount"));
                contact.setUser_cellphone(jsonObject1
                        .getString("user_cellphone"));
                contact.setDivision(jsonObject1.getString("Dept"));
                contact.setJob(jsonObject1.getString("JobFunc"));
                contact.setCustomer_id(CoreApp.getInstance()
                        .getLoginCustomerID());
                contact.setModify_time(jsonObject1
                        .getString("modify_time"));
                contact.setUser_name_en(jsonObject1
                        .getString("user_name_en"));
                contact.setUser_status(jsonObject1
                        .getString("user_status"));
                contact.setRoleName(jsonObject1
                        .getString("RoleName"));
                contact.setSuperiorName(jsonObject1
                        .getString("SuperiorName"));
                contact.setSuperiorID(jsonObject1
                        .getString("SuperiorID"));
                contact.setFirstLetter(jsonObject1
                        .getString("FirstLetter"));
                contact.setUnitID(jsonObject1
                        .getString("UnitID"));
                contact.setUserLevel(jsonObject1
                        .getString("UserLevel"));

                list.add(contact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public void saveContacts(Context context, List<Contact> list) {
        DbUtils db = MyApplication.getInstance().getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            db.createTableIfNotExist(Contact.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        // All deletes and inserts share one transaction, so the whole batch commits together.
        database.beginTransaction(); // 手动设置开始事务
        for (Contact contact : list) {
            // Each incoming contact first removes any row with its user_id, whatever its customer,
            // so a re-sent contact replaces its old row instead of duplicating it.
            database.delete("cn_obsaren_energon_model_Contact",
                    "user_id = ?", new String[]{contact.getUser_id()});
            // A user_status of "-1" stops after the delete, so a contact sent with that status
            // ends up removed from the table.
            if (!contact.getUser_status().equals("-1")) {
                ContentValues cv = new ContentValues();
                cv.put("customer_id", contact.getCustomer_id());
                cv.put("HighImageUrl",
                        contact.getHighImageUrl());
                cv.put("modify_time",
                        contact.getModify_time());
                cv.put("user_cellphone",
                        contact.getUser_cellphone());
                cv.put("user_email", contact.getUser_email());
                cv.put("user_gender", contact.getUser_gender());
                cv.put("user_id", contact.getUser_id());
                cv.put("user_name", contact.getUser_name());
                cv.put("user_name_en",
                        contact.getUser_name_en());
                cv.put("user_status",
                        contact.getUser_status());
                cv.put("user_telephone",
                        contact.getUser_telephone());
                cv.put("voipAccount",
                        contact.getVoipAccount());
                cv.put("roleName", contact.getRoleName());
                cv.put("division", contact.getDivision());
                cv.put("job", contact.getJob());
                cv.put("superiorName",
                        contact.getSuperiorName());
                cv.put("superiorID",
                        contact.getSuperiorID());
                cv.put("firstLetter",
                        contact.getFirstLetter());
                cv.put("unitID",
                        contact.getUnitID());
                cv.put("UserLevel",
                        contact.getUserLevel());
                database.insert("cn_obsaren_energon_model_Contact", null, cv);
            }

        }
        database.setTransactionSuccessful(); // 设置事务标志successful,不然会自动回滚不提交
        database.endTransaction(); // 事务结束，提交

    }

    /**
     * Lowercases the starting ID and returns it first, followed by each subordinate found below
     * it. Each subordinate found is removed from the contacts list that is passed in.
     */
    public static List<String> getSubordinateIds(List<Contact> contacts, String superId) {
        List<String> SubordinateIds = new ArrayList<>();
        collectSubordinateIds(contacts, superId.toLowerCase(), SubordinateIds);
        return SubordinateIds;
    }

    /**
     * 递归收集所有下级
     */
    public static List<String> collectSubordinateIds(List<Contact> contacts, String superId, List<String> SubordinateIds) {
        // Every contact needs a non-null superiorID, and IDs are compared lowercased. The search
        // is depth-first: if A supervises B and C, and B supervises D, the result is a, b, d, c.
        SubordinateIds.add(superId);
        List<Contact> orginizer = new ArrayList<>();
        for (Contact c : contacts) {
            if (c.getSuperiorID().toLowerCase().equals(superId)) {
                orginizer.add(c);
            }
        }
        if (!CollectionUtil.isEmpty(orginizer)) {
            for (Contact c : orginizer) {
                // Removing each matched contact from the shared list stops later searches from
                // seeing it. Each recursive call follows such a removal, so a loop of superior
                // links cannot recurse forever.
                contacts.remove(c);
                collectSubordinateIds(contacts, c.getUser_id().toLowerCase(), SubordinateIds);
            }
        }

        return SubordinateIds;
    }
}
