package com.nortatra.uwanjaniE.modules.sales.viewModels

import android.app.Application
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionHelpers
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesViewModelImpl

/*
 * SalesViewModel acts as the base VM for sales view models
 *
 * Call order:
 * initSales (initialize sales) at initViewModelElements
 * afterInitSales (used on updating model to reflect sales data) at onSalesParametersLoad, called from initUIElements
 *
 */

abstract class SalesViewModel(
        app: Application,
        salesViewModelImpl: ISalesViewModel = SalesViewModelImpl()
) : SabianViewModel(app),
        ISalesViewModel by salesViewModelImpl {

    @Throws(SabianException::class)
    override fun initViewModelElements() {
        // Sales parameters are prepared before the base initialisation runs.
        initSalesParameters()
        super.initViewModelElements()
    }

    override fun initUIElements() {
        super.initUIElements()
        // Runs after the base UI setup and before postReady, so sales data is applied before ready
        // is signalled.
        onSalesParametersLoad()
        postReady()
    }

    @Throws(SabianException::class)
    protected open fun initSalesParameters() {
        ESalesActionHelpers.init()
        initSales(bundle, this)
    }

    protected open fun onSalesParametersLoad() {
        afterInitSales(this)
    }
}
