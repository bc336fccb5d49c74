/*
 * Reads a new outlet as JSON from the activity result's data intent and stores it in the shared
 * reference. It also inserts it into the content list at the given index and into the general
 * list.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import kotlin.jvm.internal.Ref

internal class NewOutletLoad(
    private val handlers: SalesMainViewModel.OnActivityHandlers,
    private val customer: Ref.ObjectRef<Customer>,
    private val viewModel: SalesMainViewModel,
    private val index: Int,
) {

    suspend fun invokeSuspend() {
        // Throws if the activity result carried no data intent.
        val dataIntent = handlers.data!!
        val json = dataIntent.getStringExtra("newOutlet")
        val loaded: Customer = SabianUtilities.GetStandardGson().fromJson(json, Customer::class.java)
        customer.element = loaded
        customer.element!!.onCustomerSelectListener = viewModel
        viewModel._content.add(index, customer.element!!)
        viewModel.updateCustomerToGeneralList(customer.element!!)
    }
}
