/*
 * Exposes sell and order actions for one customer as events that a screen observes. sell forwards
 * the current customer, which may be null, straight to the sell event. order sends it to newOrder
 * when it has no pending orders. Otherwise it asks the view model for a list alert and routes the
 * user's pick to pendingOrders or newOrder. The view model is held only weakly, so once it is
 * collected the alert is skipped. The customer must be set before order is called.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources

import com.dorbevan.modals.SabianListModal
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import java.lang.ref.WeakReference

class CustomerActions() {
    private var currentViewModel:WeakReference<SabianViewModel> = WeakReference(null)
    var viewModel:SabianViewModel?
        get() = currentViewModel.get()
        set(value) {
            // This clears only the old wrapper's referent. The previous view model itself is left
            // as it is.
            currentViewModel.clear()
            currentViewModel = WeakReference(value)
        }
    constructor(customer:Customer?,viewModel:SalesViewModel):this(){
        this.customer = customer
        this.viewModel = viewModel
    }
    fun sell(){ sell.postValue(customer) }
    fun order(){
        // A null customer throws here, before any event is posted.
        if(!customer!!.hasPendingOrders()){
            newOrder.postValue(customer!!)
        } else{
            // Customer already has pending orders: let the user pick between viewing them and taking a new one
            val options = ArrayList<SabianListModal.ListItem>()
            options.add(SabianListModal.ListItem("View Pending Orders (${customer!!.pendingOrdersCount}) orders").setID(101))
            options.add(SabianListModal.ListItem("Take New Order").setID(102))
            // If the weakly held view model is already gone, the safe call skips the alert and
            // neither event fires.
            viewModel?.listAlert("Select Option",options,false){ option->
                when(option.getID()){
                    101L-> pendingOrders.postValue(customer!!)
                    102L-> newOrder.postValue(customer!!)
                }
            }
        }
    }
    var sell = ViewModelEvent<Customer>()
    var pendingOrders = ViewModelEvent<Customer>()

    var newOrder = ViewModelEvent<Customer>()
    var customer:Customer? = null
}
