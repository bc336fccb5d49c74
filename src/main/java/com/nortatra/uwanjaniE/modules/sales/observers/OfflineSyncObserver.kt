/*
 * Adds the sales module's offline sync handlers to a data submit broadcast, chosen by upload
 * stage. Stage 0 adds six writers, stage 1 adds a customer cleaner, and stage 10 adds attendance
 * and customer compressors. Other stages, and data of any other type, change nothing. This
 * observer only adds handlers to the payload; it does not run them.
 */
package com.nortatra.uwanjaniE.modules.sales.observers

import com.nortatra.uwanjani.broadcasters.ActionOfflineDataSubmit
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.modules.sales.operations.offline.AttendanceOfflineSyncCompressor
import com.nortatra.uwanjaniE.modules.sales.operations.offline.AttendanceOfflineSyncWriter
import com.nortatra.uwanjaniE.modules.sales.operations.offline.CustomerOfflineSyncCleaner
import com.nortatra.uwanjaniE.modules.sales.operations.offline.CustomerOfflineSyncCompressor
import com.nortatra.uwanjaniE.modules.sales.operations.offline.CustomerOfflineSyncWriter
import com.nortatra.uwanjaniE.modules.sales.operations.offline.OrdersOfflineSyncWriter
import com.nortatra.uwanjaniE.modules.sales.operations.offline.SalesDepositOfflineSyncWriter
import com.nortatra.uwanjaniE.modules.sales.operations.offline.SalesExpenseOfflineSyncWriter
import com.nortatra.uwanjaniE.modules.sales.operations.offline.SalesOfflineSyncWriter

import java.util.Observable

class OfflineSyncObserver: SabianObserver() {

    override fun getID(): String {

        // canonicalName is null for local and anonymous classes; in that case the literal fallback
        // ID is used.
        return this@OfflineSyncObserver.javaClass.canonicalName?.toString() ?: "SalesOfflineSyncObserver"
    }

    override fun update(observable: Observable?, data: Any?) {

        val payload = data as? ActionOfflineDataSubmit.Payload ?: return

        // The three checks are separate ifs, but uploadStage holds a single value, so at most one
        // handler runs per call.
        if(payload.uploadStage == 0) this.handleWrite(payload)

        if(payload.uploadStage == 1) this.handleClean(payload)

        if(payload.uploadStage == 10) this.handleCompress(payload)
    }

    private fun handleClean(payload: ActionOfflineDataSubmit.Payload) {
        payload.addCleaner(CustomerOfflineSyncCleaner())
    }

    /**
     * The six writers are added in this fixed order.
     */
    private fun handleWrite(payload: ActionOfflineDataSubmit.Payload) {

        payload.addWriter(CustomerOfflineSyncWriter())
        payload.addWriter(SalesDepositOfflineSyncWriter())
        payload.addWriter(AttendanceOfflineSyncWriter())
        payload.addWriter(OrdersOfflineSyncWriter())
        payload.addWriter(SalesOfflineSyncWriter())
        payload.addWriter(SalesExpenseOfflineSyncWriter())
    }

    /**
     * Attendance is added before customer.
     */
    private fun handleCompress(payload: ActionOfflineDataSubmit.Payload) {

        payload.addCompressor(AttendanceOfflineSyncCompressor())
        payload.addCompressor(CustomerOfflineSyncCompressor())
    }
}
