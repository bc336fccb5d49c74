/*
 * Waits for sync, runs the refresh callback, then reports success on the full loader.
 */
package com.nortatra.uwanjani

import kotlinx.coroutines.Job

internal suspend fun awaitSortRefresh(syncJob: Job, refreshAction: () -> Unit, home: Home) {
    syncJob.join()
    refreshAction()
    home.fullLoader.showSuccess()
}
