/*
 * Adds two vendor rows, issues and returns, to the offline data list. update ignores arguments
 * that are not offline-list payloads, and payloads whose load type is not OFFLINE_LOAD_LIST. For
 * the rest, initList asks the payload's manager for pending offline action counts and adds one
 * counted item for each kind.
 */
package com.nortatra.uwanjaniE.modules.vendors.observers

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.offline.models.OfflineItem
import com.nortatra.uwanjani.broadcasters.ActionOfflineDataListLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import java.util.Observable

class OfflineListObserver : SabianObserver() {
    override fun update(o: Observable?, arg: Any?) {

        val payload = arg as? ActionOfflineDataListLoad.Payload ?: return


        if (payload.loadType != ActionOfflineDataListLoad.OFFLINE_LOAD_LIST) return

        initList(payload)

    }

    private fun initList(payload: ActionOfflineDataListLoad.Payload) {
        // Issues counts "salesIssue" actions and Returns counts "salesReturn" actions.
        val issuesCount = payload.manager.getOfflineActionCount("salesIssue")
        val returnsCount = payload.manager.getOfflineActionCount("salesReturn")
        // The items are added in array order, so Issues is added before Returns. Their ids 400 and
        // 401 stay fixed on every load.
        val items = arrayOf(
            OfflineItem(
                400,
                "Issues",
                R.drawable.vc_business_24dp
            ).setCounter(issuesCount),
            OfflineItem(
                401,
                "Returns",
                R.drawable.vc_add_shopping_cart_24dp
            ).setCounter(returnsCount)

        )

        for (item in items) {
            payload.addOfflineItem(item)
        }
    }

    override fun getID(): String {
        // The id is fixed, so every instance reports the same id.
        return "VendorOfflineListObserver"
    }
}
