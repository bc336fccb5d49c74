/*
 * Deletes every sales and sales-order row flagged IsOnline = 0, together with their line items,
 * from the sync database using plain SQL statements.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.offline.writers.AbstractOfflineCleaner
import com.nortatra.uwanjani.services.SyncedData

class SalesOfflineSyncCleaner : AbstractOfflineCleaner() {
    override fun getID(): String {
        return "SalesOfflineSyncCleaner"
    }

    override fun clean(context: Context, data: SyncedData, syncSQL: SQLiteDatabase) {
        // Child rows go first, while their offline parents still exist to select from.
        syncSQL.execSQL("DELETE FROM SalesOrderItems WHERE OrderID IN (SELECT OrderID FROM SalesOrders WHERE IsOnline = 0)")
        // Direct sales follow the same pattern: only items whose parent sale is flagged offline
        // are removed.
        syncSQL.execSQL("DELETE FROM SalesItems WHERE SalesID IN (SELECT SalesID FROM Sales WHERE IsOnline = 0)")
        syncSQL.delete("Sales", "IsOnline = 0", null)
        syncSQL.delete("SalesOrders", "IsOnline = 0", null)

        // The log line is written whether or not any rows matched.
        SabianUtilities.WriteLog("Cleared offline sales and orders")
    }
}
