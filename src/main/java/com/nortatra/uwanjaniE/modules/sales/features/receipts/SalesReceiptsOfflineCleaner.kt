/*
 * Applies receipts that arrive from a sync to local storage. clean parses the synced JSON into
 * SaleReceiptRecord entries. For each entry it marks the receipt as not offline, stores it through
 * SalesReceiptsRecordsManager, optionally maps its data, and announces it on
 * SaleReceiptNotificationCenter. A manager can be passed in; otherwise one is built lazily on the
 * sync database and reused.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineCleaner
import com.nortatra.uwanjani.services.SyncedData
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjaniE.modules.sales.features.receipts.managers.SalesReceiptsRecordsManager
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

class SalesReceiptsOfflineCleaner(private var manager: SalesReceiptsRecordsManager? = null, private val settings: SabianAppSettings? = null): IOfflineCleaner {

    /**
     * Uses the injected settings when given and loads them otherwise; if the receipt settings or
     * the flag are null, mapping is on.
     */
    private fun canMapData(context: Context): Boolean {
        return (settings ?: UwanjaniSettings.getSettings(context)).receipts?.mapDataBeforeProcessingReceipts ?: true
    }

    override fun clean(context: Context, data: SyncedData, syncSQL: SQLiteDatabase) {
        if (!data.hasJSONData()) {
            return
        }

        crunchReceipts(context, data, syncSQL)
    }

    private fun crunchReceipts(context: Context, data: SyncedData, sql: SQLiteDatabase) {
        val receipts: Array<SaleReceiptRecord>
        try {
            // Registers a Long adapter for primitive long fields; a parse failure logs and skips
            // the whole batch.
            val gson = SabianUtilities.GetStandardGson(hashMapOf(
                    java.lang.Long.TYPE to TypeAdapters.LongTypeAdapter()
            ))

            val receiptsData = gson.fromJson(data.json, SalesReceiptSyncData::class.java)
            // A payload with no receipts array gives an empty array, so nothing is stored or
            // announced.
            receipts = receiptsData.receipts ?: arrayOf()

        } catch (e: Exception) {
            SabianUtilities.WriteLog("Could not read receipts offline data ${e.message}")
            e.printStackTrace()
            return
        }

        crunchReceipts(receipts, context, sql)
    }

    private fun crunchReceipts(receiptsData: Array<SaleReceiptRecord>, context: Context, sql: SQLiteDatabase) {
        val manager = getManager(context, sql)
        for (receipt in receiptsData) {
            receipt.isOffline = false
            manager.store(receipt)

            //Try mapping the data...
            try {
                // A mapping failure is only printed, so the receipt stays stored and is still
                // announced.
                if (canMapData(context)) {
                    manager.mapDataTo(receipt)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            SaleReceiptNotificationCenter.instance.notifyNewReceipt(receipt)
        }
    }

    private fun getManager(context: Context, sql: SQLiteDatabase): SalesReceiptsRecordsManager {
        if (manager == null) {
            manager = SalesReceiptsRecordsManager(context, sql)
        }
        return manager!!
    }

}
