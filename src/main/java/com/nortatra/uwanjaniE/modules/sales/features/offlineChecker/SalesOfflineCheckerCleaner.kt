/*
 * An offline cleaner that, when run with the sync database, calls delete on an offline action
 * manager.
 */
package com.nortatra.uwanjaniE.modules.sales.features.offlineChecker

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.helpers.offline.writers.AbstractOfflineCleaner
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.services.SyncedData

class SalesOfflineCheckerCleaner(private var manager: OfflineActionManager?=null) : AbstractOfflineCleaner() {

    override fun getID(): String{
        return javaClass.canonicalName ?: "SalesOfflineCheckerCleaner"
    }

    override fun clean(context: Context, data: SyncedData, syncSQL: SQLiteDatabase) {
        // Uses the manager given to the constructor when there is one; otherwise builds a new one
        // on this call's context and sync database.
        val manageLocal: OfflineActionManager = manager
                ?: OfflineActionManager(context, syncSQL)

        manageLocal.delete()
    }
}
