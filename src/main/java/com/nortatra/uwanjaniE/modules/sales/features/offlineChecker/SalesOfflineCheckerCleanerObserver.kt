/*
 * Listens for offline data submit broadcasts and, only at upload stage 1, adds a new sales offline
 * checker cleaner to the payload's cleaners; the module in this package attaches it to the offline
 * data submit action.
 */
package com.nortatra.uwanjaniE.modules.sales.features.offlineChecker

import com.nortatra.uwanjani.broadcasters.ActionOfflineDataSubmit
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineCleaner

import java.util.Observable

class SalesOfflineCheckerCleanerObserver : SabianObserver() {

    override fun update(o: Observable?, arg: Any?) {
        // Any argument of another type is ignored.
        val payload = arg as? ActionOfflineDataSubmit.Payload ?: return

        if (payload.uploadStage == 1) {
            handleClean(payload)
        }
    }

    private fun handleClean(payload: ActionOfflineDataSubmit.Payload) {
        payload.addCleaner(SalesOfflineCheckerCleaner() as IOfflineCleaner)
    }

    override fun getID(): String {
        return "SalesOfflineCheckerCleanerObserver"
    }
}
