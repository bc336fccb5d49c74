/*
 * Gathers locally queued sale orders and order confirmations for upload. Both queues are read as
 * JSON from OfflineActionManager and parsed into SaleOrderRecord lists. MediaSyncWriterHelper then
 * gives each order its customer and sales signatures, and the lists are returned keyed by queue
 * name.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.helpers.offline.writers.AbstractOfflineWriter
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord
import java.lang.reflect.Type
import java.util.LinkedHashMap

class OrdersOfflineSyncWriter : AbstractOfflineWriter() {
    override fun getID(): String {
        return "OrdersOfflineSyncWriter"
    }

    override fun write(context: Context): MutableMap<String, Array<SabianBase>> {
        val dataToSend = LinkedHashMap<String, Array<SabianBase>>()

        val offlineActionManager = OfflineActionManager(context)
        val saleOrderRecords = offlineActionManager.getActionsAsJson("orders", null)
        // Long fields are read with TypeAdapters.LongTypeAdapter, which is passed in a
        // type-to-adapter map to the standard Gson factory.
        val saleOrderSync = SabianUtilities.GetStandardGson(hashMapOf<Type, Any>(
                Pair<Type, Any>(Long::class.java, TypeAdapters.LongTypeAdapter())
        )).fromJson(saleOrderRecords, Array<SaleOrderRecord>::class.java).toList()


        val confirmSaleOrderSyncRecords = offlineActionManager.getActionsAsJson("confirmOrders", null)
        val confirmSaleOrderSync = SabianUtilities.GetStandardGson(hashMapOf<Type, Any>(
                Pair<Type, Any>(Long::class.java, TypeAdapters.LongTypeAdapter())
        )).fromJson(confirmSaleOrderSyncRecords, Array<SaleOrderRecord>::class.java).toList()

        // The joined list holds the same record objects, so signatures set through it appear in
        // both arrays built below.
        val listOfOrders = saleOrderSync + confirmSaleOrderSync

        val mediaSyncWriterHelper = MediaSyncWriterHelper(context)
        // The first lambda picks an order's local media ID, and the second stores the data it is
        // handed as that order's signature.
        mediaSyncWriterHelper.sync(listOfOrders, {it.localCustomerSignatureMediaID}, {item, data -> item.customerSignature = data})
        mediaSyncWriterHelper.sync(listOfOrders, {it.localSalesSignatureMediaID}, {item, data -> item.salesSignature = data})

        // The keys match the queue names read above, and LinkedHashMap keeps orders ahead of
        // confirmOrders.
        dataToSend["orders"] = saleOrderSync.toTypedArray<SabianBase>()
        dataToSend["confirmOrders"] = confirmSaleOrderSync.toTypedArray<SabianBase>()
        return dataToSend
    }
}
