// Stands in for xUtils' TableUtils (com.lidroid.xutils, not served).
package com.lidroid.xutils.db.table;

public class TableUtils {

    /** The class's full name with '_' for '.', e.g. cn_obsaren_energon_model_Contact. */
    public static String getTableName(Class<?> entityType) {
        // A Table annotation's name is never read here, unlike xUtils.
        return entityType.getName().replace('.', '_');
    }
}
