/*
 * Drives the screen that issues inventory from one warehouse to another, on top of the shared
 * inventory-issue view model. On each data sync it loads the warehouses from synced data or,
 * failing that, from the helper cache, drops the source warehouse, and publishes the rest as
 * choices. The user's pick is held in a private field and posted to observers. Before submitting,
 * validation needs a destination and then checks each selected stock line against the source's
 * current stock and conditions. The overridden request parameters add the source and destination
 * warehouse IDs and a warehouse context.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory

import android.app.Application
import android.os.Bundle

import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.extensions.formatWithParams
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.issues.InventoryIssueViewModel
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

/**
 * Takes the source warehouse as the inventory subject, read from the launch bundle.
 */
class WarehouseInventoryIssueViewModel(app: Application): InventoryIssueViewModel(app) {
    val warehouses = ViewModelData<List<WareHouse>>()
    val selectedWarehouse = ViewModelData<WareHouse>()
    /**
     * Private copies hold the current state, and the ViewModelData fields above only tell
     * observers about it.
     */
    private var _warehouses: List<WareHouse> = listOf()
    private var _selectedWarehouse: WareHouse? = null
    private val _warehouseTerm: String by lazy { terms._warehouseTerm }
    /**
     * Rebuilt on each access from the current warehouse list, so the picker always reflects the
     * latest sync; each item carries its WareHouse as the value.
     */
    private val _warehouseItems: List<SabianListModal.ListItem>
        get() = _warehouses.map {
            SabianListModal.ListItem(it.ID, it.name).setValue(it)
        }

    /**
     * Opens a list dialog and, when the user picks an entry, casts the item's value back to the
     * WareHouse it was built from.
     */
    fun selectWarehouse(){
        listAlert("Select ${_warehouseTerm}",_warehouseItems,true,{
            selectWarehouse(it.value as WareHouse)
        })
    }

    /**
     * With notify set to false, the selection is stored but observers are not told.
     */
    private fun selectWarehouse(warehouse: WareHouse, notify: Boolean = true){
        _selectedWarehouse = warehouse
        if(notify) selectedWarehouse.postValue(warehouse)
    }

    /**
     * Synced data wins over the helper cache, and the cache needs WarehouseHelper.init before it
     * is read; if neither has warehouses, the list is empty.
     */
    override fun onDataSync() {
        super.onDataSync()
        val wareHouses = _data.wareHouses
        if(wareHouses != null){
            _warehouses = wareHouses.toList()
            SabianUtilities.WriteLog("Retrieved warehouses from data")
        }else{
            WarehouseHelper.init(currentApplication)
            _warehouses = WarehouseHelper.getWareHouses() ?: listOf()
            SabianUtilities.WriteLog("Retrieved warehouses from cache")
        }
        // The source warehouse cannot be its own destination
        _warehouses = _warehouses.filter { it.ID != _subject!!.ID }
    }

    /**
     * Posts the list that onDataSync already filtered, so the source warehouse is never offered.
     */
    override fun onAfterDataSync() {
        super.onAfterDataSync()
        warehouses.postValue(_warehouses)
    }

    /**
     * Builds new ProductInventoryStock objects that copy five fields from each entry of _stock.
     */
    override fun getSubjectCurrentStock(): List<ProductInventoryStock> {
        return _stock.map {stock ->
            ProductInventoryStock().also {
                it.ID = stock.ID
                it.inventory = stock.inventory
                it.condition = stock.condition
                it.currentStock = stock.currentStock
                it.conditions = stock.conditions
            }
        }
    }

    /**
     * The destination check runs before the base validation, so a missing warehouse is reported
     * first.
     */
    override suspend fun validate() {
        if (_selectedWarehouse == null) throw SabianException("Please select $_warehouseTerm")

        super.validate()
    }

    /**
     * Checks each selected line in order and throws at the first failure. A line fails if no
     * condition is chosen, if it has no matching available stock, or if its quantity is above the
     * available one. For example, selecting 5 against 3 fails, while 3 against 5 goes on to the
     * condition checks.
     */
    override suspend fun validateItems() {
        _subjectCurrentStock.also {
            if(it.isNullOrEmpty()) throw SabianException("No Stock Available","Your $_warehouseTerm does not have any stock available")

            _selectedStock.forEach {stock ->
                if(!ProductInventoryCondition.isUnselectedCopy(stock.selectedCondition)) {
                    val availableStock = it.find { stock == it }
                    if (availableStock != null) {
                        if (stock.currentStock <= availableStock.currentStock) {
                            // If the matching condition holds fewer items than were chosen, this
                            // throws. For example, choosing 4 against a condition amount of 2
                            // fails.
                            if(availableStock.conditions?.isNotEmpty() == true){
                                val selected = availableStock.conditions!!.find { it == stock.selectedCondition }
                                if(selected != null && stock.selectedCondition.amount > selected.amount){
                                    throw SabianException(
                                            currentApplication.getString(R.string.ent_inventory_condition_not_enough_stock_items_title_wp).formatWithParams("stock_title" to selected.name),
                                            currentApplication.getString(R.string.ent_inventory_condition_not_enough_stock_items_owner_message_wp).formatWithParams("condition_title" to selected.name,"stock_title" to availableStock.toString(),"term" to _warehouseTerm,"stock_quantity" to selected.amount,"selected_stock_quantity" to stock.selectedCondition.amount))
                                }
                            }
                            // When the available stock has null or empty conditions, no condition
                            // can match, so the line always fails here.
                            if(availableStock.conditions == null || availableStock.conditions?.find { item ->
                                        item == stock.selectedCondition
                                    } == null)
                                throw SabianException(
                                        currentApplication.getString(R.string.ent_inventory_condition_stock_items_unavailable_title_wp).formatWithParams("stock_title" to stock.selectedCondition.name),
                                        currentApplication.getString(R.string.ent_inventory_condition_stock_items_unavailable_owner_message_wp).formatWithParams("condition_title" to stock.selectedCondition.name,"stock_title" to availableStock.toString(),"term" to _warehouseTerm))
                        } else {
                            throw SabianException(
                                    currentApplication.getString(R.string.ent_inventory_unavailable_stock_title),
                                    currentApplication.getString(R.string.ent_not_enough_stock_items_owner_message_wp).formatWithParams("stock_title" to stock.toString(), "term" to _warehouseTerm, "stock_quantity" to availableStock.currentStock, "selected_stock_quantity" to stock.currentStock))
                        }
                    } else throw SabianException(
                            currentApplication.getString(R.string.ent_unavailable_stock_items_title_wp).formatWithParams("stock_title" to stock.toString()),
                            currentApplication.getString(R.string.ent_unavailable_stock_items_message_wp).formatWithParams("stock_title" to stock.toString(),"term" to _warehouseTerm))
                }else throw SabianException(
                        String.format(currentApplication.getString(R.string.ent_inventory_condition_none_selected_title),stock.toString(true)),
                        String.format(currentApplication.getString(R.string.ent_inventory_condition_none_selected_message),stock.toString(true)))
            }
        }
    }

    /**
     * Returns null when there is no bundle or no warehouse ID, since -1 is the missing-value
     * default. The region is -1 when the helper has no such warehouse or it has no region.
     */
    override fun getSubject(bundle: Bundle?): InventorySubject? {
        bundle?.also {
            val warehouseID = it.getLong("intentWarehouse", -1)
            if (warehouseID == (-1).toLong()) return null
            val warehouseName = it.getString("intentWarehouseName")
            val warehouse = WarehouseHelper.getWarehouse(warehouseID)
            return InventorySubject(warehouseID, warehouseName, InventorySubject.Type.WAREHOUSE).also {
                it.regionID = warehouse?.region?.ID ?: -1
            }
        }
        return null
    }

    /**
     * Adds the source and destination IDs. The destination uses !!, so it relies on validate
     * having confirmed a selection.
     */
    override fun getPostParams(): HashMap<String, String> {
        return super.getGetParams().also {
            it["SourceWarehouseID"] = _subject?.ID?.toString() ?: "-1"
            it["WarehouseID"] = _selectedWarehouse!!.ID.toString()
        }
    }

    /**
     * Tags requests with the WAREHOUSE subject type as context.
     */
    override fun getGetParams(): HashMap<String, String> {
        return super.getPostParams().also {
            it["context"] = InventorySubject.Type.WAREHOUSE.toString()
        }
    }
}
