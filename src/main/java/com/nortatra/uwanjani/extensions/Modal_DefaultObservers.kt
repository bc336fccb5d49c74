/*
 * Wires a view model's LiveData streams to on-screen feedback for an activity: plain errors become
 * messages, fatal errors and alerts become modals, and list, grid and image alerts each open their
 * own modal. Every observer is registered against the activity's lifecycle, so updates are
 * delivered only while the activity is active and the observers go away with it.
 */
package com.nortatra.uwanjani.extensions

import android.app.Dialog
import androidx.lifecycle.Observer

import com.dorbevan.modals.SabianImageModal
import com.dorbevan.modals.SabianListModal
import com.dorbevan.modals.grid.SabianGridModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

fun Dialog.registerDefaultObservers(activity: SabianActivity, viewModel: SabianViewModel) {

    viewModel.error.observe(activity, Observer {
        SabianUtilities.DisplayMessage(activity, it.message)
    })

    // A fatal error closes the activity once the modal is dismissed
    viewModel.fatalError.observe(activity, Observer {
        val title = it.title
        // An empty title falls back to the header "Error".
        val headerText = if (SabianUtilities.IsStringEmpty(title)) "Error" else title
        SabianUtilities.DisplayModal(activity, headerText, it.message,
                "Close", null, { activity.finish() }, null)
    })

    viewModel.alert.observe(activity, Observer {
        val (title, message, confirmText, cancelText, confirmAction, cancelAction) = it
        SabianUtilities.DisplayModal(activity, title, message, confirmText,
                cancelText, { confirmAction.invoke() }, { cancelAction!!.invoke() })
    })

    viewModel.listAlert.observe(activity, Observer {
        val modal = SabianListModal(activity)
        modal.setTitle(it.title)
        modal.setEnableSearch(it.allowSearch)
        modal.setListItems(it.items)
        // Only the selected item is passed on; the modal's second callback argument is ignored.
        modal.setOnListItemSelectedListener { selected, _ -> it.onSelected(selected) }

        modal.show()
    })

    viewModel.gridAlert.observe(activity, Observer {
        val modal = SabianGridModal(activity)
        modal.setTitle(it.title)
        modal.setSpanCount(it.spanCount)
        modal.setItems(it.items)
        modal.show()
    })

    viewModel.imageAlert.observe(activity, Observer {
        val modal = SabianImageModal(activity)

        val image = it.bitmap

        val imageUrl = it.url

        // A bitmap takes precedence over the URL; with neither, no image is set before the modal
        // is shown.
        if (image != null) modal.setImage(image)
        else if (imageUrl != null) modal.setImage(imageUrl)

        modal.show()
    })
}
