/*
 * Holds a view model's warehouse state, filled in two steps. First, initWarehouse reads the
 * warehouse ID from the intent bundle. It loads every warehouse and the selected one, with stock
 * and attendances and without refreshing, through a SalesWarehouseManager, and stores them in the
 * underscore fields. Then afterInitWarehouse posts those fields to the live data holders. A
 * missing bundle, an absent ID or an unknown warehouse raises SabianException.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl

import android.os.Bundle

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

open class SalesWarehouseViewModelImpl(
    private var manager: SalesWarehouseManager? = null,
): ISalesWarehouseViewModel {

    private var hasInitialized: Boolean = false

    override var _currentWarehouse: WareHouse? = null
    override var hasWarehouseContext = ViewModelData<Boolean>()
    override var currentWarehouse = ViewModelData<WareHouse>()
    override var warehouses = ViewModelData<List<WareHouse>>()
    override var  _warehouses: List<WareHouse> = listOf()

    override fun initWarehouse(intentBundle: Bundle?, viewModel: SabianViewModel) {


        if (hasInitialized) {
            return
        }
        // The flag is set before validating, so after a first call that throws, later calls return
        // at once without loading anything.
        hasInitialized = true

        if (intentBundle == null)
            throw SabianException("No ${viewModel.terms.warehouseTerm} selected")

        // -1 is returned when the key is absent and is treated as "no warehouse selected".
        val warehouseID = intentBundle.getLong("intentWarehouseID", -1L)

        if (warehouseID == -1L)
            throw SabianException("No ${viewModel.terms._warehouseTerm} selected")

        if (manager == null)
            manager = SalesWarehouseManager(viewModel.currentApplication, viewModel.getUser())

        _warehouses = manager!!.getAll(includeStock = true, includeAttendances = true, refresh = false)

        _currentWarehouse = manager!!.get(
            warehouseID,
            includeStock = true,
            includeAttendances = true,
            refresh = false,
        )
            ?: throw SabianException("${viewModel.terms._warehouseTerm} does not exist")

        SabianUtilities.WriteLog("Found the current warehouse")

    }

    /**
     * Posts whatever initWarehouse stored; called before it, this posts null and an empty list.
     */
    override fun afterInitWarehouse(viewModel: SabianViewModel) {
        currentWarehouse.postValue(_currentWarehouse)
        warehouses.postValue(_warehouses)
        hasWarehouseContext.postValue(hasWarehouseContext())
    }

}
