// Stands in for xUtils' SqlInfo (com.lidroid.xutils, not served): an SQL string and its bound arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqlInfo {
    private String sql;
    private List<Object> bindArgs = new ArrayList<>();

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        for (Object arg : bindArgs) {
            addBindArg(arg);
        }
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs.toArray();
    }

    /** Booleans go in as 1/0 and dates as their milliseconds, as the columns store them. */
    public void addBindArg(Object arg) {
        if (arg instanceof Boolean) {
            arg = (Boolean) arg ? 1 : 0;
        } else if (arg instanceof Date) {
            arg = ((Date) arg).getTime();
        }
        bindArgs.add(arg);
    }
}
