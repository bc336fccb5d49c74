/*
 * Contract for the reading direction: an implementation fills SalesHomeData from the given context
 * and database, and may fail with SabianException.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData

interface ISalesOfflineDataLoader {
    @Throws(SabianException::class)
    fun write(data: SalesHomeData, context: Context, sql: SQLiteDatabase)
}
