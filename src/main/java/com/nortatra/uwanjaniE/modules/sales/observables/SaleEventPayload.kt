/*
 * Data carried by sale events: a context, an optional sale record and an optional database handle
 * that defaults to null.
 */
package com.nortatra.uwanjaniE.modules.sales.observables

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord

class SaleEventPayload(val context: Context, val record: SaleRecord?, val sql: SQLiteDatabase? = null)
