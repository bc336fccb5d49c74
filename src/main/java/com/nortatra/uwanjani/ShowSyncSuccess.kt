/*
 * Marks the loader successful, then applies the synced data to preferences before updating home
 * content.
 */
package com.nortatra.uwanjani

import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.structures.data.OnlineSyncData

internal fun showSyncSuccess(home: Home, response: StateData.Response<OnlineSyncData>?){
    home.loader.showSuccess()
    // A null response or null data throws here.
    val data = response!!.data!!
    home.preferences.refreshUserPreferences(data)
    home.updateContent(data)
}
