/*
 * Fills in the warehouse of sale records that lack one by looking up each sale's warehouseID in a
 * map built from the manager's warehouse list. The list and the map load lazily once and are
 * reused by later mapTo calls on this instance.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.mappers

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord
import com.nortatra.uwanjaniE.structures.WareHouse

/**
 * Maps warehouse to sale records for which the same is absent
 */
class WarehouseSaleMapper<T : SaleRecord>(
    context: Context,
    sql: SQLiteDatabase,
    private val manager: SalesWarehouseManager = SalesWarehouseManager(context, null, sql)
) : AbstractSaleRecordMapper<T>(context, sql) {


    private val warehouses: List<WareHouse> by lazy {
        return@lazy manager.getAll(false, false, false)
    }

    private val mappedWarehouses: Map<Long, WareHouse> by lazy {
        val output = mutableMapOf<Long, WareHouse>()
        // A duplicate ID keeps the warehouse listed last.
        warehouses.forEach { warehouse -> output[warehouse.ID] = warehouse }
        return@lazy output
    }

    override fun mapTo(list: List<T>) {

        if (list.isEmpty())
            return

        val unmappedSales = list.filter { it.wareHouse == null }

        // Returning here avoids the lazy warehouse load when no sale needs it.
        if (unmappedSales.isEmpty())
            return

        if (mappedWarehouses.isEmpty())
            return

        // An ID absent from the map leaves the warehouse null.
        unmappedSales.forEach { sale ->
            sale.wareHouse = mappedWarehouses[sale.warehouseID]
        }
    }


}
