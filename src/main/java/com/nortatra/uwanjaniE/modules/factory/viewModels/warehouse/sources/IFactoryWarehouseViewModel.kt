/*
 * Declares the warehouse state and setup steps that view models take by delegation: the raw
 * warehouse, its observable holder, and the initialise-then-post sequence.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

interface IFactoryWarehouseViewModel {
    var warehouse: ViewModelData<WareHouse>
    var _warehouse: WareHouse?
    @Throws(SabianException::class)
    fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel)
    fun afterInitWarehouse(viewModel: SabianViewModel)
    fun postWarehouse()
}
