// Stands in for xUtils' DbUtils (com.lidroid.xutils, not served): a small ORM over the app's SQLite
// database. A table per entity class (TableUtils.getTableName), a column per non-static, non-transient
// field of a simple type, the @Id field (or one named id/_id) as primary key. Every value is bound.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private static final HashMap<String, DbUtils> daoMap = new HashMap<>();
    private static final HashMap<Class<?>, Table> tableMap = new HashMap<>();
    private static final Set<Class<?>> SIMPLE_TYPES = new HashSet<>(Arrays.<Class<?>>asList(
            String.class, int.class, Integer.class, long.class, Long.class, short.class, Short.class,
            boolean.class, Boolean.class, double.class, Double.class, float.class, Float.class, Date.class));

    private SQLiteDatabase database;

    private DbUtils(DaoConfig daoConfig) {
        database = daoConfig.context.openOrCreateDatabase(daoConfig.dbName, Context.MODE_PRIVATE, null);
    }

    /** One instance per database name; a database at another version is handed to the upgrade listener. */
    public static synchronized DbUtils create(DaoConfig daoConfig) {
        DbUtils dao = daoMap.get(daoConfig.dbName);
        if (dao == null) {
            dao = new DbUtils(daoConfig);
            daoMap.put(daoConfig.dbName, dao);
        }
        int oldVersion = dao.database.getVersion();
        int newVersion = daoConfig.dbVersion;
        if (oldVersion != newVersion) {
            // Unlike xUtils, where create drops every table when the version changes and no
            // upgrade listener is set, this stub keeps the old tables and only stores the new
            // version. In both, an old version of 0 (a new database) skips the listener.
            if (oldVersion != 0 && daoConfig.dbUpgradeListener != null) {
                daoConfig.dbUpgradeListener.onUpgrade(dao, oldVersion, newVersion);
            }
            dao.database.setVersion(newVersion);
        }
        return dao;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            Field field = table.columns.get(i);
            sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ").append(columnType(field.getType()));
            if (field == table.id) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        execNonQuery(sql.append(")").toString());
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = execQuery(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                TableUtils.getTableName(entityType)));
        try {
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS " + TableUtils.getTableName(entityType));
    }

    public void execNonQuery(String sql) throws DbException {
        execNonQuery(new SqlInfo(sql));
    }

    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        final Object[] args = sqlInfo.getBindArgs();
        try {
            return database.rawQueryWithFactory((db, masterQuery, editTable, query) -> {
                bind(query, args);
                return new SQLiteCursor(masterQuery, editTable, query);
            }, sqlInfo.getSql(), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void save(Object entity) throws DbException {
        Table table = table(entity.getClass());
        createTableIfNotExist(entity.getClass());
        write("INSERT", table, entity);
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        for (Object entity : entities) {
            save(entity);
        }
    }

    /** A row without its auto-increment id is inserted and gets the new id; any other row replaces its key's row. */
    public void saveOrUpdate(Object entity) throws DbException {
        Table table = table(entity.getClass());
        createTableIfNotExist(entity.getClass());
        if (table.autoIncrement && idValue(table, entity) == null) {
            long rowId = write("INSERT", table, entity);
            try {
                table.id.set(entity, table.id.getType() == int.class || table.id.getType() == Integer.class
                        ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        } else {
            write("REPLACE", table, entity);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        for (Object entity : entities) {
            saveOrUpdate(entity);
        }
    }

    public void update(Object entity) throws DbException {
        Table table = table(entity.getClass());
        createTableIfNotExist(entity.getClass());
        StringBuilder sql = new StringBuilder("UPDATE ").append(table.name).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (Field field : table.columns) {
            if (field != table.id) {
                sql.append(args.isEmpty() ? "" : ", ").append('"').append(field.getName()).append("\" = ?");
                args.add(fieldValue(field, entity));
            }
        }
        sql.append(" WHERE \"").append(table.id.getName()).append("\" = ?");
        args.add(idValue(table, entity));
        execNonQuery(new SqlInfo(sql.toString(), args.toArray()));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        // When the table is missing, xUtils returns without touching the database; this stub
        // creates the empty table first, so the delete then removes nothing.
        createTableIfNotExist(entityType);
        String where = whereBuilder.toString();
        execNonQuery(new SqlInfo("DELETE FROM " + TableUtils.getTableName(entityType)
                + (where.length() > 0 ? " WHERE " + where : ""), whereBuilder.getBindArgs().toArray()));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Table table = table(entityType);
        createTableIfNotExist(entityType);
        execNonQuery(new SqlInfo("DELETE FROM " + table.name + " WHERE \"" + table.id.getName() + "\" = ?", idValue));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        createTableIfNotExist(entityType);
        execNonQuery("DELETE FROM " + TableUtils.getTableName(entityType));
    }

    /** Deletes each entity's row by its id. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        for (Object entity : entities) {
            deleteById(entity.getClass(), idValue(table(entity.getClass()), entity));
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        return findFirst(entityType, WhereBuilder.b(table(entityType).id.getName(), "=", idValue));
    }

    public <T> T findFirst(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findFirst(Selector.from(entityType).where(whereBuilder));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> entityType = selector.getEntityType();
        Table table = table(entityType);
        // When the table is missing, xUtils makes findAll, and so findFirst and findById, return
        // null. This stub creates the table and returns an empty list instead, so findFirst still
        // gives null but findAll never does.
        createTableIfNotExist(entityType);
        List<T> list = new ArrayList<>();
        Cursor cursor = execQuery(selector.toSqlInfo());
        try {
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : table.columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, readColumn(cursor, index, field.getType()));
                    }
                }
                list.add((T) entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** INSERT or REPLACE of every column, leaving out an unset auto-increment id; returns the row id. */
    private long write(String verb, Table table, Object entity) throws DbException {
        boolean withId = !table.autoIncrement || idValue(table, entity) != null;
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Field field : table.columns) {
            if (field != table.id || withId) {
                names.append(args.isEmpty() ? "" : ", ").append('"').append(field.getName()).append('"');
                marks.append(args.isEmpty() ? "?" : ", ?");
                args.add(fieldValue(field, entity));
            }
        }
        SqlInfo sqlInfo = new SqlInfo(verb + " INTO " + table.name + " (" + names + ") VALUES (" + marks + ")",
                args.toArray());
        try (SQLiteStatement statement = database.compileStatement(sqlInfo.getSql())) {
            bind(statement, sqlInfo.getBindArgs());
            return statement.executeInsert();
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Double || arg instanceof Float) {
                program.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }

    private static Object fieldValue(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** The id's value, or null for an auto-increment id still at 0. */
    private static Object idValue(Table table, Object entity) throws DbException {
        Object value = fieldValue(table.id, entity);
        if (table.autoIncrement && value != null && ((Number) value).longValue() == 0) {
            return null;
        }
        return value;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static Object readColumn(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) == 1;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return new Date(cursor.getLong(index));
    }

    private static synchronized Table table(Class<?> entityType) throws DbException {
        Table table = tableMap.get(entityType);
        if (table != null) {
            return table;
        }
        table = new Table();
        table.name = TableUtils.getTableName(entityType);
        Set<String> names = new HashSet<>();
        Field namedId = null;
        // Subclass fields first; SQLite column names ignore case, so the first of a name wins.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || !SIMPLE_TYPES.contains(field.getType()) || !names.add(field.getName().toLowerCase())) {
                    continue;
                }
                field.setAccessible(true);
                table.columns.add(field);
                if (field.isAnnotationPresent(Id.class)) {
                    table.id = field;
                } else if (namedId == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                    namedId = field;
                }
            }
        }
        if (table.id == null) {
            table.id = namedId;
        }
        if (table.id == null) {
            throw new DbException("the class[" + entityType.getName() + "]'s id field not defined");
        }
        Class<?> idType = table.id.getType();
        table.autoIncrement = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
        tableMap.put(entityType, table);
        return table;
    }

    private static class Table {
        String name;
        List<Field> columns = new ArrayList<>();
        Field id;
        boolean autoIncrement;
    }

    public static class DaoConfig {
        private Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
