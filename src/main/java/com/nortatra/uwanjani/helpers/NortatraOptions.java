/*
 * A key-value settings store backed by the Options table, with an in-memory HashMap in front of
 * it. init(Context) must run before the other methods, because they use the database holder it
 * sets. Reads fill the cache from the table, and writes update the cache only after the table
 * changes. Existence checks look in the cache first, then count matching rows.
 */
package com.nortatra.uwanjani.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.nortatra.uwanjani.database.NortatraDatabase;

import java.util.HashMap;

public class NortatraOptions {
    private static HashMap<String, String> cachedOptions = new HashMap<String, String>();
    private static NortatraDatabase sdb;

    public static void init(Context c) {
        // The holder is created once, from the application context, and is kept for the life of
        // the process.
        if (NortatraOptions.sdb == null) {
            NortatraOptions.sdb = NortatraDatabase.getInstance(c.getApplicationContext());
        }
        NortatraOptions.init();
    }

    private static void init() {
        if (NortatraOptions.cachedOptions == null) {
            NortatraOptions.cachedOptions = new HashMap<String, String>();
        }
    }

    /**
     * Returns false when the key is absent; addOption(key, value, true) inserts or replaces
     * instead.
     */
    public static boolean updateOption(String key, String value) {

        if (!optKeyExists(key)) {
            return false;
        }

        final int affectedRows = sdb.getWritableDatabase().update("Options", getInsertUpdateValues(key, value),
                "option_key=?", new String[]{key});
        final boolean success = affectedRows > 0 ? true : false;
        if (success) cachedOptions.put(key, value);
        return success;
    }

    public static boolean deleteOption(String key) {
        // An absent key counts as already deleted, so this returns true; the cache entry is
        // dropped even when no row was removed.
        if (!optKeyExists(key)) {
            return true;
        }

        final int affectedRows = sdb.getWritableDatabase().delete("Options", "option_key=?", new String[]{key});
        final boolean success = affectedRows > 0 ? true : false;
        cachedOptions.remove(key);
        return success;
    }

    public static boolean addOption(String key, String value) {
        if (optKeyExists(key)) {
            return false;
        }

        final long insertId = sdb.getWritableDatabase().insert("Options", null, getInsertUpdateValues(key, value));
        final boolean success = insertId != -1;
        if (success) cachedOptions.put(key, value);
        return success;
    }

    /**
     * For example, addOption("k", "v", true) on an existing "k" becomes updateOption, while the
     * same call with false returns false and keeps the old value.
     */
    public static boolean addOption(String key, String value, boolean overwrite) {
        if (optKeyExists(key)) {
            if (!overwrite) {
                return false;
            }
            return updateOption(key, value);
        }
        return addOption(key, value);
    }

    public static String getOption(String key, boolean reset) {
        if (reset) cachedOptions.remove(key);
        return getOption(key);
    }

    /**
     * Only non-null cached values count as hits, so a key whose value is null is looked up in the
     * table on every call.
     */
    public static String getOption(String key) {

        // check memory
        if (cachedOptions.get(key) != null) {
            return cachedOptions.get(key);
        }

        // check database
        SQLiteDatabase sdb = NortatraOptions.sdb.getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(sdb, "Options", "option_key=?", new String[]{key});

        if (numRows <= 0) {
            return null;
        }

        Cursor c = sdb.rawQuery("select * from " + "Options" + " where option_key=?", new String[]{key});

        // The count above guarantees at least one row, so moveToFirst lands on a match; with
        // duplicate keys, the first row returned wins.
        c.moveToFirst();
        String result = c.getString(c.getColumnIndex("option_value"));
        c.close();

        cachedOptions.put(key, result);

        return result;
    }

    public static String getOption(String key, String defaultValue) {
        String option = getOption(key);

        if (option == null) return defaultValue;

        return option;
    }

    private static boolean optKeyExists(String key) {
        if (cachedOptions.get(key) != null) {
            return true;
        }

        SQLiteDatabase sdb = NortatraOptions.sdb.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(sdb, "Options", "option_key=?", new String[]{key});

        return count <= 0 ? false : true;
    }

    private static ContentValues getInsertUpdateValues(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("option_key", key);
        values.put("option_value", value);
        return values;
    }

    /**
     * Returns the live cache map itself, so changes made through it alter what getOption returns
     * without touching the table.
     */
    public static HashMap<String, String> getOptions() {
        return cachedOptions;
    }
}
