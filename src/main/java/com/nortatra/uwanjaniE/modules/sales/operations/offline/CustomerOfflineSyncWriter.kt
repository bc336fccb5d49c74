/*
 * Gathers two kinds of queued customer actions, "newCustomer" and "updateCustomer", and reads both
 * into Customer records with one Gson instance. It attaches encoded images from local media and
 * returns the records as "newCustomers" and "updatedCustomers". CustomerOfflineSyncCompressor
 * accepts exactly these plural output keys, so renaming either side stops those batches from being
 * compressed.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.offline

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.helpers.offline.writers.AbstractOfflineWriter
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import java.lang.reflect.Type

class CustomerOfflineSyncWriter : AbstractOfflineWriter() {
    override fun getID(): String {
        return "CustomerOfflineSyncWriter"
    }

    override fun write(context: Context): Map<String, Array<SabianBase>> {
        // A linked map keeps insertion order, so new customers always come before updated ones
        // when the map is iterated.
        val data = linkedMapOf<String, Array<SabianBase>>()
        val offlineManager = OfflineActionManager(context)
        val newCustomerJson = offlineManager.getActionsAsJson("newCustomer", null)
        val gson = SabianUtilities.GetStandardGson(hashMapOf<Type, Any>(
            Long::class.java to TypeAdapters.LongTypeAdapter()
        ))
        val newCustomers = gson.fromJson<Array<Customer>>(newCustomerJson, Array<Customer>::class.java)
            .toList()
        val updatedCustomerJson = offlineManager.getActionsAsJson("updateCustomer", null)
        val updatedCustomers = gson.fromJson<Array<Customer>>(updatedCustomerJson, Array<Customer>::class.java)
            .toList()

        // One helper, and so one MediaDataManager, serves both lists. Each list queries media on
        // its own and skips the query when none of its records has a localMediaID.
        MediaSyncWriterHelper(context).also {
            it.sync(newCustomers, { customer -> customer.localMediaID }, { customer, encoded ->
                customer.image = encoded
            })
            it.sync(updatedCustomers, { customer -> customer.localMediaID }, { customer, encoded ->
                customer.image = encoded
            })
        }

        data["newCustomers"] = newCustomers.toTypedArray<SabianBase>()
        data["updatedCustomers"] = updatedCustomers.toTypedArray<SabianBase>()

        return data
    }
}
