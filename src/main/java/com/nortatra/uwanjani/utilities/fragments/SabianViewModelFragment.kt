package com.nortatra.uwanjani.utilities.fragments

import androidx.lifecycle.Observer
import com.dorbevan.modals.SabianListModal
import com.dorbevan.modals.grid.SabianGridModal
import com.dorbevan.utilities.SabianFragment
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.operations.ActivityViewModelActions
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

/**
 * Base fragment that turns a SabianViewModel's events into messages, modals and custom actions.
 */
open class SabianViewModelFragment : SabianFragment() {
    /**
     * Action key to handler map, filled by subclasses in initViewModelActionKeys.
     */
    protected val viewModelActions = ActivityViewModelActions()

    /**
     * Register default observers for view model.
     *
     * The observers follow the view's lifecycle, so this is called once the view exists.
     *
     * @param viewModel An instance of the viewModel
     */
    protected open fun registerDefaultObservers(viewModel: SabianViewModel) {

        // register to the all actions event as a master handler.
        viewModel.actions.current.observe(viewLifecycleOwner, Observer {

            // Call registerDefaultObservers once per view model. Each call adds another set of
            // observers, so every event would be handled more than once.
            val viewModelKey = it.key

            // Actions with no registered handler are ignored.
            viewModelActions.getAction(viewModelKey)?.invoke(it)
        })

        // register to when the view model is ready
        viewModel.onReady.observe(viewLifecycleOwner, Observer {
            // A false value does not trigger onViewModelReady.
            if (it) {
                onViewModelReady()
            }
        })

        // register to the error event to display a message
        viewModel.error.observe(viewLifecycleOwner, Observer {
            val error = it

            SabianUtilities.DisplayMessage(context, error.message)
        })

        // register to the fatal error event to display a modal
        viewModel.fatalError.observe(viewLifecycleOwner, Observer {
            val error = it

            SabianUtilities.DisplayModal(
                context,
                if (SabianUtilities.IsStringEmpty(error.title)) "Error" else error.title,
                error.message,
                "Close",
                null,
                { _ ->
                },
                null
            )
        })

        // register to the modal event to handle display of modal.
        viewModel.alert.observe(viewLifecycleOwner, Observer {

            // Destructuring is positional, so reordering the alert's properties would silently
            // swap these values.
            val (title, message, confirmText, cancelText, confirmAction, cancelAction) = it

            SabianUtilities.DisplayModal(
                context,
                title,
                message,
                confirmText,
                cancelText,
                { d ->
                    confirmAction.invoke()
                },
                { d ->
                    cancelAction?.invoke()
                }
            )
        })

        // register for the list alert (display modals with a list of items)
        viewModel.listAlert.observe(viewLifecycleOwner, Observer {

            val (title, items, itemSelectedHandler, enableSearch) = it

            // requireContext throws if the fragment is not attached when the event arrives.
            val listModal = SabianListModal(requireContext())

            listModal.setTitle(title)
            listModal.setEnableSearch(enableSearch)
            listModal.setListItems(items)
            // Only the item is passed on; the second listener argument is ignored.
            listModal.setOnListItemSelectedListener { item, _ ->
                itemSelectedHandler(item)
            }
            listModal.show()
        })

        // register for the grid alert (display modals with a grid of items)
        viewModel.gridAlert.observe(viewLifecycleOwner, Observer {

            val gridModal = SabianGridModal(requireContext())

            gridModal.setTitle(it.title)
            gridModal.setSpanCount(it.spanCount)
            gridModal.setItems(it.items)
            gridModal.show()

        })
    }

    /**
     * Function to register custom view model action handlers
     */
    protected open fun initViewModelActionKeys() {}

    /**
     * This is the handler that is triggered when the view model is ready
     */
    protected open fun onViewModelReady() {}
}
