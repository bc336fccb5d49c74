/*
 * Runs a full offline download of SalesHomeData inside one database transaction. download
 * refreshes the helpers and the current user, rebuilds the ordered list of ISalesOfflineDownloader
 * steps, and then hands each step the data and this instance. Steps read context, sql and shared
 * fields such as stock from here. Any exception rolls back the whole transaction and is rethrown
 * as SabianException. The finally block ends the transaction and clears the busy flag on both
 * success and failure.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.SalesPerson

/**
 * Without a connection, the shared writable database from NortatraDatabase is used.
 */
class SalesOfflineDataDownloader(val context: Context, var data: SalesHomeData, connection: SQLiteDatabase? = null) {

    var currentUser: SalesPerson? = null
    lateinit var sql: SQLiteDatabase
    private var alwaysBlockIfDownloading = true
    private var isDownloading = false
    private var downloaders = arrayListOf<ISalesOfflineDownloader>()
    var stock = arrayListOf<ProductStock>()
    init {

        connection?.run {
            sql = this
        }?: run{
            sql = NortatraDatabase.getInstance(context).writableDatabase
        }

    }

    @Synchronized
    fun download(){
        // download is synchronized, so a call from another thread waits until the running one
        // ends. This check therefore only turns away a call made from the same thread while a
        // download is still running. alwaysBlockIfDownloading never changes in this class.
        if(isDownloading && alwaysBlockIfDownloading){
            SabianUtilities.WriteLog("Data is still downloading.")
            return
        }
        isDownloading = true
        sql.beginTransaction()
        try{
            initData()
            for (downloader in downloaders){
                downloader.download(data, this)
            }
            // Without this mark, endTransaction in the finally block rolls back everything the
            // steps wrote.
            sql.setTransactionSuccessful()
        }catch (e: Exception){
            e.printStackTrace()
            throw SabianException("Internal Error","Error occurred while downloading data ${e.message}")
        }finally {
            sql.endTransaction()
            isDownloading = false
        }
    }

    private fun initData(){
        // stock is emptied at the start of every run, before any step executes.
        stock.clear()
        NortatraHelper.init(context)
        SalesHelper.init(context)
        UwanjaniHelper.init(context)
        this.currentUser = SalesPerson.fromUser(NortatraHelper.getCurrentUser())
        initDownloaders()
    }

    private fun initDownloaders(){
        // A fresh list with new instances on each run, so state cached inside a step, such as a
        // manager or sync handler, never carries over between downloads.
        downloaders = arrayListOf()
        downloaders.run {
            add(UserDownloader())
            add(WareHouseDownloader())
            add(SalesRecordsDownloader())
            add(CustomerDownloader())
            add(CategoryTypeDownloader())
            add(DistributorDownloader())
            add(UsageDataDownloader())
            add(QuestionsDownloader())
            add(StockDownloader())
            add(SettingsDownloader())
            // The two module steps differ only in the status used as the payload action: first -1,
            // then 1.
            add(ModulesSalesOfflineDataDownloader(-1))
            add(ModulesSalesOfflineDataDownloader(1))
        }
    }
}
