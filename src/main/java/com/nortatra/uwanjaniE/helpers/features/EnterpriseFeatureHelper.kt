/*
 * Keeps a static registry of feature modules and starts or stops the ones the current options
 * enable. init fills two maps: default features, which are always active, and user-role modules
 * keyed by feature name. It then builds the active set and calls init on each module with the
 * context. The active set is the defaults plus the registered roles named in the USER_FEATURES
 * option, ordered by descending priority. deInit and the per-key calls rebuild that set every
 * time.
 */
package com.nortatra.uwanjaniE.helpers.features

import android.content.Context
import com.dorbevan.utilities.SabianUtilities.GetStandardGson
import com.dorbevan.utilities.SabianUtilities.WriteLog
import com.nortatra.uwanjani.helpers.NortatraOptions
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.UserTermsModule
import com.nortatra.uwanjaniE.modules.auditors.AuditorModule
import com.nortatra.uwanjaniE.modules.factory.FactoryModule
import com.nortatra.uwanjaniE.modules.inventory.InventoryModule
import com.nortatra.uwanjaniE.modules.merchandisers.MerchandiserModule
import com.nortatra.uwanjaniE.modules.sales.SalesModule
import com.nortatra.uwanjaniE.modules.sales.features.SalesCustomerInventoryModule
import com.nortatra.uwanjaniE.modules.sales.features.SalesDepotModule
import com.nortatra.uwanjaniE.modules.sales.features.directRetail.SalesDirectRetailModule
import com.nortatra.uwanjaniE.modules.sales.features.offlineChecker.SalesOfflineCheckerModule
import com.nortatra.uwanjaniE.modules.sales.features.printer.SalesPrinterModule
import com.nortatra.uwanjaniE.modules.sales.features.receipts.SalesReceiptModule
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.SaleTaxGenerationModule
import com.nortatra.uwanjaniE.modules.vendors.VendorModule
import com.nortatra.uwanjaniE.modules.warehouse.WareHouseModule

class EnterpriseFeatureHelper {

    companion object{
        /**
         * Holds the role modules keyed by feature name and is filled only through init; reading it
         * before the first init, as getUserModule does, throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var userRoles:LinkedHashMap<String, SabianModule>
        /**
         * Holds the modules that load whatever USER_FEATURES contains, under the same lateinit
         * rule as userRoles.
         */
        @JvmStatic
        lateinit var defaultFeatures:LinkedHashMap<String, SabianModule>
        /**
         * Set at the end of a full init and cleared only by init with refresh; deInit leaves it
         * set.
         */
        @JvmStatic
        var hasInitialized = false;

        /**
         * Entries in the USER_FEATURES array must match these strings exactly to enable their
         * modules.
         */
        private const val ENTERPRISE_FACTORY_FEATURE = "LEVEL_FACTORY"
        private const val ENTERPRISE_WAREHOUSE_FEATURE = "LEVEL_WAREHOUSE"
        private const val ENTERPRISE_SALES_FEATURE = "LEVEL_SALES_REP"
        private const val ENTERPRISE_RETAIL_DEPOT_FEATURE = "ENTERPRISE_RETAIL_DEPOT"
        private const val ENTERPRISE_RETAIL_DIRECT_FEATURE = "ENTERPRISE_RETAIL_DIRECT_FEATURE"
        private const val ENTERPRISE_CUSTOMER_INVENTORY_FEATURE = "ENTERPRISE_CUSTOMER_INVENTORY"
        private const val ENTERPRISE_RETAIL_RECEIPT_FEATURE = "ENTERPRISE_SALES_RECEIPTS"
        /**
         * Public, unlike the other keys, so callers outside the class can pass it to the per-key
         * or lookup methods.
         */
        const val ENTERPRISE_RETAIL_RECEIPT_TAX_GENERATOR_FEATURE = "ENTERPRISE_SALES_RECEIPTS_TAX_GENERATOR"
        private const val ENTERPRISE_RETAIL_RECEIPT_PRINTER_FEATURE = "ENTERPRISE_SALES_RECEIPTS_PRINTER"
        private const val ENTERPRISE_SALES_OFFLINE_CHECKER_FEATURE = "ENTERPRISE_SALES_OFFLINE_CHECKER"
        private const val ENTERPRISE_AUDITOR_FEATURE = "LEVEL_AUDITOR"
        private const val ENTERPRISE_MERCHANDISER_FEATURE = "LEVEL_MERCHANDISER"
        private const val ENTERPRISE_INVENTORY_FEATURE = "LEVEL_INVENTORY"
        private const val ENTERPRISE_VENDOR_FEATURE = "ENTERPRISE_VENDORS_FEATURE"

        private const val ENTERPRISE_DEFAULT_USER_TERMS_FEATURE = "ENTERPRISE_DEFAULT_USER_TERMS_FEATURE"

        @JvmStatic
        fun deInit(context: Context){
            unLoadUserModules(context)
        }

        @JvmStatic
        fun init(context: Context, refresh:Boolean = false){
            if (refresh){
                hasInitialized = false
            }

            if (hasInitialized){
                WriteLog("Enterprise User types have already been initialized")
                return
            }

            // New maps on each full init make a refresh drop modules from the earlier run instead
            // of keeping them beside new instances.
            userRoles = LinkedHashMap()
            defaultFeatures = LinkedHashMap()

            registerDefaultModules()
            registerUserModules()

            // Must follow both register calls, because the active set is computed from the maps
            // they fill.
            loadUserModules(context)
            hasInitialized = true
        }


        @JvmStatic
        fun registerDefaultModules(){
            registerDefaultUserModule(ENTERPRISE_DEFAULT_USER_TERMS_FEATURE, UserTermsModule())
        }


        @JvmStatic
        fun registerUserModules(){
            registerUserModule(ENTERPRISE_FACTORY_FEATURE, FactoryModule())
            registerUserModule(ENTERPRISE_WAREHOUSE_FEATURE, WareHouseModule())
            registerUserModule(ENTERPRISE_SALES_FEATURE, SalesModule())
            registerUserModule(ENTERPRISE_RETAIL_DEPOT_FEATURE, SalesDepotModule())
            registerUserModule(ENTERPRISE_RETAIL_DIRECT_FEATURE, SalesDirectRetailModule())
            registerUserModule(ENTERPRISE_CUSTOMER_INVENTORY_FEATURE, SalesCustomerInventoryModule())
            registerUserModule(ENTERPRISE_RETAIL_RECEIPT_FEATURE, SalesReceiptModule())
            registerUserModule(ENTERPRISE_RETAIL_RECEIPT_TAX_GENERATOR_FEATURE, SaleTaxGenerationModule())
            registerUserModule(ENTERPRISE_RETAIL_RECEIPT_PRINTER_FEATURE, SalesPrinterModule())
            registerUserModule(ENTERPRISE_SALES_OFFLINE_CHECKER_FEATURE, SalesOfflineCheckerModule())
            registerUserModule(ENTERPRISE_VENDOR_FEATURE, VendorModule())
            registerUserModule(ENTERPRISE_AUDITOR_FEATURE, AuditorModule())
            registerUserModule(ENTERPRISE_MERCHANDISER_FEATURE, MerchandiserModule())
            registerUserModule(ENTERPRISE_INVENTORY_FEATURE, InventoryModule())
        }

        @JvmStatic
        fun registerUserModule(name:String, module: SabianModule):Boolean{
            userRoles[name] = module
            return true
        }

        /**
         * Uses the same replace-on-duplicate rule as registerUserModule, but for modules that are
         * active regardless of options.
         */
        fun registerDefaultUserModule(name: String, module: SabianModule){
            defaultFeatures[name] = module
        }

        @JvmStatic
        private fun loadUserModules(context: Context){
            getAllActiveModules().forEach { (k, v) ->
                v.init(context)
            }
        }

        @JvmStatic
        private fun unLoadUserModules(context: Context){
            getAllActiveModules().forEach { (k, v) ->
                v.deInit(context)
            }
        }

        @JvmStatic
        private fun getAllActiveModules(sorted:Boolean = true):Map<String, SabianModule> {
            val modules = linkedMapOf<String, SabianModule>()
            modules.putAll(defaultFeatures)
            modules.putAll(getActiveUserModules())

            if (sorted){
                // toMap keeps the sorted order, so callers iterate from highest priority down.
                return modules.toList().sortedByDescending { (k,v)->v.getPriority()}.toMap()
            }

            return modules
        }

        @JvmStatic
        private fun getActiveUserModules(): LinkedHashMap<String, SabianModule> {

            val modules = linkedMapOf<String, SabianModule>()
            try {
                // A null option yields an empty map, which leaves only the default features
                // active.
                var uwanjaniUserFeatures = NortatraOptions.getOption("USER_FEATURES")
                if(uwanjaniUserFeatures != null){
                    val userFeatures = GetStandardGson().fromJson(uwanjaniUserFeatures, Array<String>::class.java)

                    //Remove the default user option
                    val activeModules = userRoles.filter {
                        userFeatures.contains(it.key)
                    }.filterNot {
                        // This key is dropped even when it is both registered and listed.
                        it.key == "UWANJANI_ENTERPRISE";
                    }

                    modules.putAll(activeModules)

                    WriteLog("Total enterprise active user features are ${activeModules.size}")
                }
            } catch (ex:Exception) {
                WriteLog("Could not get user features " + ex.message)
                ex.printStackTrace()
            }

            return modules
        }

        @JvmStatic
        fun loadUserModuleByKey(context: Context, key:String){
            val module = getAllActiveModules()[key]
            module?.init(context)
        }

        @JvmStatic
        fun unLoadUserModuleByKey(context: Context, key:String){
            val module = getAllActiveModules()[key]
            module?.deInit(context)
        }

        @JvmStatic
        fun getUserModule(name: String) : SabianModule? {
            return userRoles[name]
        }

        @JvmStatic
        fun isModuleActive(name: String) : Boolean {
            return getUserModule(name) != null
        }

    }

}
