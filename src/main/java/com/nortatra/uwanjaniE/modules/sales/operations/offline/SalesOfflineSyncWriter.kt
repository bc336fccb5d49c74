/*
 * Turns the queued offline sales actions into sale records ready for upload. It reads the actions
 * as JSON, parses them into SaleRecord objects, and hands each record's two local signature media
 * IDs to MediaSyncWriterHelper. That helper's callback stores the base64 result in the matching
 * signature field, and the filled records are returned under the "sales" key.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.helpers.offline.writers.AbstractOfflineWriter
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord
import java.lang.reflect.Type

class SalesOfflineSyncWriter : AbstractOfflineWriter() {

    override fun write(context: Context): Map<String, Array<SabianBase>> {

        val map = mutableMapOf<String, Array<SabianBase>>()

        val actions = OfflineActionManager(context).getActionsAsJson("sales", null)

        // Registers a custom adapter so Long fields in the JSON are parsed by
        // TypeAdapters.LongTypeAdapter.
        val typeAdapters = hashMapOf<Type, Any>(
            Long::class.java to TypeAdapters.LongTypeAdapter()
        )

        val result = SabianUtilities.GetStandardGson(typeAdapters).fromJson(
            actions,
            Array<SaleRecord>::class.java
        ).toList()


        MediaSyncWriterHelper(context).also {

            it.sync(result,{
                it.localCustomerSignatureMediaID
            },{t,b64 ->
                t.customerSignature=b64
            })

            it.sync(result,{
                it.localSalesSignatureMediaID
            },{t,b64 ->
                t.salesSignature = b64
            })

        }

        map["sales"] = result.toTypedArray()

        return map
    }

    /**
     * A fixed identifier for this writer.
     */
    override fun getID(): String {
        return "SalesOfflineSyncWriter"
    }
}
