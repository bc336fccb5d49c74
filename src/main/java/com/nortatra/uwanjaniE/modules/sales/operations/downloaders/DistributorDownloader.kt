/*
 * Moves distributor records between SalesHomeData and local storage through one
 * DistributorManager: download stores the data's distributors, and write reads every stored one
 * back into the data. The manager is built on first use from whichever context and database that
 * call supplies, and is then reused.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.operations.managers.DistributorManager
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData

class DistributorDownloader(private var manager: DistributorManager? = null): ISalesOfflineDownloader, ISalesOfflineDataLoader {

    override fun download(data: SalesHomeData, downloader: SalesOfflineDataDownloader) {
        this.manager?: run{
            this.manager = DistributorManager(downloader.context, downloader.sql)
        }
        // A null distributors array is stored as an empty list.
        this.manager!!.storeAll(data.distributors?.toList() ?: listOf(), true, true)
    }

    override fun write(data: SalesHomeData, context: Context, sql: SQLiteDatabase) {
        this.manager?: run{
            this.manager = DistributorManager(context, sql)
        }
        data.distributors = this.manager!!.getAll(true, true).toTypedArray()
    }
}
