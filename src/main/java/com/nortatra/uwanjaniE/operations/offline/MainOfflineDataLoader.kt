/*
 * Rebuilds a HomeData from local storage by running loaders in a fixed order: user, settings, then
 * modules, each writing into the shared data object passed in or defaulted to a new one. Unlike
 * the downloader, no transaction is opened and no re-entry guard is kept. Any exception is printed
 * and rethrown as a SabianException carrying its message.
 */
package com.nortatra.uwanjaniE.operations.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.structures.json.HomeData

class MainOfflineDataLoader(
    val context: Context,
    connection: SQLiteDatabase? = null,
    val data: HomeData = HomeData()
) {

    lateinit var sql: SQLiteDatabase
    private var loaders: ArrayList<IMainOfflineDataLoader> = ArrayList()

    init {
        sql = connection ?: NortatraDatabase.getInstance(context).writableDatabase
    }

    @Throws(Exception::class)
    suspend fun get() {
        try {

            // Run Init Data
            initLoaders()

            // Run all Loaders
            for (loader in loaders) {
                loader.write(data, context, sql)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            throw SabianException(
                "Internal Error",
                "Error occurred while loading data ${e.message}"
            )
        }
    }

    /**
     * Fresh loader instances are built on every get() call, so no loader keeps state between
     * calls.
     */
    private fun initLoaders() {
        loaders = ArrayList()
        loaders.add(UserMainDownloader())
        loaders.add(SettingsMainDownloader())
        loaders.add(ModulesMainDownloader(10))
    }
}
