package com.nortatra.uwanjani.admin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Waits for the sync job, then refreshes both adapters and hides the loader
class InterfaceUpdater(
    private val syncJob: Job,
    private val activity: AdminHomeActivity
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // join suspends until the sync job finishes, so both adapters refresh only after its data
        // is in place.
        syncJob.join()
        activity.adminItemsAdapter?.notifyDataSetChanged()
        activity.filterItemsAdapter?.notifyDataSetChanged()
        activity.hideLoader()
    }
}
