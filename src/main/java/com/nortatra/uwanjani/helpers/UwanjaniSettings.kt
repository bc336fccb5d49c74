/*
 * Loads and saves the app settings as JSON under one options key, keeping the last loaded or
 * stored object in a static cache. Later calls return that cache without reading storage.
 * getSettings falls back to SabianAppSettings.getDefault when nothing is stored or loading throws,
 * and those defaults are never cached.
 */
package com.nortatra.uwanjani.helpers

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.structures.SabianAppSettings

class UwanjaniSettings {
    companion object {

        private var settings : SabianAppSettings? = null
        private const val APP_SETTINGS_KEY = "UwanjaniAppSettings"


        private fun defaultAppSettings() : SabianAppSettings {
            return SabianAppSettings.getDefault()
        }

        @JvmStatic
        fun getSettings(context: Context, refresh: Boolean = false) : SabianAppSettings {

            // refresh drops the cache so the stored JSON is parsed again.
            if (refresh) settings = null

            if (settings != null) {
                return settings!!
            }

            try {
                NortatraOptions.init(context)
                val settingsString = NortatraOptions.getOption(APP_SETTINGS_KEY, null)

                // A missing key returns fresh defaults on each call, and storage is re-read until
                // settings are saved.
                if (settingsString == null) {
                    return defaultAppSettings()
                }

                // Any read or parse error is caught below, logged and answered with defaults,
                // leaving the cache unset.
                settings = SabianUtilities.GetStandardGson().fromJson(settingsString, SabianAppSettings::class.java)
                SabianUtilities.WriteLog("USS : Retrieved app settings")
                return settings!!

            } catch (ex: Exception) {
                SabianUtilities.WriteLog("USS : Could not load settings "+ex.message)
                ex.printStackTrace()

            }
            return defaultAppSettings()
        }

        @JvmStatic
        fun storeSettings(context: Context, settings: SabianAppSettings?) {
            NortatraOptions.init(context)
            // The old value is deleted first, so a null argument or a failed serialization leaves
            // nothing stored, and the next uncached getSettings returns defaults.
            NortatraOptions.deleteOption(APP_SETTINGS_KEY)
            if (settings == null) {
                SabianUtilities.WriteLog("US : Settings could not be found")

                setSettings(null)
                return
            }

            try {
                val settingsString = settings.toJson()
                NortatraOptions.addOption(APP_SETTINGS_KEY, settingsString, true)
                SabianUtilities.WriteLog("US : Stored settings as "+settingsString)

                setSettings(settings)


            } catch (ex: Exception) {
                SabianUtilities.WriteLog("US : Settings could not be stored "+ex.message)
                ex.printStackTrace()
                setSettings(null)
            }
        }

        @JvmStatic
        fun setSettings(settings: SabianAppSettings?) {
            // Replaces only the cache; storage is not touched.
            this.settings = settings
        }
    }
}
