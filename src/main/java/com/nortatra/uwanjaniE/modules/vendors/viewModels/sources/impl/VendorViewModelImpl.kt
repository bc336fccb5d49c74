/*
 * Implements the vendor view model by delegating every customer member to a sales customer view
 * model and building the vendor from the customer that view model loads.
 */
package com.nortatra.uwanjaniE.modules.vendors.viewModels.sources.impl

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor
import com.nortatra.uwanjaniE.modules.vendors.viewModels.sources.IVendorViewModel

class VendorViewModelImpl(salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl()) : IVendorViewModel, ISalesCustomerViewModel by salesCustomerViewModelImpl {
    override var _vendor: Vendor? = null
    override var vendor = ViewModelData<Vendor>()

    override fun initVendor(bundle: Bundle?, viewModel: SabianViewModel) {
        // Must run first so the customer exists; the !! below throws NullPointerException if
        // _currentCustomer is still null afterwards.
        initCustomer(bundle, viewModel)
        _vendor = Vendor()
        _vendor?.loadFromCustomer(_currentCustomer!!)
    }

    override fun afterInitVendor(viewModel: SabianViewModel) {
        afterInitCustomer(viewModel)
        // Publishes the vendor built in initVendor to observers; calling this before initVendor
        // posts null.
        vendor.postValue(_vendor)
    }
}
