/*
 * Stores vendor stock from downloaded sales data. update reads the payload from the
 * ActionDataLoader observable itself rather than from arg. It acts only on payloads from the
 * "sales" context that carry the general-data action. It parses the payload JSON into
 * VendorSalesHomeData and hands its currentStock rows to the stock manager. Failures while parsing
 * or storing are logged and swallowed.
 */
package com.nortatra.uwanjaniE.modules.vendors.observers

import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.operations.NortatraApplication
import com.nortatra.uwanjaniE.modules.vendors.structures.VendorSalesHomeData
import com.nortatra.uwanjaniE.utilities.ProductStockManager
import java.util.Observable

/**
 * The default manager needs NortatraApplication.getInstance() to be non-null when this observer is
 * built, or the !! throws.
 */
class DataDownloadObserver(
    val manager: ProductStockManager = ProductStockManager(NortatraApplication.getInstance()!!)

) : SabianObserver() {

    override fun update(o: Observable?, arg: Any?) {
        // The observable must be an ActionDataLoader, because this cast throws for any other type
        // or for null.
        val loader: ActionDataLoader? = o as ActionDataLoader
        val payload: ActionDataLoader.Payload<*>? = loader?.payload

        if (payload == null) {
            return
        }

        if (payload.sourceContext != "sales") {
            SabianUtilities.WriteLog("E Vendor : Nope. Nothing");
            return;
        }


        // GENERAL_DATA is -1, and any other action value is ignored.
        if (payload.action != GENERAL_DATA) {
            SabianUtilities.WriteLog("E Vendor : Nope. Nothing")
            return;
        }

        val json = payload.dataJson

        try {
            // The adapter is registered for primitive long fields. A null parse result or null
            // data falls through to the empty array below.
            val data = SabianUtilities.GetStandardGson(mapOf(java.lang.Long.TYPE to TypeAdapters.LongTypeAdapter()))
                .fromJson(json, VendorSalesHomeData::class.java)?.data

            val stocks = data?.currentStock ?: emptyArray()
            // A missing or empty currentStock leaves stored stock untouched. Otherwise the rows
            // are stored as "customer" stock with updateIfFound = true.
            if (stocks.isNotEmpty()) {
                manager.storeAll(
                    stocks = stocks.toList(),
                    ownerType = "customer",
                    updateIfFound = true
                )

            }


        } catch (e : Exception) {
            // Any exception from parsing or from storeAll ends here, so update returns normally
            // either way.
            SabianUtilities.WriteLog("Something went wrong ${e.message}")
            e.printStackTrace()
        }

    }

    override fun getID(): String {
        return ID;
    }


    companion object {
        private const val ID = "VendorDataDownloader";
        private const val GENERAL_DATA = -1
    }
}
