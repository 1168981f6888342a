/*
 * greenDAO mapping between the Employee entity and the EMPLOYEE table: seventeen text columns in a
 * fixed order, keyed by the string UserID. Binding and reading go by position, so the order in
 * Properties, the CREATE TABLE statement, values and readEntity must all match, and adding a
 * column means changing all four in step. Writes go through bindValues and reads through
 * readEntity, while the key methods let the session find entities by UserID.
 */
package cn.obsaren.energon.dao.generate;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.obsaren.energon.reslib.dao.Employee;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EMPLOYEE", keyed by the employee's UserID.
 */
public class EmployeeDao extends AbstractDao<Employee, String> {

    public static final String TABLENAME = "EMPLOYEE";

    /**
     * Properties of entity Employee.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the ordinal, field name, primary-key flag and column name. The ordinal
         * is the column's position in statements and cursors.
         */
        public final static Property UserID = new Property(0, String.class, "UserID", true, "USER_ID");
        public final static Property UserName = new Property(1, String.class, "UserName", false, "USER_NAME");
        public final static Property UserNameEn = new Property(2, String.class, "UserNameEn", false, "USER_NAME_EN");
        public final static Property UserEmail = new Property(3, String.class, "UserEmail", false, "USER_EMAIL");
        public final static Property UserGender = new Property(4, String.class, "UserGender", false, "USER_GENDER");
        public final static Property UserTelephone = new Property(5, String.class, "UserTelephone", false, "USER_TELEPHONE");
        public final static Property UserCellphone = new Property(6, String.class, "UserCellphone", false, "USER_CELLPHONE");
        public final static Property HeadImgUrl = new Property(7, String.class, "HeadImgUrl", false, "HEAD_IMG_URL");
        public final static Property RoleName = new Property(8, String.class, "RoleName", false, "ROLE_NAME");
        public final static Property UnitID = new Property(9, String.class, "UnitID", false, "UNIT_ID");
        public final static Property Dept = new Property(10, String.class, "Dept", false, "DEPT");
        public final static Property JobFunc = new Property(11, String.class, "JobFunc", false, "JOB_FUNC");
        public final static Property UserLevel = new Property(12, String.class, "UserLevel", false, "USER_LEVEL");
        public final static Property SuperiorName = new Property(13, String.class, "SuperiorName", false, "SUPERIOR_NAME");
        public final static Property SuperiorID = new Property(14, String.class, "SuperiorID", false, "SUPERIOR_ID");
        public final static Property HXUserName = new Property(15, String.class, "HXUserName", false, "HXUSER_NAME");
        public final static Property CustomerID = new Property(16, String.class, "CustomerID", false, "CUSTOMER_ID");
    }

    public EmployeeDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used when the DAO belongs to a DaoSession; the one-argument constructor serves standalone
     * use.
     */
    public EmployeeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, this can run on every start without failing on a table that
        // already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"EMPLOYEE\" (" +
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: UserID
                "\"USER_NAME\" TEXT," + // 1: UserName
                "\"USER_NAME_EN\" TEXT," + // 2: UserNameEn
                "\"USER_EMAIL\" TEXT," + // 3: UserEmail
                "\"USER_GENDER\" TEXT," + // 4: UserGender
                "\"USER_TELEPHONE\" TEXT," + // 5: UserTelephone
                "\"USER_CELLPHONE\" TEXT," + // 6: UserCellphone
                "\"HEAD_IMG_URL\" TEXT," + // 7: HeadImgUrl
                "\"ROLE_NAME\" TEXT," + // 8: RoleName
                "\"UNIT_ID\" TEXT," + // 9: UnitID
                "\"DEPT\" TEXT," + // 10: Dept
                "\"JOB_FUNC\" TEXT," + // 11: JobFunc
                "\"USER_LEVEL\" TEXT," + // 12: UserLevel
                "\"SUPERIOR_NAME\" TEXT," + // 13: SuperiorName
                "\"SUPERIOR_ID\" TEXT," + // 14: SuperiorID
                "\"HXUSER_NAME\" TEXT," + // 15: HXUserName
                "\"CUSTOMER_ID\" TEXT);"); // 16: CustomerID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, execSQL fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EMPLOYEE\"";
        db.execSQL(sql);
    }

    /**
     * Inserts or replaces every employee in one transaction; an employee already stored under the
     * same UserID is overwritten.
     */
    public void saveAll(List<Employee> employees) {
        // Runs as one transaction, so on failure none of the list is stored; an empty list writes
        // nothing.
        insertOrReplaceInTx(employees);
    }

    /**
     * Returns the column values in column order, with the key at index 0. Bind positions are this
     * index plus one, because SQLite parameters start at 1.
     */
    private static String[] values(Employee entity) {
        return new String[]{entity.UserID, entity.UserName, entity.UserNameEn, entity.UserEmail,
                entity.UserGender, entity.UserTelephone, entity.UserCellphone, entity.HeadImgUrl,
                entity.RoleName, entity.UnitID, entity.Dept, entity.JobFunc, entity.UserLevel,
                entity.SuperiorName, entity.SuperiorID, entity.HXUserName, entity.CustomerID};
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Employee entity) {
        // clearBindings is needed because the compiled statement is reused: a null field is
        // skipped rather than bound, and without the clear it would keep the previous entity's
        // value instead of NULL.
        stmt.clearBindings();
        String[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Employee entity) {
        // This does the same for the platform SQLiteStatement, and both overloads must bind
        // identically.
        stmt.clearBindings();
        String[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is nonzero when the
        // columns follow another entity's in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Employee readEntity(Cursor cursor, int offset) {
        Employee entity = new Employee();
        // Fills a new Employee through the three-argument readEntity, so both share one column
        // mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Employee entity, int offset) {
        // Each index matches the ordinal in Properties. NULL columns stay null rather than
        // becoming empty strings.
        entity.UserID = string(cursor, offset + 0);
        entity.UserName = string(cursor, offset + 1);
        entity.UserNameEn = string(cursor, offset + 2);
        entity.UserEmail = string(cursor, offset + 3);
        entity.UserGender = string(cursor, offset + 4);
        entity.UserTelephone = string(cursor, offset + 5);
        entity.UserCellphone = string(cursor, offset + 6);
        entity.HeadImgUrl = string(cursor, offset + 7);
        entity.RoleName = string(cursor, offset + 8);
        entity.UnitID = string(cursor, offset + 9);
        entity.Dept = string(cursor, offset + 10);
        entity.JobFunc = string(cursor, offset + 11);
        entity.UserLevel = string(cursor, offset + 12);
        entity.SuperiorName = string(cursor, offset + 13);
        entity.SuperiorID = string(cursor, offset + 14);
        entity.HXUserName = string(cursor, offset + 15);
        entity.CustomerID = string(cursor, offset + 16);
    }

    private static String string(Cursor cursor, int index) {
        // isNull is checked first because what getString does on a NULL column depends on the
        // cursor implementation.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final String updateKeyAfterInsert(Employee entity, long rowId) {
        // The key is the UserID text already on the entity, so the SQLite row id is not used as
        // the key.
        return entity.UserID;
    }

    @Override
    public String getKey(Employee entity) {
        // Returns null both for a null entity and for an entity with no UserID.
        return entity != null ? entity.UserID : null;
    }

    @Override
    public boolean hasKey(Employee entity) {
        return entity.UserID != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets existing rows be updated from the entity and reloaded into it.
        return true;
    }
}
