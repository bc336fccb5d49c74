/*
 * Waits for the add job and refreshes content. It then reports the new customer and its insertion
 * index to the customer updater for the current route.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal class NewOutletAdd(
    private val addJob: Job,
    private val viewModel: SalesMainViewModel,
    private val customer: Ref.ObjectRef<Customer>,
    private val index: Int
) {

    suspend fun invokeSuspend() {
        addJob.join()
        viewModel.refreshContent()
        // Throws if the add job never set the customer.
        val added = customer.element
            ?: throw UninitializedPropertyAccessException("lateinit property customer has not been initialized")
        viewModel.customerUpdate.add(added, index, viewModel._currentRoute)
    }
}
