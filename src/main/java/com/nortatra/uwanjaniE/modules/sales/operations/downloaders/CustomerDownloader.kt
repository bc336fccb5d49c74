package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.extensions.toArrayList
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.modules.sales.operations.managers.CustomerManager
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData

class CustomerDownloader(private var customerManager: CustomerManager? = null) : ISalesOfflineDownloader, ISalesOfflineDataLoader {

    private fun getManager(context : Context, user: SabianUser, sql : SQLiteDatabase) : CustomerManager {
        if(this.customerManager == null) {
            this.customerManager = CustomerManager(context,user,sql)
        }
        return this.customerManager!!
    }

    override fun download(data: SalesHomeData, downloader: SalesOfflineDataDownloader) {
        val manager = this.getManager(downloader.context, downloader.currentUser as SabianUser,downloader.sql)

        // A null customer list is treated as empty.
        val customers : ArrayList<Customer> = data.customers?.toArrayList() ?: arrayListOf()

        // Customers are stored with attendances, clearing online rows first and assigning local attendances and sales records.
        manager.storeAll(customers, true, clearAllFirst = true,
            clearAllOffline = false, assignLocalAttendances = true, assignLocalSalesRecords = true)

        // Appends stored offline customers, filtered by route IDs and the current warehouse, to the
        // downloaded list. A null route list or warehouse passes null for that filter.
        customers.addAll(manager.getAll(true, true,
            routeID = data.routes?.map {
                it.ID
            }?.toTypedArray(),
            warehouseID = data.currentWarehouse?.let {
                arrayOf(it.ID)
            },
            refresh = true,
            onlyShowOffline = true
        ))
        data.customers = customers.toTypedArray()
    }

    /**
     * Rebuilds the customer list from the database only.
     */
    override fun write(data: SalesHomeData, context: Context, sql: SQLiteDatabase) {
        val warehouse = data.currentWarehouse
        val warehouses = warehouse?.let {
            arrayOf(it.ID)
        }

        // Routes only filter when there is no warehouse context
        val routes = if(warehouse != null) {
            null
        } else {
            val regions = data.routes ?: arrayOf()
            // No routes gives null rather than an empty array.
            if(regions.isNotEmpty()) {
                regions.map {
                    it.ID
                }.toTypedArray()
            } else {
                null
            }
        }

        // Uses the user from NortatraHelper, since write gets no downloader.
        data.customers = this.getManager(context, NortatraHelper.getCurrentUser(), sql).getAll(
            true,true, routeID = routes, warehouseID = warehouses, refresh = true
        ).toTypedArray()
    }
}
