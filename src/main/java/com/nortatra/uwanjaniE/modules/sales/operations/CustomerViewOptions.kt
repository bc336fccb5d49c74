/*
 * Opens a customer by firing customer-load events and, if listeners let it go on, starts the
 * customer dashboard for a result. Editing shows one edit modal at a time. With validation, a
 * before-click event runs first and can stop the click.
 */
package com.nortatra.uwanjaniE.modules.sales.operations

import android.content.Intent
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.operations.OutletViewOptions
import com.nortatra.uwanjaniE.broadcasters.EActionCustomerLoad
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.activities.customers.SalesCustomerDashboardActivity
import com.nortatra.uwanjaniE.modules.sales.modals.SalesEditCustomerModal
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

open class CustomerViewOptions(context : SabianActivity) : OutletViewOptions<Customer>(context) {

    override fun open(validate : Boolean) {
        EActionHelpers.init()
        // Fires the click event with proceeding allowed, then reads the payload back and loads the
        // customer only if it still allows proceeding, so a listener can stop the load.
        val action = {
            EActionHelpers.getActionCustomerLoad().trigger(
                EActionCustomerLoad.buildPayload()
                    .setActivity(activity)
                    .setCanProceed(true)
                    .setCustomer(outlet)
                    .setAction(EActionCustomerLoad.ACTION_CLICK)
            )
            if(EActionHelpers.getActionCustomerLoad().payload.isCanProceed) {
                loadCustomer(outlet)
            }
            Unit
        }
        // Without validation the before-click step is skipped and the click runs at once.
        if(!validate) {
            action()
            return
        }
        // The before-click event carries the click as its proceed action, so a listener that stops
        // here can run it later.
        EActionHelpers.getActionCustomerLoad().trigger(
            EActionCustomerLoad.buildPayload()
                .setActivity(activity)
                .setCanProceed(true)
                .setCustomer(outlet)
                .setAction(EActionCustomerLoad.ACTION_BEFORE_CLICK)
                .setProceedAction {
                    action()
                }
        )
        if(!EActionHelpers.getActionCustomerLoad().payload.isCanProceed) {
            return
        }
        action()
    }

    protected open fun loadCustomer(customer: Customer) {
        val intent = Intent(activity, SalesCustomerDashboardActivity::class.java)
        intent.putExtra("intentCustomerID", customer.OutletID)
        intent.putExtra("intentCustomerName", customer.name)
        activity.startActivityForResult(intent, SalesActivity.ATTENDANCE_REQUEST_CODE)
    }

    override fun edit(onEditAction : ((outlet : Customer) -> Unit)?) {
        // Closing first keeps only one modal in editModal.
        closeEditModal()

        // After an edit, the caller's callback, if any, runs before the modal closes.
        editModal = SalesEditCustomerModal(activity, outlet, {
            onEditAction?.invoke(it)
            closeEditModal()
        })

        editModal?.show()
    }
}
