/*
 * Loads the warehouse list and the current warehouse through a SalesWarehouseManager, creating one
 * from the view model's application and user when none was passed in. initWarehouse fills the
 * inherited _warehouses and _currentWarehouse fields, and afterInitWarehouse then posts the list
 * to observers.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl

import android.os.Bundle
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager

class SalesCurrentWarehouseViewModelImpl(
        private var manager: SalesWarehouseManager? = null,
        private val includeStock: Boolean = true,
        private val includeAttendance: Boolean = true): SalesWarehouseViewModelImpl()
{
    /**
     * Referencing what to do when we set up warehouses
     */
    override fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel) {

        // The manager is created only on the first call, so a manager passed to the constructor is
        // kept and reused.
        if(this.manager == null){

            this.manager = SalesWarehouseManager(viewModel.currentApplication, viewModel.getUser())

        }

        var warehouseManager = this.manager!!

        // The includeStock and includeAttendance constructor flags, both true by default, are
        // passed straight to getAll.
        this._warehouses = warehouseManager.getAll(includeStock, includeAttendance, true);
        this._currentWarehouse = warehouseManager.getCurrentWarehouse(false);

        SabianUtilities.WriteLog("Found the current warehouse")

    }

    override fun afterInitWarehouse(viewModel: SabianViewModel) {
        super.afterInitWarehouse(viewModel)

        // Runs after the base class step and posts whatever _warehouses holds at that point.
        warehouses.postValue(_warehouses)

    }
}
