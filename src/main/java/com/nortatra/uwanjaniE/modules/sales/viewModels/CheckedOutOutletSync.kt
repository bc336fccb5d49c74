/*
 * Marks the outlet whose ID matches a customer as checked and stamps its modification date, then
 * copies it into the general list. Its index and the outlet go into a shared reference for a later
 * step.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import kotlin.jvm.internal.Ref

internal class CheckedOutOutletSync(
    private val customerID: Long,
    private val viewModel: SalesMainViewModel,
    private val update: Ref.ObjectRef<Pair<Int, Customer>>,
) {

    suspend fun invokeSuspend() {
        SabianUtilities.WriteLog("Nigga Sales Received check out result for customer")
        // indexOf finds the match by Customer equality against a probe that carries only the
        // outlet ID.
        val index = viewModel._content.indexOf(Customer().setOutletID(customerID))
        if (index <= -1) {
            SabianUtilities.WriteLog("Nigga No list outlet data exists with id $customerID")
            return
        }
        val outlet = viewModel._content[index] as Customer
        outlet.isChecked = true
        outlet.lastModifiedDate = SabianUtilities.getCurrentDateString()
        viewModel._content[index] = outlet
        viewModel.updateCustomerToGeneralList(outlet)
        update.element = index to outlet
    }
}
