/*
 * Stores each model subclass through TableInfo's reflection. save inserts or updates by the row id
 * kept in mId, delete removes that row, and load builds one instance from a query by id. Every
 * call first goes through ActiveAndroid.getTableInfo, which creates the table on first use, so
 * ActiveAndroid must already be initialized.
 */
package com.fentedex.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A row of the table named by the subclass's {@link com.fentedex.activeandroid.annotation.Table}.
 */
public abstract class Model {
    /**
     * null means the object is not yet stored; save sets it from the insert's row id and delete
     * resets it.
     */
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    /**
     * Package-private so that TableInfo.fromCursor can give a loaded row its id.
     */
    final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the row, or updates it once it has an id; returns the id (-1 if the insert failed).
     */
    public final Long save() {
        TableInfo info = ActiveAndroid.getTableInfo(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        try {
            if (mId == null) {
                long id = db.insert("\"" + info.getTableName() + "\"", null, info.toValues(this));
                // SQLiteDatabase.insert returns -1 on failure; mId stays null, so a later save
                // tries the insert again.
                if (id == -1) {
                    return id;
                }
                mId = id;
            } else {
                db.update("\"" + info.getTableName() + "\"", info.toValues(this),
                        "\"" + info.getIdName() + "\"=?", new String[]{mId.toString()});
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return mId;
    }

    public final void delete() {
        TableInfo info = ActiveAndroid.getTableInfo(getClass());
        ActiveAndroid.getDatabase().delete("\"" + info.getTableName() + "\"",
                "\"" + info.getIdName() + "\"=?", new String[]{String.valueOf(mId)});
        // Saving the same object again inserts it as a new row with a new id.
        mId = null;
    }

    /**
     * The row with the given id, or null.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo info = ActiveAndroid.getTableInfo(type);
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM \"" + info.getTableName()
                + "\" WHERE \"" + info.getIdName() + "\"=?", new String[]{String.valueOf(id)});
        try {
            // Only the first row is used; the id column is the primary key, so at most one row
            // matches.
            return cursor.moveToFirst() ? info.<T>fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
