/*
 * Builds the screen state for returning a sales person's inventory to a chosen warehouse.
 * getSubject turns the intent extras into a sales subject, and onDataSync loads the candidate
 * warehouses from the synced data or, failing that, from the WarehouseHelper cache.
 * onAfterDataSync then publishes that list. The user picks a warehouse through selectWarehouse.
 * validate refuses to go on until one is picked, and the request maps carry its ID and a warehouse
 * context.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory.retail

import android.app.Application
import android.os.Bundle

import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.returns.InventoryReturnViewModel
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse

class WarehouseSalesInventoryReturnViewModel(app: Application) : InventoryReturnViewModel(app) {

    /**
     * Read by validate and getPostParams; stays null until the user picks a warehouse.
     */
    private var _selectedWarehouse: WareHouse? = null

    val selectedWarehouse = ViewModelData<WareHouse>()
    val warehouses = ViewModelData<List<WareHouse>>()

    private var _warehouses: List<WareHouse> = listOf()
    private val _warehouseTerm: String by lazy { terms._warehouseTerm }
    /**
     * Rebuilt on every read from the list as filtered at the last sync; each item carries its
     * WareHouse as its value, which the selection callback casts back.
     */
    private val _warehouseItems: List<SabianListModal.ListItem>
        get() {
            return _warehouses.map { SabianListModal.ListItem(it.ID, it.name).setValue(it) }
        }

    fun selectWarehouse() = listAlert("Select ${_warehouseTerm}", _warehouseItems, true) { selectWarehouse(it.value as WareHouse) }

    /**
     * With notify false only the private field changes and observers of selectedWarehouse hear
     * nothing.
     */
    private fun selectWarehouse(warehouse: WareHouse, notify: Boolean = true) {
        _selectedWarehouse = warehouse
        if (notify) selectedWarehouse.postValue(warehouse)
    }

    override fun onDataSync() {
        super.onDataSync()
        // Synced data wins; the cache is only read when it has no warehouses, and a null cache
        // gives an empty list.
        val warehouses = _data.wareHouses
        if (warehouses != null) {
            _warehouses = warehouses.toList()
            SabianUtilities.WriteLog("Retrieved warehouses from data")
        } else {
            WarehouseHelper.init(currentApplication)
            _warehouses = WarehouseHelper.getWareHouses() ?: listOf()
            SabianUtilities.WriteLog("Retrieved warehouses from cache")
        }

        // The subject is a sales person, whose user ID names no warehouse: only a warehouse
        // subject is left out of its own destinations.
        _warehouses = _warehouses.filter { _subject?.type != InventorySubject.Type.WAREHOUSE || it.ID != _subject?.ID }
    }

    override fun onAfterDataSync() {
        super.onAfterDataSync()
        // Runs after onDataSync has filled and filtered the list, so observers get the final set.
        warehouses.postValue(_warehouses)
    }

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        // Initialised before the bundle check because getSalesPeople is read below.
        WarehouseHelper.init(currentApplication, false)
        if (bundle == null) {
            SabianUtilities.WriteLog("No salesUser selected")
            return null
        }
        return bundle.run {
            // A missing extra gives -1, so any ID of 0 or more counts as a selected user.
            val userID = getLong("intentUserID", -1)
            if (userID > -1) {
                var user = SalesPerson().apply { UserID = userID }
                val salesPeople = WarehouseHelper.getSalesPeople()
                // The probe carries only UserID, so a cached person is found only if SalesPerson
                // equality matches on that.
                val existing = salesPeople.indexOf(user)
                if (existing > -1) user = salesPeople[existing]
                else {
                    user.names = getString("intentUserName") ?: "Unknown"; user.photoUrl = getString("intentUserImage") ?: ""
                    // Without a region extra the routes are left as they were.
                    val routeID = getLong("intentRegion", -1); if (routeID > -1) user.routes = arrayOf(SabianRegion().setID(routeID))
                }
                InventorySubject(userID, user.getNames(), InventorySubject.Type.SALES).apply {
                    // regionID is -1 when the person has no route.
                    image = user.getPhotoUrl(); regionID = user.getRoute(false)?.ID ?: -1
                }
            } else null
        }
    }

    @Throws(SabianException::class)
    override suspend fun validate() {
        // Checked before the base validation, so a missing warehouse is reported first.
        if (_selectedWarehouse == null) throw SabianException("Please select ${_warehouseTerm}")
        super.validate()
    }

    override fun getPostParams(): HashMap<String, String> {
        return super.getPostParams().apply {
            // "-1" is sent when nothing is selected, which validate normally prevents.
            this["WarehouseID"] = _selectedWarehouse?.ID?.toString() ?: "-1"
        }
    }

    override fun getGetParams(): HashMap<String, String> {
        return super.getGetParams().apply {
            this["context"] = InventorySubject.Type.WAREHOUSE.toString()
        }
    }
}
