/*
 * Declares a view model contract that builds a vendor on top of the sales customer view model,
 * keeping it both as a plain field and as observable data.
 */
package com.nortatra.uwanjaniE.modules.vendors.viewModels.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor

interface IVendorViewModel: ISalesCustomerViewModel {
    var _vendor: Vendor?
    var vendor: ViewModelData<Vendor>

    @Throws(Exception::class)
    fun initVendor(bundle: Bundle?, viewModel: SabianViewModel)
    /**
     * Meant to follow initVendor; otherwise the posted vendor is whatever _vendor holds, possibly
     * null.
     */
    fun afterInitVendor(viewModel: SabianViewModel)
}
