/*
 * Keeps SabianModule instances in two ordered maps: default modules, which are always active, and
 * user modules, which are active only when their key appears in the JSON string array stored under
 * USER_FEATURES. init must run first, since it sets the lateinit context and maps, registers
 * modules and then inits every active module in descending priority. Active status is read from
 * the options store on each call, so a changed list takes effect at the next lookup. deInit tears
 * modules down and can remove the list.
 */
package com.nortatra.uwanjani.helpers.features

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraOptions
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.EnterpriseModule

class UserFeatureHelper {

    companion object {

        @JvmStatic
        var hasInitialized : Boolean = false
        const val OPTION_KEY_FEATURES : String = "USER_FEATURES"
        const val FEATURE_ENTERPRISE : String = "UWANJANI_ENTERPRISE"


        @JvmStatic
        lateinit var defaultModules : LinkedHashMap<String, SabianModule>
        @JvmStatic
        lateinit var userModules : LinkedHashMap<String, SabianModule>
        @JvmStatic
        lateinit var context : Context

        @JvmStatic
        fun deInit(context: Context, deleteOption: Boolean) {
            this.context = context
            // Modules are unloaded before the option is deleted; in the other order, enabled user
            // modules would no longer count as active and would miss deInit.
            unLoadUserModules()
            hasInitialized = false

            if (deleteOption) {
                NortatraOptions.deleteOption(OPTION_KEY_FEATURES)
            }
        }

        @JvmStatic
        private fun getActiveUserModules() : LinkedHashMap<String, SabianModule> {
            val result = LinkedHashMap<String, SabianModule>()
            try {
                val features : String? = NortatraOptions.getOption(OPTION_KEY_FEATURES)
                if (features != null) {
                    // Keys in the array with no registered module are ignored, and the result
                    // keeps registration order rather than array order; a missing option or a
                    // parse error gives an empty map.
                    val array = SabianUtilities.GetStandardGson().fromJson(features, Array<String>::class.java)
                    val newMap = LinkedHashMap<String, SabianModule>()
                    for ((key, value) in userModules) {
                        if (array.contains(key)) {
                            newMap[key] = value
                        }
                    }
                    result.putAll(newMap)
                    SabianUtilities.WriteLog("Total active user features are "+newMap.size)
                }
            }
            catch(ex : Exception) {
                SabianUtilities.WriteLog("Could not get user features "+ex.message)
                ex.printStackTrace()
            }
            return result
        }

        @JvmStatic
        private fun getAllActiveModules(prioritySorted : Boolean = true) : Map<String, SabianModule> {
            val activeDefaultModules = LinkedHashMap<String, SabianModule>()
            activeDefaultModules.putAll(defaultModules)
            // User entries go in after defaults, so a user module that shares a key with a default
            // one replaces it.
            activeDefaultModules.putAll(getActiveUserModules())

            return if (prioritySorted) {
                // Higher priority comes first, so modules with priorities 1 and 5 put the 5 module
                // first; the sort is stable, so ties keep insertion order, and toMap keeps that
                // order.
                activeDefaultModules.toList().sortedByDescending { (_, value) -> value.getPriority() }.toMap()
            }
            else {
                activeDefaultModules
            }
        }

        @JvmStatic
        fun getUserModule(name: String): SabianModule? {
            // Looks only at registration, not at whether the feature is enabled.
            return userModules[name]
        }

        @JvmStatic
        fun init(context: Context, refresh: Boolean = false) {

            // refresh rebuilds both maps, so modules registered by callers since the last init are
            // dropped.
            if (refresh) {
                hasInitialized = false
            }
            if (hasInitialized) {

                SabianUtilities.WriteLog("Enterprise User types have already been initialized")
                return
            }

            this.context = context
            userModules = LinkedHashMap<String, SabianModule>()
            defaultModules = LinkedHashMap<String, SabianModule>()

            registerDefaultModules()
            registerUserModules()

            loadUserModules()
            hasInitialized = true
        }


        @JvmStatic
        fun isModuleActive(name: String): Boolean {
            // True only for a registered user module that the stored feature list enables.
            val module = getActiveUserModules()[name]
            return module != null
        }

        @JvmStatic
        fun loadUserModuleByKey(key: String) {
            val modules = getAllActiveModules()
            val mod = modules[key]
            // Only active modules are inited, and nothing checks whether this one already was, so
            // a repeat call inits it again.
            if (mod != null) {
                mod.init(context)
            }
        }

        @JvmStatic
        private fun loadUserModules() {
            for ((key, value) in getAllActiveModules(true)) {
                value.init(context)
            }
        }

        @JvmStatic
        fun registerDefaultModules() {

        }


        @JvmStatic
        fun registerUserModules() {
            val enterprise : SabianModule = EnterpriseModule()
            registerUserModule(FEATURE_ENTERPRISE, enterprise)
        }


        @JvmStatic
        fun registerUserModule(name: String, module: SabianModule): Boolean {
            // A repeated name replaces the earlier module, and the result is always true.
            userModules[name] = module
            return true
        }

        fun registerDefaultUserModule(name: String, module: SabianModule) {
            defaultModules[name] = module
        }

        @JvmStatic
        fun unLoadUserModuleByKey(key: String) {
            val modules = getAllActiveModules()
            val mod = modules[key]
            if (mod != null) {
                mod.deInit(context)
            }
        }

        @JvmStatic
        private fun unLoadUserModules() {
            // Teardown runs in the same priority order as loading, not in reverse.
            for ((_, value) in getAllActiveModules(true)) {
                value.deInit(context)
            }
        }

    }


}
