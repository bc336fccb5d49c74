/*
 * Handles one outlet filter load. onBeforeLoad recreates the activity's outlet list and shows the
 * modal loader. onSuccess appends the fetched outlets and rebuilds the modal's items. onError
 * offers a retry through the shared action ref. onSuccess depends on the list that onBeforeLoad
 * created.
 */
package com.nortatra.uwanjani.admin

import com.dorbevan.modals.SabianListModal
import com.dorbevan.modals.SabianListModal.ListItem
import com.nortatra.uwanjani.structures.SabianOutlet
import kotlin.jvm.internal.Ref

class OutletFilterLoadListener(
    private val activity: AdminHomeActivity,
    private val listModal: SabianListModal,
    private val outletLoadAction: Ref.ObjectRef<() -> Unit>
) : AdminHomeActivity.FilterLoadListener<SabianOutlet> {

    override fun onBeforeLoad() {
        activity.outlets = ArrayList()
        // A pseudo-outlet with ID -1 sits at index 0, so All Outlets is always listed above the
        // fetched outlets; two fetched outlets give three items.
        activity.outlets?.add(0, SabianOutlet().setName("All Outlets").setOutletID(-1L))
        listModal.getError()?.hideError()
        listModal.getLoader().setLoaderText( "Loading outlets..." )
        listModal.getLoader().show()
    }

    override fun onSuccess(data: Array<SabianOutlet>) {
        listModal.getLoader().hide()
        val outlets = data.toList()
        val listItems = ArrayList<ListItem>()
        activity.outlets?.addAll( outlets )
        activity.outlets?.forEach { outlet ->
            listItems.add(ListItem(outlet.name).setID(outlet.outletID).setImageUrl(outlet.image))
        }
        listModal.setListItems(listItems, true)
    }

    override fun onError(title: String, message: String, statusCode: Int) {
        listModal.getLoader().hide()
        // The current load action is looked up when retry is tapped
        listModal.getError().showError("$title : $message", "Retry") { outletLoadAction.element?.invoke() }
    }
}
