/*
 * Turns each online sale event into a stored receipt record. It builds a receipt from the sale,
 * saves it through a receipts manager created on first use, optionally maps data onto it, then
 * notifies receipt listeners. The manager field persists across updates, so later events reuse the
 * database handle from the first event.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.obsevers

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjaniE.modules.sales.features.receipts.SaleReceiptNotificationCenter
import com.nortatra.uwanjaniE.modules.sales.features.receipts.managers.SalesReceiptsRecordsManager
import com.nortatra.uwanjaniE.modules.sales.observables.SaleEventPayload
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

import java.util.Observable

/**
 * @param settings - Pass cached copy where possible to avoid re-instantiating UwanjaniSettings
 */
class SaleReceiptObserver(
    private var manager: SalesReceiptsRecordsManager? = null,
    private val settings: SabianAppSettings? = null,
) : SabianObserver() {
    /**
     * Defaults to true when either the receipts section or its flag is missing.
     */
    private fun canMapData(context: Context) = (settings ?: UwanjaniSettings.getSettings(context)).receipts?.mapDataBeforeProcessingReceipts ?: true

    override fun update(
        observable: Observable?,
        data: Any?,
    ) {
        val payload =
            data as? SaleEventPayload
                ?: return
        val sale = payload.record ?: return

        // Offline sales stop here, so no receipt is stored or announced for them.
        if (sale.isOffline) {
            // Offline sales are skipped with a warning
            SabianUtilities.WriteLog("Offline receipt records cannot be printed")
            return
        }

        val context = payload.context
        val sql = payload.sql ?: NortatraDatabase.getInstance(context).writableDatabase

        if (manager == null) {
            manager = SalesReceiptsRecordsManager(context, sql)
        }

        // A new receipt record is built from the sale and flagged offline before it is saved.
        val record = SaleReceiptRecord(sale)
        record.isOffline = true

        manager?.update(
            sale = record,
            createIfNotFound = true,
            calculatePrices = true,
        )
        if (canMapData(context)) {
            manager?.mapDataTo(record)
        }
        // Notification comes last, after the record has been saved and, if enabled, mapped.
        SaleReceiptNotificationCenter.instance.notifyNewReceipt(record)
    }

    override fun getID() = "SaleReceiptObserver"
}
