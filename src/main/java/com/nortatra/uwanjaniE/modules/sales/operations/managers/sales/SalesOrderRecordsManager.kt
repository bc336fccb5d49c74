/*
 * Supplies AbstractSalesRecordsManager with what it needs for sales orders: the order and item
 * tables, their key columns, and how to read and set an order's item array. Offline orders add to
 * a customer's daily and pending order counts.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers.sales

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecordItem

class SalesOrderRecordsManager(context: Context, sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase) :
    AbstractSalesRecordsManager<SaleOrderRecord, SaleOrderRecordItem>(context, sql, SaleOrderRecord::class.java, SaleOrderRecordItem::class.java) {
    override fun getChildrenItems(record: SaleOrderRecord): Array<SaleOrderRecordItem> {
        // An order with no item array yields an empty array, never null.
        return record.orders ?: return arrayOf()
    }

    override fun assignChildrenItems(
        record: SaleOrderRecord,
        items: List<SaleOrderRecordItem>
    ) {
        record.orders = items.toTypedArray()
    }

    override fun assignOfflineRecordsToCustomer(
        customer: Customer,
        records: List<SaleOrderRecord>
    ) {
        // Every offline order counts for today, but only undelivered ones count as pending. For
        // example, 3 records with 1 delivered add 3 and 2.
        customer.todaysOrdersCount += records.size
        customer.pendingOrdersCount += records.filter {
            !it.isDelivered
        }.size
    }

    override fun getTable(): String = "SalesOrders"

    /**
     * Items link to their order through the same OrderID column that keys the order table.
     */
    override fun getForeignKeyColumn(): String = "OrderID"

    override fun getPrimaryKeyColumn(): String = "OrderID"

    override fun getItemsTable(): String = "SalesOrderItems"


}
