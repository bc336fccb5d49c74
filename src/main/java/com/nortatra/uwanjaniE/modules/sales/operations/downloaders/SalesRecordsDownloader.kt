/*
 * Moves sales and pending order records between SalesHomeData and two managers, one for sales and
 * one for orders. Both managers are created on first use from the context and database of that
 * call. write reads records filtered by the data's routes, current warehouse and user. download
 * stores the incoming lists and then rebuilds data.salesRecords.sales from the stored sales plus
 * the orders that qualify.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.SalesOrderRecordsManager
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.SalesRecordsManager
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecordItem
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SalesRecords

class SalesRecordsDownloader(
    private var salesManager: SalesRecordsManager? = null,
    private var ordersManager: SalesOrderRecordsManager? = null
    ): ISalesOfflineDownloader, ISalesOfflineDataLoader {

    private fun initManagers(context: Context, sql: SQLiteDatabase){
        salesManager?: run{
            salesManager = SalesRecordsManager(context, sql)
        }
        ordersManager?: run{
            ordersManager= SalesOrderRecordsManager(context, sql)
        }
    }

    override fun write(data: SalesHomeData, context: Context, sql: SQLiteDatabase) {
        initManagers(context, sql)
        val regions = data.routes?.map { it.ID }
        val wareHouses = if(data.currentWarehouse != null) listOf(data.currentWarehouse!!.ID) else null
        // The user filter depends on the warehouse. With currentWarehouse ID 7, wareHouses is [7]
        // and uses is [the user's UserID]. With no current warehouse, both are null.
        var uses = if(wareHouses != null && wareHouses.isNotEmpty())  listOf(data.user.UserID) else null
        var result = SalesRecords()
        // result is attached before the queries run, so if a query throws, data.salesRecords has
        // already been replaced by an empty SalesRecords.
        data.salesRecords = result
        result.sales = salesManager!!.getAllSales(regions, wareHouses,uses,null,true,true).toTypedArray()
        result.pendingOrders = ordersManager!!.getAll(regions,wareHouses, uses,null,true,true).toTypedArray()
        SabianUtilities.WriteLog("Stored the sales records")
    }

    override fun download(data: SalesHomeData, downloader: SalesOfflineDataDownloader) {
        initManagers(downloader.context, downloader.sql)
        val sales = data.salesRecords?.sales?.toList()?: listOf()
        val orders = data.salesRecords?.pendingOrders?.toList()?: listOf()

        // Both full lists are stored, including orders that are later left out of the sales total.
        salesManager?.storeAll(sales, true)
        ordersManager?.storeAll(orders, true)

        // The condition reduces to isDelivered || isPaid(). A delivered order is kept, a paid
        // undelivered one is kept, and an unpaid undelivered one is dropped.
        val ordersToSave = orders.filter {
            it.isDelivered || (it.isPaid() && !it.isDelivered)
        }

        ordersToSave.forEach {
            // This changes the order objects that were just stored, copying each order's items
            // into its sales field as Array<SaleRecordItem>.
            it.sales = it.orders as Array<SaleRecordItem>
        }

        // total lists the stored sales first, then the kept orders. For example, 3 sales plus 4
        // orders of which 2 are paid or delivered give 5 entries. These replace
        // data.salesRecords.sales, and salesRecords is created first if it is null.
        val total = arrayListOf<SaleRecord>().apply {
            addAll(sales)
            addAll(ordersToSave)
        }
        (data.salesRecords ?: SalesRecords().also { data.salesRecords = it }).sales =  total.toTypedArray()
    }
}
