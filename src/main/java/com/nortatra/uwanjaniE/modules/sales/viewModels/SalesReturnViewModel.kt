/*
 * A sales return view model that reuses the warehouse flow but builds the sales person from the
 * current user.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import android.app.Application
import android.os.Bundle
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.WarehouseSalesReturnViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson

class SalesReturnViewModel(application: Application) : WarehouseSalesReturnViewModel(application) {
    override fun initSalesPerson(bundle: Bundle?, viewModel: SabianViewModel) {
        // The bundle and view model arguments are ignored, and a null current user throws.
        _salesPerson = SalesPerson.fromUser(_currentUser!!)
    }
}
