/*
 * Counts queued offline actions and decides whether they need syncing, then publishes that as an
 * OfflinePayload. init falls back to the logged-in user and a new action manager when none were
 * passed, and builds the payload; afterInit posts it, so init must run first.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianUser

class Offline(private val context: Context,
              private var manager: OfflineActionManager?      = null,
              private var currentUser: SabianUser?            = null) {

    @Throws(SabianException::class)
    private fun initElements(){
        val loggedCurrentUser = currentUser ?: NortatraHelper.getCurrentUser(context)
        currentUser = loggedCurrentUser
        manager = manager ?: OfflineActionManager(context = context, currentUser = loggedCurrentUser)
    }
    var _offline : OfflinePayload? = null
    val offline = ViewModelData<OfflinePayload>()

    fun init (){
        try {
            initElements()

        } catch (e: Exception){ e.printStackTrace(); return }
        val actionsCount =  manager!!.offlineActionCount
        // Sync is needed only when at least one action is queued and the network is on.
        _offline = OfflinePayload(actionsCount, (actionsCount > 0L && SabianUtilities.IsNetworkOn(context)), false)
        SabianUtilities.WriteLog("Total offline ${actionsCount}")


    }

    fun afterInit(){
        if(_offline != null) this.offline.postValue(_offline)
    }
}
