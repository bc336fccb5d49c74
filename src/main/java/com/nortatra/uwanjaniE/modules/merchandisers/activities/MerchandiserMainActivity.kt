/*
 * Merchandiser home screen. It reuses the sales home screen but swaps in the merchandiser view
 * model and opens customers in the merchandiser dashboard.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities

import android.content.Intent

import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.MerchandiserMainViewModel
import com.nortatra.uwanjaniE.modules.sales.activities.SalesHomeActivity
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesMainViewModel

class MerchandiserMainActivity : SalesHomeActivity() {

    /**
     * The property keeps the type SalesMainViewModel, so base-class code that reads mainViewModel
     * gets this merchandiser instance.
     */
    override val mainViewModel: SalesMainViewModel by sabianViewModels<MerchandiserMainViewModel> { MerchandiserMainViewModel(application) }

    /**
     * Opens the merchandiser dashboard for the customer, passing its OutletID and name under plain
     * string keys.
     */
    override fun viewCustomer(customer: Customer) {
        val intent = Intent(this, MerchandiserCustomerDashboardActivity::class.java)
        intent.putExtra("intentCustomerID", customer.OutletID)
        intent.putExtra("intentCustomerName", customer.name)
        // The dashboard's result comes back under request code 2001.
        startActivityForResult(intent, 2001)
    }

}
