/*
 * Runs the dashboard sync as a coroutine body: history is synced first, then the filters are
 * updated, always in that order.
 */
package com.nortatra.uwanjani.admin

import kotlinx.coroutines.CoroutineScope

class SyncJobRunner(private val handler: AdminHomeActivity.OnlineDashboardHandler) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        handler.syncHistory()
        handler.updateFilters()
    }
}
