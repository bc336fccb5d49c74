/*
 * Reuses the warehouse SalesReturnActivity screen for sales, changing only the view model it uses.
 */
package com.nortatra.uwanjaniE.modules.sales.activities

import androidx.activity.viewModels
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModelFactory
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesReturnViewModel
import com.nortatra.uwanjaniE.modules.warehouse.activities.retail.SalesReturnActivity
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.WarehouseSalesReturnViewModel

class SalesReturnStockActivity: SalesReturnActivity() {
    /**
     * The factory lambda creates a SalesReturnViewModel from the application, and viewModels keeps
     * it for the activity across configuration changes.
     */
    override val viewModel: WarehouseSalesReturnViewModel by viewModels<SalesReturnViewModel> {
        SabianViewModelFactory({
            SalesReturnViewModel(application)
        })
    }
}
