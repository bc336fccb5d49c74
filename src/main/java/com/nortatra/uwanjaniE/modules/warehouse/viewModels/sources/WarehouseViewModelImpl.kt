/*
 * Builds a warehouse from bundle extras instead of loading it, so only the ID, the name and an
 * optional region ID are set. A missing ID leaves the value null and init throws.
 * afterInitWarehouse publishes the result.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

class WarehouseViewModelImpl : IWarehouseViewModel {

    override
    var _warehouse: WareHouse? = null

    override
    var warehouse = ViewModelData<WareHouse>()

    @Throws(SabianException::class)
    override
    fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel) {

        if (bundle != null) {

            val warehouseID = bundle.getLong("intentWarehouse", -1L)

            // Any ID other than -1 counts as present, including negatives such as -5, unlike the
            // region check below, which needs 0 or more.
            if (warehouseID != -1L) {

                val warehouseName = bundle.getString("intentWarehouseName")
                val regionID = bundle.getLong("intentWarehouseRegion", -1L)

                _warehouse = WareHouse()

                _warehouse?.ID = warehouseID
                _warehouse?.name = warehouseName

                if (regionID > -1L)
                    // The region carries only its ID; no other region data is filled in.
                    _warehouse?.region = SabianRegion().setID(regionID)


            }
        }

        if (_warehouse == null) {

            throw SabianException("No warehouse selected")
        }
    }

    override
    fun afterInitWarehouse(viewModel: SabianViewModel) {

        postWarehouse()
    }

    override
    fun postWarehouse() {

        warehouse.postValue(_warehouse)
    }
}
