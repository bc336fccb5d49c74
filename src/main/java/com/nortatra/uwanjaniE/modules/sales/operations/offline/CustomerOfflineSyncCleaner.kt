/*
 * Removes offline-only outlets after a sync by deleting every Outlets row whose IsOnline column
 * equals "0". The context and synced data passed in are not used.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.nortatra.uwanjani.helpers.offline.writers.AbstractOfflineCleaner
import com.nortatra.uwanjani.services.SyncedData

class CustomerOfflineSyncCleaner : AbstractOfflineCleaner() {
    override fun getID(): String {
        return "CustomerOfflineSyncCleaner"
    }

    override fun clean(context: Context, data: SyncedData, syncSQL: SQLiteDatabase) {
        syncSQL.delete("Outlets", "IsOnline = ?", arrayOf("0"))
    }
}
