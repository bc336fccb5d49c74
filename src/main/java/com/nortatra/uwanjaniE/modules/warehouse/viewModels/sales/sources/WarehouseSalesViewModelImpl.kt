/*
 * Implements the sales-person contract by reading a user ID from the bundle, loading the matching
 * sales person through WarehouseHelper, and throwing when none results. afterInitSalesPerson then
 * posts the value to the observable holder.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.SalesPerson

class WarehouseSalesViewModelImpl : IWarehouseSalesViewModel {

    override
    var _salesPerson: SalesPerson? = null

    override
    var salesPerson = ViewModelData<SalesPerson>()

    @Throws(SabianException::class)
    override
    fun initSalesPerson(bundle: Bundle?, viewModel: SabianViewModel) {

        // Runs before the bundle check, so the helper is set up even when no ID is given.
        WarehouseHelper.init(viewModel.currentApplication, false)

        if (bundle != null) {

            val intentUserID = bundle.getLong("intentUserID", -1L)

            // -1 is the default for a missing key, so only IDs of 0 or more trigger a lookup.
            if (intentUserID > -1L)
                _salesPerson = WarehouseHelper.getSalesPerson(intentUserID)
        }

        // Also catches a lookup that returned null; a value set earlier on this instance would
        // pass.
        if (_salesPerson == null)
            throw SabianException("No sales person selected")
    }

    override
    fun afterInitSalesPerson(viewModel: SabianViewModel) {

        postSalesPerson()
    }

    override
    fun postSalesPerson() {

        salesPerson.postValue(_salesPerson)
    }
}
