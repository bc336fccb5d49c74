/*
 * Resolves the current warehouse from launch arguments and publishes it to observers.
 * initWarehouse reads an id, name and optional region from the bundle into _warehouse, and it
 * fails if there is still no warehouse after that. afterInitWarehouse, called later, posts that
 * value through the warehouse holder.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

class FactoryWarehouseViewModelImpl : IFactoryWarehouseViewModel {

    override var _warehouse : WareHouse? = null
    override var warehouse : ViewModelData<WareHouse> = ViewModelData()

    @Throws(SabianException::class)
    override fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel) {

        //Set fields
        bundle?.let { mBundle ->
            val intentWarehouseId = mBundle.getLong("intentWarehouse", -1)
            // -1 marks a missing id, so a bundle without it leaves _warehouse unchanged.
            if (intentWarehouseId != -1L) {
                val intentWarehouseName = mBundle.getString("intentWarehouseName")
                val intentWarehouseRegion = mBundle.getLong("intentWarehouseRegion", -1)
                val house = WareHouse()
                house.name = intentWarehouseName
                house.ID = intentWarehouseId
                // A region is attached only for ids of zero or more.
                if (intentWarehouseRegion > -1)
                    house.region = SabianRegion().setID(intentWarehouseRegion)
                _warehouse = house
            }
        }
        // A warehouse set earlier still passes this check when the bundle has no id.
        if (_warehouse == null)
            throw SabianException("No warehouse selected")
    }

    override fun afterInitWarehouse(viewModel: SabianViewModel) {
        postWarehouse()
    }

    override fun postWarehouse() {
        // Posts the value as it stands, null included.
        warehouse.postValue(_warehouse)
    }
}
