/*
 * Gathers queued sales expenses for upload. The "salesExpense" queue is read as JSON and parsed
 * into SaleExpenseRecord lists. Each record's expense items get image data through
 * MediaSyncWriterHelper, and the records are returned under the same key.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineWriter
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjaniE.modules.sales.structures.SaleExpenseRecord
import java.lang.reflect.Type
import java.util.LinkedHashMap

class SalesExpenseOfflineSyncWriter : IOfflineWriter {

    override fun write(context: Context): MutableMap<String, Array<SabianBase>> {
        val dataToSend = LinkedHashMap<String, Array<SabianBase>>()

        val offlineActionManager = OfflineActionManager(context)
        val salesExpenseRecords = offlineActionManager.getActionsAsJson("salesExpense", null)
        // Long fields use TypeAdapters.LongTypeAdapter, matching how the other sale writers parse
        // their queues.
        val salesExpense = SabianUtilities.GetStandardGson(hashMapOf<Type, Any>(
                Pair<Type, Any>(Long::class.java, TypeAdapters.LongTypeAdapter())
        )).fromJson(salesExpenseRecords, Array<SaleExpenseRecord>::class.java).toList()
        val mediaSyncWriterHelper = MediaSyncWriterHelper(context)
        // A record whose expenses list is null is passed over; the rest share a single helper.
        salesExpense.forEach { record ->
            if(record.expenses != null) {
                val salesExpenseItems = record.expenses
                /**
                 * The media chosen by an item's localMediaID is written back with setImage, so the
                 * change shows in the array built below.
                 */
                mediaSyncWriterHelper.sync(salesExpenseItems, {it.localMediaID}, {item, data -> item.setImage(data)})
            }
        }

        dataToSend["salesExpense"] = salesExpense.toTypedArray<SabianBase>()


        return dataToSend
    }
}
