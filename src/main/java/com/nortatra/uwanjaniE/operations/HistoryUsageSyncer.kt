/*
 * Rewrites the AuditItems table from the audits in the data's history: it clears the table, then
 * inserts each audit through the database set up in DataUsageSyncer's init. Its sync replaces the
 * parent's, so only audits are written here.
 */
package com.nortatra.uwanjaniE.operations

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.structures.UsageData

class HistoryUsageSyncer(
    context : Context,
    private val data : UsageData,
    sql: SQLiteDatabase? = null
) : DataUsageSyncer(context, data, sql) {

    @Synchronized
    @Throws(SQLException::class)
    override fun sync() {
        syncAudits()
        SabianUtilities.WriteLog("Data Usage Syncer", "Synced history")

    }

    private fun syncAudits(){
        syncSQL.delete("AuditItems", null, null)    //Clear audits table
        if(data.history?.audits != null){
            for(audit in data.history?.audits!!)
                syncSQL.insertOrThrow("AuditItems", null, audit.insertUpdateParams)
        }
    }

}
