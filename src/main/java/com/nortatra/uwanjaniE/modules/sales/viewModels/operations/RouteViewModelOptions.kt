/*
 * Lets a sales route always allow work while the view model reports a warehouse context, and falls
 * back to the general region rules otherwise; the view model must implement
 * ISalesWarehouseViewModel or the cast throws.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.operations

import com.nortatra.uwanjani.viewModels.operations.RegionViewModelOptions
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel

class RouteViewModelOptions(viewModel: SalesViewModel) :
    RegionViewModelOptions(viewModel) {

    override fun canWork(): Boolean {
        if ((this.viewModel as ISalesWarehouseViewModel).hasWarehouseContext()) return true
        return super.canWork()
    }
}
