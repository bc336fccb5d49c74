/*
 * Handles data loader broadcasts that carry HomeData. A writing action fills the payload's
 * warehouse array from the warehouse manager. A downloading action from a "service" source stores
 * the downloaded warehouses through the manager and sets the downloaded inventories on
 * SalesHelper. If a manager was passed to the constructor, both paths reuse it; otherwise each
 * call builds a new one from the payload's context and user.
 */
package com.nortatra.uwanjaniE.modules.sales.observers

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.inventory.ProductInventory
import com.nortatra.uwanjaniE.structures.json.HomeData

import java.util.Observable

class DataDownloadObserver: SabianObserver {

    /**
     * Optional manager. When it is null, each handler builds a SalesWarehouseManager from the
     * payload on every call and does not keep it.
     */
    private var warehouseManager: SalesWarehouseManager? = null

    constructor(): this(null)

    constructor(warehouseManager: SalesWarehouseManager?): super() {
        this.warehouseManager = warehouseManager
    }

    override fun getID(): String {
        return "ENTERPRISE_SALES_DATA_DOWNLOAD_DETECTOR"
    }

    override fun update(observable: Observable?, data: Any?) {

        // The safe cast gives null for any other data type, so neither handler runs. The HomeData
        // type argument is not checked at runtime.
        val payload = data as? ActionDataLoader.Payload<HomeData>

        // Writing is handled before the source check below, so it runs whatever the payload's
        // sourceContext is.
        if(payload != null && payload?.action == ActionDataLoader.ACTION_WRITING) {
            this.initLoader(payload)
            return
        }

        // Downloads go on only when sourceContext is "service". A null payload also returns here.
        if(payload?.sourceContext != "service") return

        if(payload != null && payload?.action == ActionDataLoader.ACTION_DOWNLOADING) {
            this.initDownload(payload)
        }
    }

    private fun initDownload(payload: ActionDataLoader.Payload<HomeData>?) {

        // A missing salesData, or a missing array, becomes an empty array, so storeAll and
        // SalesHelper get empty lists rather than null.
        val wareHouses: Array<WareHouse> = payload?.data?.salesData?.wareHouses ?: arrayOf()
        val inventories: Array<ProductInventory> = payload?.data?.salesData?.inventories ?: arrayOf()

        val wareHouseList: ArrayList<WareHouse> = arrayListOf()
        wareHouseList.addAll(wareHouses.toList())

        val warehouseManager: SalesWarehouseManager = this.warehouseManager
                ?: SalesWarehouseManager(payload!!.context, payload?.data?.user)

        warehouseManager.storeAll(wareHouseList)

        SabianUtilities.WriteLog("The sales warehouse list has been set. Total ${wareHouseList.size}")

        val inventoryList: ArrayList<ProductInventory> = arrayListOf()
        inventoryList.addAll(inventories.toList())

        // This replaces SalesHelper's shared inventory list as a whole; it is not merged with the
        // earlier list.
        SalesHelper.inventories = inventoryList
        SabianUtilities.WriteLog("The sales inventory list has been set. Total ${inventoryList.size}")
    }

    private fun initLoader(payload: ActionDataLoader.Payload<HomeData>?) {

        val data = payload!!.data

        val warehouseManager: SalesWarehouseManager = this.warehouseManager
            ?: SalesWarehouseManager(payload.context, payload.data?.user)

        // Writes the manager's warehouses back into the payload's data, so code that reads the
        // payload after this observer sees them.
        data.wareHouses = warehouseManager.getAll(true, true, true).toTypedArray()
    }
}
