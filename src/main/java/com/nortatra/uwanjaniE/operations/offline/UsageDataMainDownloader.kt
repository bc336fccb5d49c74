/*
 * Syncs usage data during an offline download by handing a DataUsageSyncer the downloader's
 * context and database handle, so writes made through that handle fall inside the downloader's
 * open transaction.
 */
package com.nortatra.uwanjaniE.operations.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjaniE.operations.DataUsageSyncer
import com.nortatra.uwanjaniE.structures.UsageData
import com.nortatra.uwanjaniE.structures.json.HomeData

class UsageDataMainDownloader : IMainOfflineDataDownloader {

    /**
     * Replaced on each download() call; holds the syncer from the most recent one.
     */
    private var dataUsageSyncer: DataUsageSyncer? = null

    override fun download(data: HomeData, downloader: MainOfflineDataDownloader) {
        val context: Context = downloader.context
        val sql: SQLiteDatabase = downloader.sql
        // The payload is cast to UsageData; a HomeData of another type throws here, and the caller
        // wraps it and rolls back.
        dataUsageSyncer =
            DataUsageSyncer(
                context,
                data as UsageData,
                sql
        )
        this.dataUsageSyncer?.sync()
    }
}
