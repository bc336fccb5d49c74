/*
 * Listens to an ActionDataLoader and reacts only to downloading payloads whose source context is
 * "sales". It parses each such payload's JSON into DirectRetailHomeData and hands the direct
 * retail capabilities to SalesDirectRetailHelper, which the view model later reads from. Parse and
 * store errors are logged and swallowed.
 */
package com.nortatra.uwanjaniE.modules.sales.features.directRetail.observers

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.structures.data.IData
import com.nortatra.uwanjaniE.modules.sales.features.directRetail.DirectRetailHomeData
import com.nortatra.uwanjaniE.modules.sales.features.directRetail.SalesDirectRetailHelper
import java.util.Observable

class DataDownloadObserver : SabianObserver() {
    override fun update(o: Observable?, arg: Any?) {
        // The observable must be an ActionDataLoader. This cast sits outside the try, so any other
        // type throws to the notifier.
        val loader = (o as ActionDataLoader)

        // Get the payload
        val payload = loader.payload as ActionDataLoader.Payload<IData>

        // Is this for me?
        if (payload.sourceContext != "sales") {
            // Payloads from other source contexts are ignored.
            SabianUtilities.WriteLog("E DIRECT RETAIL : Nope. Nothing")
            return
        }

        // Do we recognize this
        if (payload.action != ActionDataLoader.ACTION_DOWNLOADING) {
            // Other actions on sales payloads are ignored in the same way.
            SabianUtilities.WriteLog("E DIRECT RETAIL : Nope. Nothing")
            return
        }

        // Start
        try {
            // Malformed JSON throws into the catch below. If directRetail is absent, null
            // capabilities are passed to the helper.
            val response = SabianUtilities.GetStandardGson().fromJson(payload.dataJson, DirectRetailHomeData::class.java)

            // Get the context
            val context = payload.context

            // Initialize the helper
            SalesDirectRetailHelper.init(context)

            // Get the response
            val remote = response.directRetail

            // Store
            SalesDirectRetailHelper.storeDirectRetailCapabilities(remote?.capabilities)

            SabianUtilities.WriteLog("E DIRECT RETAIL : Stored direct retail caps bro")
        } catch (e: Exception) {
            // The error is swallowed, so a bad payload never propagates back through the loader's
            // notification.
            SabianUtilities.WriteLog("E DIRECT RETAIL : Could not store direct retail caps bro " + e.message)
            e.printStackTrace();
        }

    }

    /**
     * All instances share this ID, since it is the class name.
     */
    override fun getID(): String {
        return javaClass.name
    }
}
