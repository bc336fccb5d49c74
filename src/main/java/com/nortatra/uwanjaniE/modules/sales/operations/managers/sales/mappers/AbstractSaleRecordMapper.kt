/*
 * Base for mappers that fill data into sale records, holding the context and database subclasses
 * query.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.mappers

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord

abstract class AbstractSaleRecordMapper<T : SaleRecord>(
    protected val context: Context,
    protected val sql: SQLiteDatabase
) : IMapper<T> {

    companion object {
        const val DEFAULT_CAN_MAP = true
    }
}
