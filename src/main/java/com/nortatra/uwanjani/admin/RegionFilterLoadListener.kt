/*
 * Handles one region filter load. onBeforeLoad resets the activity's regions to a single All entry
 * and shows the modal loader. onSuccess appends the fetched regions and rebuilds the modal's items
 * from the whole list. onError hides the loader and shows a retry through the shared action ref.
 */
package com.nortatra.uwanjani.admin

import com.dorbevan.modals.SabianListModal
import com.dorbevan.modals.SabianListModal.ListItem
import com.nortatra.uwanjani.structures.SabianRegion
import kotlin.jvm.internal.Ref

class RegionFilterLoadListener(
    private val activity: AdminHomeActivity,
    private val listModal: SabianListModal,
    private val regionLoadAction: Ref.ObjectRef<() -> Unit>
) : AdminHomeActivity.FilterLoadListener<SabianRegion> {

    override fun onBeforeLoad() {
        activity.regions = ArrayList()
        // The All entry uses -1 for both route and region ID and stays first, so three fetched
        // regions give four list items with All at the top.
        activity.regions?.add(SabianRegion().setRouteID( -1L ).setID( -1L ).setName("All"))
        listModal.getError().hideError()
        listModal.getLoader().setLoaderText( "Loading regions..." )
        listModal.getLoader().show()
    }

    override fun onSuccess(data: Array<SabianRegion>) {
        listModal.getLoader().hide()
        val regions = data.toList()
        activity.regions?.addAll( regions )
        val listItems = ArrayList<ListItem>()
        activity.regions?.forEach { region ->
            listItems.add(ListItem(region.name).setID(region.ID))
        }
        listModal.setListItems(listItems, true)
    }

    override fun onError(title: String, message: String, statusCode: Int) {
        listModal.getLoader().hide()
        // The current load action is looked up when retry is tapped
        listModal.getError().showError("$title : $message", "Retry") { regionLoadAction.element.invoke() }
    }
}
