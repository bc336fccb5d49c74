/*
 * Loads sale records and merges them with sales orders that count as completed, so callers get one
 * list covering both. Direct sales come from the base getAll on the Sales tables. Qualifying
 * orders come from a SalesOrderRecordsManager sharing the same database, with the same route,
 * warehouse, user and outlet filters. Each order's item array is then also exposed through the
 * sale item field before both lists are joined.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers.sales

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecordItem

class SalesRecordsManager(context: Context, sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase) :
    AbstractSalesRecordsManager<SaleRecord, SaleRecordItem>(context, sql, SaleRecord::class.java, SaleRecordItem::class.java) {
    override fun getChildrenItems(record: SaleRecord): Array<SaleRecordItem> {
        return record.sales ?: arrayOf()
    }


    override fun assignChildrenItems(
        record: SaleRecord,
        items: List<SaleRecordItem>
    ) {
        record.sales = items.toTypedArray()
    }

    //Returns sales together with the sales orders that count as done
    fun getAllSales(
        routeID: List<Long>? = null,
        warehouseID: List<Long>? = null,
        userIDs: List<Long>? = null,
        outletIDs: List<Long>? = null,
        includeItems: Boolean = true,
        refresh: Boolean = true,
        filterOffline: Boolean = false,
        moreFilters: Array<Pair<String, Array<String>>> = arrayOf(),
        orderManager: SalesOrderRecordsManager? = null
    ): List<SaleRecord> = getAllSales(
        routeID = routeID?.toTypedArray(),
        warehouseID = warehouseID?.toTypedArray(),
        userIDs = userIDs?.toTypedArray(),
        outletIDs = outletIDs?.toTypedArray(),
        includeItems = includeItems,
        refresh = refresh,
        filterOffline = filterOffline,
        orderFilters = moreFilters,
        orderManager = orderManager
    )

    /**
     * This array-based overload does the work; the list overload converts its lists to arrays and
     * forwards here.
     */
    fun getAllSales(
        routeID: Array<Long>? = null,
        warehouseID: Array<Long>? = null,
        userIDs: Array<Long>? = null,
        outletIDs: Array<Long>? = null,
        includeItems: Boolean = true,
        refresh: Boolean = true,
        filterOffline: Boolean = false,
        orderFilters: Array<Pair<String, Array<String>>> = arrayOf(),
        orderManager: SalesOrderRecordsManager? = null
    ): List<SaleRecord> {
        // Direct sales are read with the caller's filters only; orderFilters never reach this
        // query.
        val solidSales = getAll(
            routeID = routeID,
            warehouseID = warehouseID,
            userIDs = userIDs,
            outletIDs = outletIDs,
            includeItems = includeItems,
            refresh = refresh,
            filterOffline = filterOffline,
        )
        // A manager created here shares this manager's context and database. The fixed condition
        // keeps an order when IsDelivered = 1, or when PayOnDelivery = 0 and IsDelivered != 1. An
        // undelivered order with PayOnDelivery = 1 is therefore left out. Caller orderFilters are
        // appended after this condition and go only to the order query.
        val orderIntent =
            (orderManager ?: SalesOrderRecordsManager(context, sql)).getAll(
                routeID = routeID,
                warehouseID = warehouseID,
                userIDs = userIDs,
                outletIDs = outletIDs,
                includeItems = includeItems,
                refresh = refresh,
                filterOffline = filterOffline,
                moreFilters = arrayOf<Pair<String, Array<String>?>>(
                    //Sales Order considered as done if delivered, or if not paid on delivery
                    "(IsDelivered = ? OR (PayOnDelivery = ? AND IsDelivered != ?))" to arrayOf("1","0","1")
                ) + orderFilters
            )
        // The same item array is placed in sales, so code reading sales sees the order's items. If
        // orders is null, sales becomes null too.
        orderIntent.forEach {
            @Suppress("UNCHECKED_CAST")
            it.sales = it.orders as Array<SaleRecordItem>?
        }
        // Direct sales come first, followed by qualifying orders. The two lists are neither
        // deduplicated nor re-sorted.
        return solidSales + orderIntent
    }

    override fun getTable(): String = "Sales"
    override fun getForeignKeyColumn(): String = "SalesID"
    override fun getPrimaryKeyColumn(): String = "SalesID"

    override fun getItemsTable(): String = "SalesItems"


    override fun assignOfflineRecordsToCustomer(
        customer: Customer,
        records: List<SaleRecord>
    ) {
        // Offline sales only raise today's sales count, with no pending count as for orders.
        customer.todaysSalesCount += records.size
    }
}
