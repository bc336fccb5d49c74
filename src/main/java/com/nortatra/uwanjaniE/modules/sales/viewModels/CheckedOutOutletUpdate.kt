/*
 * Waits for the sync job. If that job left an index and outlet in the shared reference, it pushes
 * them to the customer updater for the current route and refreshes content.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal class CheckedOutOutletUpdate(
    private val syncJob: Job,
    private val update: Ref.ObjectRef<Pair<Int, Customer>>,
    private val viewModel: SalesMainViewModel
) {

    suspend fun invokeSuspend() {
        syncJob.join()
        update.element?.let {
            viewModel.customerUpdate.update(it.second, it.first, viewModel._currentRoute)
            viewModel.refreshContent()
        }

    }
}
