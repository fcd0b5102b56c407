/*
 * Builds and runs a SELECT * over one model class's table, with an optional WHERE clause. Each
 * matching row comes back as a model through TableInfo.fromCursor. Instances come from
 * Select.from.
 */
package com.fentedex.activeandroid.query;

import android.database.Cursor;

import com.fentedex.activeandroid.ActiveAndroid;
import com.fentedex.activeandroid.Model;
import com.fentedex.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private String where;
    private String[] args;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    /**
     * A WHERE clause with '?' placeholders, bound to the given values in order.
     */
    public From where(String clause, Object... args) {
        this.where = clause;
        // Each argument is bound as text: String.valueOf turns 5 into "5" and null into "null".
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public <T extends Model> List<T> execute() {
        TableInfo info = ActiveAndroid.getTableInfo(type);
        String sql = "SELECT * FROM \"" + info.getTableName() + "\"" + (where == null ? "" : " WHERE " + where);
        // args is still null when where was never called, so no arguments are bound.
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
        List<T> rows = new ArrayList<>();
        try {
            // The cursor is always closed in the finally block, even when fromCursor throws; an
            // empty result gives an empty list.
            while (cursor.moveToNext()) {
                rows.add(info.<T>fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
