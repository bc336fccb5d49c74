/*
 * Sets up the customer for warehouse attendance by building a new Customer with outlet ID -1
 * instead of loading one.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl

import android.os.Bundle

import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel

class SalesWarehouseCustomerViewModelImpl: SalesCustomerViewModelImpl() {

    override fun initCustomer(intentBundle: Bundle?, viewModel: SabianViewModel) {
        _currentCustomer = Customer()
            .setOutletID(-1)

        // The customer is named after the current warehouse; other view models leave the name
        // unset.
        if (viewModel is ISalesWarehouseViewModel)
            _currentCustomer?.setName(viewModel._currentWarehouse?.name)

    }

}
