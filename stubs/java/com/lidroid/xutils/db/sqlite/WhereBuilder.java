// Stands in for xUtils' WhereBuilder (com.lidroid.xutils, not served): a WHERE clause whose values are bound.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WhereBuilder {
    private StringBuilder where = new StringBuilder();
    private List<Object> args = new ArrayList<>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(columnName);
        String upperOp = op.trim().toUpperCase();
        if (value == null && "=".equals(upperOp)) {
            where.append(" IS NULL");
        } else if (value == null && ("!=".equals(upperOp) || "<>".equals(upperOp))) {
            where.append(" IS NOT NULL");
        } else if ("IN".equals(upperOp) || "NOT IN".equals(upperOp)) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            }
            where.append(" ").append(upperOp).append(" (");
            for (int i = 0; i < items.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
            }
            where.append(")");
            args.addAll(items);
        } else {
            where.append(" ").append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    /** The clause with a '?' for each value, empty when nothing was added. */
    @Override
    public String toString() {
        return where.toString();
    }

    public List<Object> getBindArgs() {
        return args;
    }
}
