/*
 * Extends the inventory return flow so that one warehouse can return stock to another warehouse.
 * During data sync it loads warehouses from synced data or the helper cache and drops the source
 * warehouse. It posts the list after sync. The user picks a target from a list dialog, which
 * stores and posts the choice. Validation requires a selection before the post params add the
 * source and target IDs.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory

import android.app.Application
import android.os.Bundle
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.returns.InventoryReturnViewModel
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.WareHouse

class WarehouseInventoryReturnViewModel(app:Application):InventoryReturnViewModel(app){

    private var _warehouses:List<WareHouse> = emptyList()
    private var _selectedWarehouse:WareHouse? = null
    private val _warehouseTerm by lazy { terms._warehouseTerm }
    val warehouses = ViewModelData<List<WareHouse>>()
    val selectedWarehouse = ViewModelData<WareHouse>()

    /**
     * Rebuilt from _warehouses on every read. Each item carries its WareHouse as its value, so the
     * dialog callback can cast it back.
     */
    private val _warehouseItems:List<SabianListModal.ListItem>
        get(){
            return _warehouses.map { warehouse ->
                SabianListModal.ListItem(warehouse.ID,warehouse.name).setValue(warehouse)
            }
        }

    fun selectWarehouse(){
        listAlert("Select ${_warehouseTerm}",_warehouseItems,true){
            selectWarehouse(it.value as WareHouse, true)
        }
    }

    /**
     * With notify false, the choice is stored but observers of selectedWarehouse are not told.
     */
    private fun selectWarehouse(warehouse: WareHouse, notify: Boolean = true){
        _selectedWarehouse = warehouse
        if(notify){
            selectedWarehouse.postValue(warehouse)
        }
    }

    override fun onDataSync() {
        super.onDataSync()
        // Synced data takes priority. The helper cache is initialised and read only when the data
        // has no warehouses, and a null cache becomes an empty list.
        _data.wareHouses?.let {
            _warehouses = it.toList()
            SabianUtilities.WriteLog("Retrieved warehouses from data")
        } ?: run {
            WarehouseHelper.init(currentApplication)
            _warehouses = WarehouseHelper.getWareHouses() ?: emptyList()
            SabianUtilities.WriteLog("Retrieved warehouses from cache")
        }
        // The source warehouse cannot be a return target
        _warehouses = _warehouses.filter { it.ID != _subject!!.ID }
    }

    override fun onAfterDataSync() {
        super.onAfterDataSync()
        // Posted only after the sync step, so observers receive the list with the source warehouse
        // already removed.
        warehouses.postValue(_warehouses)
    }

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        bundle?.let { bnd->
            val warehouseID = bnd.getLong("intentWarehouse",-1L)
            // -1 is the default for a missing extra, so a bundle without intentWarehouse, or a
            // null bundle, yields no subject.
            if(warehouseID == -1L){
                return null
            }
            val warehouseName = bnd.getString("intentWarehouseName")
            val warehouse = WarehouseHelper.getWarehouse(warehouseID)
            return InventorySubject(warehouseID,warehouseName,InventorySubject.Type.WAREHOUSE)
                .also {
                    // regionID becomes -1 when the helper finds no warehouse or the warehouse has
                    // no region.
                    it.regionID = warehouse?.region?.ID ?: -1L
                }
        }
        return null
    }

    override suspend fun validate() {
        // getPostParams dereferences the selection with !!, so it must run only after this check
        // passes.
        if(_selectedWarehouse == null){
            throw SabianException("Please select ${_warehouseTerm}")
        }
        super.validate()
    }

    override fun getPostParams(): HashMap<String, String> {
        return super.getPostParams().also {
            // Falls back to "-1" when there is no subject.
            it["SourceWarehouseID"] = _subject?.ID?.toString() ?: "-1"
            it["WarehouseID"] = _selectedWarehouse!!.ID.toString()
        }
    }

    override fun getGetParams(): HashMap<String, String> {
        return super.getGetParams().also {
            it["context"] = InventorySubject.Type.WAREHOUSE.toString()
        }
    }
}
