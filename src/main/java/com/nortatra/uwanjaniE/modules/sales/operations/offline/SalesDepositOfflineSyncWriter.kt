/*
 * Gathers queued sales deposits for upload. The "salesDeposit" queue is read as JSON and parsed
 * into SaleDepositRecord lists. Each record's deposit items get image data through
 * MediaSyncWriterHelper, and the records are returned under the same key.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineWriter
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjaniE.modules.sales.structures.deposit.SaleDepositRecord
import java.lang.reflect.Type
import java.util.LinkedHashMap

class SalesDepositOfflineSyncWriter : IOfflineWriter {

    override fun write(context: Context): MutableMap<String, Array<SabianBase>> {
        val dataToSend = LinkedHashMap<String, Array<SabianBase>>()

        val offlineActionManager = OfflineActionManager(context)
        val salesDepositRecords = offlineActionManager.getActionsAsJson("salesDeposit", null)
        // Long fields are parsed with TypeAdapters.LongTypeAdapter, as in the orders writer.
        val salesDeposit = SabianUtilities.GetStandardGson(hashMapOf<Type, Any>(
                Pair<Type, Any>(Long::class.java, TypeAdapters.LongTypeAdapter())
        )).fromJson(salesDepositRecords, Array<SaleDepositRecord>::class.java).toList()
        val mediaSyncWriterHelper = MediaSyncWriterHelper(context)
        // Records with no deposit list are skipped, and one shared helper syncs each record's
        // items in turn.
        salesDeposit.forEach { record ->
            if(record.deposits != null) {
                val salesDepositItems = record.deposits
                /**
                 * Each item's localMediaID selects its media, and setImage stores the result on
                 * that item, which stays inside the returned record.
                 */
                mediaSyncWriterHelper.sync(salesDepositItems, {it.localMediaID}, {item, data -> item.setImage(data)})
            }
        }

        dataToSend["salesDeposit"] = salesDeposit.toTypedArray<SabianBase>()


        return dataToSend
    }
}
