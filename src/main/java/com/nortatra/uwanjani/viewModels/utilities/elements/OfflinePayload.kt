/*
 * Snapshot of the queued offline action count and sync flags.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements

data class OfflinePayload (
    var count:Long = 0L,
    var needsSync:Boolean = true,
    var isSyncing: Boolean = false
    )
