/*
 * Reads saved sales data back into a SalesHomeData by running ISalesOfflineDataLoader steps in a
 * fixed order against one database. Unlike the download side, get opens no transaction and keeps
 * no busy flag. It rebuilds the step list on every call and wraps any failure in SabianException.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData

class SalesOfflineDataLoader(
    val context: Context, connection: SQLiteDatabase? = null,
    val data: SalesHomeData = SalesHomeData()) {

    lateinit var sql: SQLiteDatabase
    private var loaders = arrayListOf<ISalesOfflineDataLoader>()

    init {
        connection?.run {
            sql = this
        }?: run{
            sql = NortatraDatabase.getInstance(context).writableDatabase
        }
    }

    @Synchronized
    fun get(){
        try{
            initLoaders()
            for (loader in loaders){
                loader.write(data, context, sql)
            }
        }catch (e: Exception){
            e.printStackTrace()
            throw SabianException("Internal Error","Error occurred while loading data ${e.message}")
        }
    }

    private fun initLoaders(){
        loaders = arrayListOf()
        // The order differs from the download side: customers are read here before sales records.
        loaders.run {
            add(UserDownloader())
            add(WareHouseDownloader())
            add(CustomerDownloader())
            add(SalesRecordsDownloader())
            add(SettingsDownloader())
        }
    }
}
