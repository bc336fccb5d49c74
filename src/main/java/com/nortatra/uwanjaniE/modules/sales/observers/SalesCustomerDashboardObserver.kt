/*
 * Adds Sales and Orders entries to the customer sales dashboard. This happens when a view-model
 * load broadcast carries a SalesDashboardCustomerViewModel with the load-data launch type. Each
 * entry's click is passed through proceedIfCheckedIn before it calls the matching sell or order
 * action.
 */
package com.nortatra.uwanjaniE.modules.sales.observers

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.DashboardAction
import com.nortatra.uwanjaniE.modules.sales.viewModels.customers.SalesDashboardCustomerViewModel

import java.util.Observable

class SalesCustomerDashboardObserver : SabianObserver() {

    companion object{
        /**
         * These ids go into the DashboardAction of each registered entry.
         */
        const val ITEM_SALES_ID = "sales"
        const val ITEM_ORDER_ID = "order"
    }

    override fun getID(): String {
        return "SalesCustomerDashboardObserver"
    }

    override fun update(o: Observable, arg: Any?) {
        // Only broadcasts from ActionViewModelLoad are handled, and for them the argument is cast
        // to its Payload.
        if(o is ActionViewModelLoad) initViewModel(arg as ActionViewModelLoad.Payload)
    }

    private fun initViewModel(payload: ActionViewModelLoad.Payload) {
        // Payloads for any other view model are skipped.
        val viewModel = payload.viewModel as? SalesDashboardCustomerViewModel ?: return

        // Other launch types register nothing, so entries are added only on a data load.
        if(payload.launchType == ActionViewModelLoad.VIEWMODEL_LOAD_DATA) {
            // The Sales entry is registered with 20 and the Orders entry with 30.
            viewModel.registerDashboardItem(
                    20,
                    DashboardAction(ITEM_SALES_ID, "Sales", R.drawable.vc_dollar_sign_24dp)
                            .setOnClickAction({
                                // The sell action is not called directly but handed to the view
                                // model's check-in gate.
                                viewModel.proceedIfCheckedIn {
                                    viewModel.customerActions.sell()
                                }
                            }, true)
            )

            viewModel.registerDashboardItem(
                    30,
                    DashboardAction(ITEM_ORDER_ID, "Orders", R.drawable.vc_add_shopping_cart_24dp)
                            .setOnClickAction({
                                viewModel.proceedIfCheckedIn {
                                    viewModel.customerActions.order()
                                }
                            }, true)
            )
        }
    }
}
