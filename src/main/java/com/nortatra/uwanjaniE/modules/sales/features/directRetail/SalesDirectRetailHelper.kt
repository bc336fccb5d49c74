/*
 * Keeps the list of permitted direct retail capability IDs, stored as a JSON array in
 * NortatraOptions and cached in a companion field. init must run first to set the context that
 * both storing and reading pass to NortatraOptions. getCapabilities reads the cached or stored
 * IDs, falling back to the defaults when nothing is stored or parsing fails. It then returns the
 * SalesDirectRetailCap entries whose ID appears in that list.
 */
package com.nortatra.uwanjaniE.modules.sales.features.directRetail

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraOptions

class SalesDirectRetailHelper {
    companion object {
        private const val DIRECT_SALES_CAPS_KEY = "SalesDirectRetailCapabilitiesKey"
        private val DEFAULT_DIRECT_RETAIL_CAPABILITIES: Array<String> = arrayOf("sales", "order")
        private var directSalesCapabilities: Array<String>? = null

        private lateinit var context: Context
        private var hasInitialized = false

        fun init(context: Context) {
            this.context = context
            if (hasInitialized)
                return
        }

        fun storeDirectRetailCapabilities(caps: Array<String>?) {
            NortatraOptions.init(context)
            // The cache is updated along with storage, so the next read returns caps without going
            // back to NortatraOptions.
            directSalesCapabilities = caps

            if (directSalesCapabilities == null) // This will clear the preference and default to default skills
                NortatraOptions.deleteOption(DIRECT_SALES_CAPS_KEY)
            else
                NortatraOptions.addOption(DIRECT_SALES_CAPS_KEY,
                    SabianUtilities.GetStandardGson().toJson(directSalesCapabilities),
                    true)
        }


        /**
         * @param refresh whether to discard the cached capabilities and read them again
         * @return array of capability IDs which will be compared to SalesDirectRetailCap enum values
         * */
        private fun getDirectRetailCapabilities(refresh: Boolean = false) : Array<String> {
            if (refresh)
                directSalesCapabilities = null

            // Returns the cached array when set; passing refresh clears it first so the stored
            // value is read again.
            if (directSalesCapabilities != null)
                return directSalesCapabilities!!

            NortatraOptions.init(context)
            val capabilitiesString = NortatraOptions.getOption(DIRECT_SALES_CAPS_KEY)

            // When no value is stored, the defaults "sales" and "order" are used and cached.
            if ((SabianUtilities.IsStringEmpty(capabilitiesString)))
                directSalesCapabilities = DEFAULT_DIRECT_RETAIL_CAPABILITIES
            else {
                try {
                    directSalesCapabilities = SabianUtilities.GetStandardGson().fromJson(capabilitiesString, Array<String>::class.java)
                }
                catch (e: Exception) {
                    directSalesCapabilities = DEFAULT_DIRECT_RETAIL_CAPABILITIES //If storage error, retrieve default skills
                    SabianUtilities.WriteLog("E Direct Retail : Could not get capabilities ${e.message}")
                    e.printStackTrace()
                }
            }
            return directSalesCapabilities!!
        }

        fun getCapabilities(refresh: Boolean): ArrayList<SalesDirectRetailCap> {
            val capabilities = arrayListOf<SalesDirectRetailCap>()
            val permittedCaps = this.getDirectRetailCapabilities(refresh)

            // The result keeps enum declaration order, not stored order: stored ["order","sales"]
            // still gives SALES then ORDER, and stored IDs with no matching entry are dropped.
            SalesDirectRetailCap.values().filter {
                permittedCaps.contains(it.ID)
            }.apply {
                capabilities.addAll(this)
            }

            return capabilities
        }
    }
}
