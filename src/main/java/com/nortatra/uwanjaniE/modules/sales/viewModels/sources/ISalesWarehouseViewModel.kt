/*
 * Contract for view models with a current warehouse and a warehouse list, each mirrored as
 * observable data. initWarehouse loads from a Bundle and may throw, and afterInitWarehouse follows
 * it.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources

import android.os.Bundle
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

interface ISalesWarehouseViewModel {
    /**
     * hasWarehouseContext() below is true only while this field is non-null.
     */
    var _currentWarehouse:WareHouse?
    fun hasWarehouseContext():Boolean = _currentWarehouse!=null
    var _warehouses:List<WareHouse>
    @Throws(Exception::class)
    fun initWarehouse(bundle: Bundle?,viewModel: SabianViewModel)
    fun afterInitWarehouse(viewModel: SabianViewModel)
    var currentWarehouse:ViewModelData<WareHouse>
    var warehouses:ViewModelData<List<WareHouse>>
    var hasWarehouseContext:ViewModelData<Boolean>

}
