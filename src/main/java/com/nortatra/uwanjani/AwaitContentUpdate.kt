/*
 * Waits for the customer sync job, then shows the content list or an empty-result error with
 * reload.
 */
package com.nortatra.uwanjani

import kotlinx.coroutines.Job

internal suspend fun awaitContentUpdate(customerSyncJob: Job, home: Home){
    customerSyncJob.join()
    home.adapter.submitList(home.content.toMutableList())
    // Empty customers shows an error whose retry calls load again.
    if (home.customerList.isEmpty()) home.loader.showError("0 results found", "No customers found",{home.load()},true)
}
