/*
 * Observes offline data submissions and, when the upload stage is 1, attaches a receipts cleaner
 * to the payload. Other payload types and other stages are ignored.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.obsevers

import com.nortatra.uwanjani.broadcasters.ActionOfflineDataSubmit
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.modules.sales.features.receipts.SalesReceiptsOfflineCleaner

import java.util.Observable

class OfflineSyncObserver : SabianObserver() {
    override fun update(
        observable: Observable?,
        data: Any?,
    ) {
        // Data that is not a submit payload returns early, so unrelated broadcasts are ignored.
        val payload = data as? ActionOfflineDataSubmit.Payload ?: return

        if (payload.uploadStage == 1) {
            handleClean(payload)
        }
    }

    /**
     * Registers the receipts cleaner for the offline upload ...
     */
    private fun handleClean(payload: ActionOfflineDataSubmit.Payload) {
        payload.addCleaner(SalesReceiptsOfflineCleaner())
    }

    /**
     * Falls back to a fixed ID when the class has no canonical name.
     */
    override fun getID() = this::class.java.canonicalName?.toString() ?: "SalesReceiptOfflineSyncObserver"
}
