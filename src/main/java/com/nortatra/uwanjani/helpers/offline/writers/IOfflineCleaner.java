/*
 * Strategy for deleting offline records given the synced data and the sync database;
 * GeneralOfflineCleaner implements it.
 */
package com.nortatra.uwanjani.helpers.offline.writers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nortatra.uwanjani.services.SyncedData;

public interface IOfflineCleaner  {

    void clean(
            Context context,
            SyncedData data,
            SQLiteDatabase syncSQL);
}
