/*
 * Backs a screen that returns inventory from a factory the user picks to a warehouse, extending
 * the shared return flow with a factory choice. onDataSync loads factories from the synced data or
 * from FactoryHelper, and onAfterDataSync publishes them. selectFactory stores the picked factory
 * and posts it, and validate refuses to continue until one is chosen. The warehouse subject comes
 * from the launch bundle, and the request carries both IDs plus a FACTORY context.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.inventory.warehouse

import android.app.Application
import android.os.Bundle

import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.returns.InventoryReturnViewModel
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.Factory

class FactoryInventoryWarehouseReturnViewModel (app: Application): InventoryReturnViewModel(app) {
    private val _factoryTerm by lazy { terms._factoryTerm }

    private var _selectedFactory: Factory? = null
    private var _factories = listOf<Factory>()

    /**
     * Each list item holds its Factory as the value, which the selection callback casts back.
     */
    private val _factoryItems: List<SabianListModal.ListItem> get() = _factories.map { SabianListModal.ListItem(it.ID, it.name).setValue(it) }

    val selectedFactory = ViewModelData<Factory?>()
    val factories = ViewModelData<List<Factory>?>()

    fun selectFactory() {
        listAlert(
            "Select ${_factoryTerm}", _factoryItems, true
        ) {
            selectFactory(it.value as Factory, notify = true)
        }
    }

    private fun selectFactory(factory: Factory, notify: Boolean = true) {
        _selectedFactory = factory
        if(notify) selectedFactory.postValue(factory)
    }

    override fun onDataSync() {
        super.onDataSync()

        // Only a null factory list in the data triggers the cache fallback; init runs before
        // getFactories.
        _data.factories?.let {
            _factories = it.toList()
            SabianUtilities.WriteLog("Retrieved factories from data")
        } ?: run {
            FactoryHelper.init()
            _factories = FactoryHelper.getFactories()
            SabianUtilities.WriteLog("Retrieved factories from cache")
        }
    }

    override fun onAfterDataSync() {
        super.onAfterDataSync()
        factories.postValue(_factories)
    }

    override suspend fun validate() {
        // Checked before super.validate so this error comes first; unlike the issue screen, no
        // per-item factory stock check is added.
        if(_selectedFactory == null) {
            throw SabianException("Please select ${_factoryTerm}")
        }

        super.validate()
    }

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        return bundle?.let {
            val warehouseID = it.getLong("intentWarehouse", -1)
            // Non-local return from getSubject: a missing warehouse ID means no subject.
            if(warehouseID == -1L) return null
            var warehouseName = it.getString("intentWarehouseName")
            val warehouse = WarehouseHelper.getWarehouse(warehouseID)
            InventorySubject(
                warehouseID,
                warehouseName,
                InventorySubject.Type.WAREHOUSE,
            ).apply {
                // -1 when the warehouse or its region cannot be found.
                this.regionID = warehouse?.region?.ID ?: -1L
            }
        }
    }

    override fun getPostParams(): HashMap<String, String> {
        return super.getPostParams().apply {
            put("FactoryID", _selectedFactory?.ID?.toString() ?: "-1")
            // Throws if _subject was never set.
            put("WarehouseID", _subject!!.ID.toString())
        }
    }

    override fun getGetParams(): HashMap<String, String> {
        return super.getGetParams().apply {
            put("context", InventorySubject.Type.FACTORY.toString())
        }
    }

}
