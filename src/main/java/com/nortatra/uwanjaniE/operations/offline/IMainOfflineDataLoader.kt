/*
 * Contract for one step that fills a HomeData object back in from locally stored data.
 */
package com.nortatra.uwanjaniE.operations.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjaniE.structures.json.HomeData

interface IMainOfflineDataLoader {
    @Throws(Exception::class)
    fun write(data: HomeData, context: Context, sql: SQLiteDatabase)
}
