/*
 * Loads the queued offline "salesIssue" actions as JSON, turns them into VendorIssueRecord
 * objects, and fills in their signatures from locally stored media before handing them back.
 * MediaSyncWriterHelper makes two passes over the same list, one per signature. The setter lambdas
 * write onto the records themselves, so the list read at the end already carries the base64 text.
 * The result is a single-entry map whose key matches the action type that was read.
 */
package com.nortatra.uwanjaniE.modules.vendors.offline

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineWriter
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjaniE.modules.sales.operations.offline.MediaSyncWriterHelper
import com.nortatra.uwanjaniE.modules.vendors.structures.VendorIssueRecord
import java.lang.reflect.Type

class VendorIssueOfflineWriter: IOfflineWriter {

    override fun write(context: Context): Map<String, Array<SabianBase>> {
        val map = mutableMapOf<String, Array<SabianBase>>()
        val manager = OfflineActionManager(context = context)
        // The action type read here is the same string used as the map key at the end, so change
        // both together.
        val json = manager.getActionsAsJson("salesIssue", null)

        val availableTypeAdapters = mutableMapOf<Type, Any>()
        // The key is the primitive long type rather than boxed Long, so the adapter is handed to
        // GetStandardGson for primitive long fields.
        availableTypeAdapters[Long::class.javaPrimitiveType!!] = TypeAdapters.LongTypeAdapter()

        val operations = SabianUtilities.GetStandardGson(availableTypeAdapters).fromJson(json, Array<VendorIssueRecord>::class.java).toList()
        val helper = MediaSyncWriterHelper(context)

        // First pass: the first lambda picks each record's local customer-signature media ID, and
        // the second stores that media's base64 text in customerSignature.
        helper.sync(
            operations, {
                    operation -> operation.localCustomerSignatureMediaID
            }, {
                    operation, base64String -> operation.customerSignature = base64String
            }
        )

        // Second pass, same list: the sales-signature media ID feeds the signature field. The two
        // passes write different fields, so their order does not matter.
        helper.sync(
            operations, {
                    operation -> operation.localSalesSignatureMediaID
            }, {
                    operation, base64String -> operation.signature = base64String
            }
        )

        // Built only after both passes, so the array holds records with both signatures already
        // set.
        map["salesIssue"] = operations.toTypedArray()
        return map
    }
}
