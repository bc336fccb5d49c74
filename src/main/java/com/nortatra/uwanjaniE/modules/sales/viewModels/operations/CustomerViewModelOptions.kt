/*
 * Gates check-in to a sales customer and opens that customer once it is allowed. open calls
 * canCheckIn only when validation is requested. canCheckIn relaxes the route and binding checks
 * under a warehouse context, then rejects customers already checked in or checked out today, and
 * redirects to any customer still awaiting check-out. Every successful path ends in loadCustomer,
 * which passes the customer to the customer action's view.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.operations

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.viewModels.operations.OutletViewModelOptions
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesAuditHelper
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesMainViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomersViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel

class CustomerViewModelOptions(viewModel: SalesViewModel) :
    OutletViewModelOptions<Customer>(viewModel) {

    /**
     * View models that don't implement the warehouse interface count as having no warehouse
     * context.
     */
    private fun hasWarehouseContext(): Boolean {
        return if (viewModel is ISalesWarehouseViewModel) (viewModel as ISalesWarehouseViewModel).hasWarehouseContext() else false
    }

    override fun canCheckIn(): Boolean {
        if (!hasWarehouseContext()) {
            if (currentRoute == null) {
                viewModel.alert( context.getString(R.string.no_region_assigned), context.getString(R.string.no_region_assigned_title))
                return false
            }
            if (!regionOption.on(currentRoute!!).canWork()) {
                return false
            }
            if (!isUserBound()) {
                return false
            }
        }

        // When the main view model allows repeat check-ins, the check-out history below is
        // bypassed.
        if ((viewModel is SalesMainViewModel) &&
            viewModel._allCanCheckInMoreThanOnce
        ) {
            return true
        }

        // Initialised with the application context before the audit lookups below.
        SalesAuditHelper.init(context.applicationContext)

        if (outlet.isChecked() || SalesAuditHelper.customerIsCheckedOutToday(outlet)
        ) {
            viewModel.alert( context.getString(R.string.check_out_exists_error), context.getString(R.string.check_in_error_title))
            return false
        }

        var pendingCustomer: Customer? = null

        if (viewModel is ISalesCustomersViewModel) {
            pendingCustomer = SalesAuditHelper.getFirstCustomerWithPendingCheckOut(
                (viewModel as ISalesCustomersViewModel)._customers, outlet
            )
        }

        // Check-in may go ahead when there is no pending customer, or when the pending customer is
        // this outlet.
        if (pendingCustomer == null || pendingCustomer == outlet) {
            return true
        }

        if (pendingCustomer != null && pendingCustomer == outlet) {
            return true
        }

        // The positive button opens the pending customer instead; this check-in is refused either
        // way.
        viewModel.alert( context.getString(R.string.pending_customer_error),
            context.getString(R.string.pending_customer_error_title),
            { vm ->
                loadCustomer(pendingCustomer!!)
            }, null,
            context.getString(R.string.pending_customer_button_text),
            "Cancel"
        )
        return false
    }

    override fun open(validate: Boolean) {
        EActionHelpers.init()
        val openCustomer = { loadCustomer(outlet) }

        if (validate) {
            if (!canCheckIn()) return
            openCustomer()
        } else openCustomer()
    }

    /**
     * Does nothing when no option or customer action is set.
     */
    protected fun loadCustomer(customer: Customer) {
        viewModelOption?.customerAction?.view(customer)
    }
}
