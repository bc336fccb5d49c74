/*
 * Feeds the offline-items repository a loader whose status carries only a count of pending offline
 * actions, with no item rows. The one injected OfflineActionManager supplies that count and is
 * also attached to the broadcast payload.
 */
package com.nortatra.uwanjaniE.repositories

import android.content.Context

import com.nortatra.uwanjani.broadcasters.ActionOfflineDataListLoad
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.repositories.OfflineItemsRepository
import com.nortatra.uwanjani.structures.offline.OfflineStatusData

class EOfflineItemsRepository(
    context: Context,
    private val manager: OfflineActionManager = OfflineActionManager(context)
) : OfflineItemsRepository(context) {

    /**
     * Each read of this property builds a new ELoader, so nothing is kept between reads.
     */
    override val loader : Loader
        get() = ELoader()

    protected inner class ELoader : OfflineItemsRepository.Loader() {

        override val data : OfflineStatusData get() {
            val data =
                OfflineStatusData()
            // Total comes from the manager, while items is always left as an empty list.
            data.total =  manager
                .offlineActionCount
            data.items =
                ArrayList()

            return data
        }

        override fun getEventPayload(
            statusData: OfflineStatusData
        ) : ActionOfflineDataListLoad.Payload {
            return ActionOfflineDataListLoad
                .buildPayload(context)
                .setLoadType(ActionOfflineDataListLoad.OFFLINE_LOAD_LIST)
                .setStatusData(statusData)
                .setManager(manager)
        }
    }
}
