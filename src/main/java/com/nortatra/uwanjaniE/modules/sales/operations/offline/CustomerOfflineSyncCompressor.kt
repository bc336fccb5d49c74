/*
 * Compresses customer batches only under the "newCustomers" and "updatedCustomers" keys produced
 * by CustomerOfflineSyncWriter, handing them to the shared outlet compressor. Any other key yields
 * null.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import com.nortatra.uwanjani.helpers.offline.writers.AbstractOfflineCompressor
import com.nortatra.uwanjani.helpers.offline.writers.GeneralOfflineCompressor
import com.nortatra.uwanjani.structures.SabianBase

class CustomerOfflineSyncCompressor : AbstractOfflineCompressor() {
    override fun getID(): String {
        return "CustomerOfflineSyncCompressor"
    }

    override fun compress(key: String, base: Array<SabianBase>): Array<SabianBase>? {
        // Matching is exact, so the action name "newCustomer" does not qualify.
        if (!(key in arrayOf("newCustomers", "updatedCustomers"))) return null
        return GeneralOfflineCompressor.OutletCompressor().compress(key, base)
    }
}
