/*
 * Reuses the SalesSingleActivity stock screen with a SalesCurrentStockViewModel and adds a returns
 * menu key that opens SalesReturnStockActivity for the current sales person.
 */
package com.nortatra.uwanjaniE.modules.sales.activities

import android.content.Intent
import androidx.activity.viewModels
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModelFactory
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesCurrentStockViewModel
import com.nortatra.uwanjaniE.modules.warehouse.activities.retail.SalesSingleActivity
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.WarehouseSalesStockViewModel

class SalesCurrentStockActivity: SalesSingleActivity() {
    override fun initBottomMenuKeys() {
        bottomMenu?.registerMenuKey("returns") {
            val intent = Intent(this, SalesReturnStockActivity::class.java)
            // This passes the sales person's UserID, or -1L when _salesPerson is null.
            intent.putExtra("intentUserID", viewModel._salesPerson?.UserID ?: -1L)

            startActivity(intent)
        }
    }

    /**
     * The property is declared as the base WarehouseSalesStockViewModel type to override the
     * inherited one, while the factory builds a SalesCurrentStockViewModel from the application.
     */
    override val viewModel: WarehouseSalesStockViewModel by viewModels<SalesCurrentStockViewModel> {
        SabianViewModelFactory({
            SalesCurrentStockViewModel(application)
        })
    }
}
