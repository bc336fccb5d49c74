/*
 * Runs a full offline sync of a HomeData payload inside one SQLite transaction. download()
 * initializes the helpers, records the current user, builds a fixed list of steps and runs them in
 * order, each receiving this object so it can reach context, sql and currentUser. The transaction
 * is marked successful only when every step returns, so a throw rolls back database writes made
 * through sql. A flag turns away a second call made while one is still running.
 */
package com.nortatra.uwanjaniE.operations.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.structures.json.HomeData

class MainOfflineDataDownloader(val context: Context, var data: HomeData, connection: SQLiteDatabase? = null) {

    var currentUser: SabianUser? = null
    lateinit var sql: SQLiteDatabase
    lateinit var offlineManager: OfflineActionManager
    private var downloaders: ArrayList<IMainOfflineDataDownloader> = ArrayList()
    private var alwaysBlockIfDownloading = true
    private var isDownloading = false

    init {
        // Uses the caller's connection when one is given, otherwise the shared app database, so
        // steps can join an outer caller's connection.
        sql = connection ?: NortatraDatabase.getInstance(context).writableDatabase
    }

    @Throws(Exception::class)
    suspend fun download() {
        // A repeat call while a sync is running logs and returns without doing anything, and
        // without throwing.
        if (isDownloading && alwaysBlockIfDownloading) {
            SabianUtilities.WriteLog("Data is still downloading.")
            return
        }
        isDownloading = true

        // Everything from here to endTransaction shares one transaction; the finally block always
        // ends it and clears the flag, even on failure.
        sql.beginTransaction()
        try {

            // Run Init Data
            initData()

            // Run all downloaders
            for (downloader in downloaders) {
                downloader.download(data, this)
            }

            // Set transaction a success
            sql.setTransactionSuccessful()

        } catch (e: Exception) {
            e.printStackTrace()
            // Any step failure, including helper initialization in initData, surfaces as a
            // SabianException whose message carries the original one.
            throw SabianException(
                "Internal Error",
                "Error occurred while downloading data ${e.message}"
            )
        } finally {
            sql.endTransaction()
            isDownloading = false
        }
    }

    private fun initData() {
        NortatraHelper.init(context)
        UwanjaniHelper.init(context)
        currentUser = NortatraHelper.getCurrentUser()
        this.initDownloaders()
    }

    /**
     * The list is rebuilt on every sync, so order is fixed: the user is stored first, then usage
     * data, modules with action -1, and settings last.
     */
    private fun initDownloaders() {
        downloaders = ArrayList()
        downloaders.add(UserMainDownloader())
        downloaders.add(UsageDataMainDownloader())
        downloaders.add(ModulesMainDownloader(-1))
        downloaders.add(SettingsMainDownloader())
    }
}
