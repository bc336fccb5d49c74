/*
 * Contract for holding a selected warehouse: initWarehouse builds the nullable backing value from
 * launch arguments and throws SabianException when none results, and postWarehouse then publishes
 * it through the observable holder.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

interface IWarehouseViewModel {

    var warehouse: ViewModelData<WareHouse>
    var _warehouse: WareHouse?

    @Throws(SabianException::class)
    fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel)

    fun afterInitWarehouse(viewModel: SabianViewModel)
    fun postWarehouse()
}
