/*
 * Does the same job as the issue writer, but for queued "salesReturn" actions, which become
 * VendorReturnRecord objects. After deserialization, MediaSyncWriterHelper runs twice over one
 * shared list. The first run sets each record's customer signature and the second sets its sales
 * signature, both from base64 text of locally stored media. The filled list is returned as an
 * array under the "salesReturn" key.
 */
package com.nortatra.uwanjaniE.modules.vendors.offline

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineWriter
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjaniE.modules.sales.operations.offline.MediaSyncWriterHelper
import com.nortatra.uwanjaniE.modules.vendors.structures.VendorReturnRecord
import java.lang.reflect.Type

class VendorReturnOfflineWriter: IOfflineWriter {

    override fun write(context: Context): Map<String, Array<SabianBase>> {
        val map = mutableMapOf<String, Array<SabianBase>>()
        val manager = OfflineActionManager(context = context)
        // Only return actions are read; this name must match the key used at the end of the
        // method.
        val json = manager.getActionsAsJson("salesReturn", null)

        val availableTypeAdapters = mutableMapOf<Type, Any>()
        // The LongTypeAdapter is registered before the Gson instance is built, keyed by the
        // primitive long type.
        availableTypeAdapters[Long::class.javaPrimitiveType!!] = TypeAdapters.LongTypeAdapter()

        val operations = SabianUtilities.GetStandardGson(availableTypeAdapters).fromJson(json, Array<VendorReturnRecord>::class.java).toList()
        val helper = MediaSyncWriterHelper(context)

        // For each return record, the media ID chosen by the first lambda supplies base64 text
        // that the second lambda writes into customerSignature.
        helper.sync(
            operations, {
                    operation -> operation.localCustomerSignatureMediaID
            }, {
                    operation, base64String -> operation.customerSignature = base64String
            }
        )

        // Repeats the pass for the sales signature, storing the text in signature. Neither pass
        // reads a field the other writes.
        helper.sync(
            operations, {
                    operation -> operation.localSalesSignatureMediaID
            }, {
                    operation, base64String -> operation.signature = base64String
            }
        )

        // Placed last, so the returned records already include the values written by both sync
        // passes.
        map["salesReturn"] = operations.toTypedArray()
        return map
    }
}
