/*
 * Holds one process-wide SQLiteOpenHelper over activeandroid.db and caches a TableInfo per model
 * class. initialize must run before getDatabase or getTableInfo. dispose closes the helper and
 * empties the cache, so each table is checked again after the next initialize.
 */
package com.fentedex.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the model database. Each model's table is created the first time the model is used.
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    /**
     * A class has an entry only after its CREATE TABLE IF NOT EXISTS ran, so that SQL runs once
     * per initialize and dispose cycle.
     */
    private static final Map<Class<?>, TableInfo> tables = new HashMap<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        // A second call keeps the first helper, even when it is given another Context.
        if (helper != null) {
            return;
        }
        // Version 1 with empty onCreate and onUpgrade: tables come only from getTableInfo.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "activeandroid.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        tables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return helper.getWritableDatabase();
    }

    /**
     * The table of a model class, created in the database if it is not there yet.
     */
    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = tables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            // The table is created before caching, so if execSQL throws nothing is cached and the
            // next call tries again.
            getDatabase().execSQL(info.createSql());
            tables.put(type, info);
        }
        return info;
    }
}
