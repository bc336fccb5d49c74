/*
 * Fills in the customer of sale records that lack one, matching each record's customerID against
 * customer OutletIDs. Customers are read once per mapper instance, on first need, then kept.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.mappers

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjaniE.modules.sales.operations.managers.CustomerManager
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord

class CustomerSaleMapper<T : SaleRecord>(
    context: Context,
    sql: SQLiteDatabase,
    private val manager: CustomerManager = CustomerManager(context, null, sql)
) : AbstractSaleRecordMapper<T>(context, sql) {

    /**
     * Loads without refresh and without stock or attendances, on the first mapTo that gets past
     * the early returns.
     */
    private val customers: List<Customer> by lazy {
        manager.getAll(
            includeStock = false, includeAttendances = false,
            refresh = false,
            onlyShowOffline = false,
        )
    }

    /**
     * If two customers share an OutletID, associateBy keeps the last one.
     */
    private val mappedCustomers: Map<Long, Customer> by lazy {
        customers.associateBy {
            it.OutletID
        }
    }

    override fun mapTo(list: List<T>) {
        if (list.isEmpty()) {
            return
        }
        val applicable = list.filter {
            it.customer == null
        }
        if (applicable.isEmpty()) {
            return
        }
        // This is checked after filtering, so customers are only loaded when some record needs
        // one.
        if (mappedCustomers.isEmpty()) {
            return
        }

        applicable.forEach {
            // A record whose customerID matches no OutletID keeps a null customer.
            it.customer = mappedCustomers[it.customerID]
        }
    }

}
