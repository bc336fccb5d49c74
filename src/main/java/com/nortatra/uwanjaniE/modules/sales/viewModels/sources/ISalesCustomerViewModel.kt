/*
 * Contract for view models that carry one current customer. initCustomer reads it from a Bundle
 * and may throw, and afterInitCustomer runs after it. currentCustomer, hasCustomerContext and
 * customerActions then expose the customer to the UI.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources

import android.os.Bundle
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

interface ISalesCustomerViewModel{
    var _currentCustomer:Customer?
    fun hasCustomerContext():Boolean = _currentCustomer!=null
    @Throws(Exception::class)
    fun initCustomer(bundle: Bundle?,viewModel: SabianViewModel)
    fun afterInitCustomer(viewModel: SabianViewModel)
    var currentCustomer:ViewModelData<Customer>
    var customerActions:CustomerActions
    var hasCustomerContext:ViewModelData<Boolean>
}
