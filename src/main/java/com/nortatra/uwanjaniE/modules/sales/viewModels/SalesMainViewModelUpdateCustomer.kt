/*
 * Waits for a customer update job, then publishes the result only if that job reported a change.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal suspend fun SalesMainViewModel.awaitCustomerUpdate(job: Job, hasUpdated: Ref.BooleanRef, customer: Customer, index: Ref.IntRef) {
    // Joining first ensures the flag and index are read after the job wrote them.
    job.join()
    if (hasUpdated.element) {
        customerUpdate.updated.postValue(SalesMainViewModel.CustomerSelectData(customer, index.element, _currentRoute))
        refreshContent()
    }
}
