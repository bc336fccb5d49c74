/*
 * Keeps a pending-receipt counter on a SalesMainViewModel drawer menu item in step with receipt
 * notifications. View-model load broadcasts drive the lifecycle: init adds the menu item and, when
 * real-time updates are on, subscribes to four receipt topics; before-load-data reloads the
 * pending record hashes; load-data redraws the counter; deinit disposes subscriptions and cancels
 * running coroutines. Event handlers change pendingIDs and totalPending under one shared lock on
 * the view model's io dispatcher, then redraw the menu on its ui dispatcher once that work has
 * finished.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.obsevers

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.operations.notifications.SabianDisposable
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjani.viewModels.utilities.elements.menus.DrawerMenu
import com.nortatra.uwanjaniE.modules.sales.features.receipts.SaleReceiptNotificationCenter
import com.nortatra.uwanjaniE.modules.sales.features.receipts.managers.SalesReceiptsRecordsManager
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesMainViewModel
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord
import java.util.Observable
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * When no manager is injected, each menu step builds a new SalesReceiptsRecordsManager from the
 * view model's application.
 */
class SaleReceiptNotificationViewModelObserver(private val manager: SalesReceiptsRecordsManager? = null) :
    SabianObserver() {
    companion object {
        const val MENU_ID = "receipts"
        const val GROUP_MENU_ID = MENU_ID
        const val GROUP_POSITION = 25
    }

    private var totalPending = 0L
    /**
     * Keyed by notification topic; each entry pairs the callback with the disposable returned by
     * the subscription, so deinit can release it.
     */
    private var subscribers = hashMapOf<String, Observer>()
    /**
     * Hash codes of the records counted as pending; membership decides whether an event changes
     * totalPending, so the same record is not counted twice.
     */
    private val pendingIDs = ArrayList<Int>()
    private val lock = Object()
    private var isRealTimeUpdateEnabled: Boolean = true

    /**
     * Only ActionViewModelLoad broadcasts are handled, and their argument is cast to its Payload;
     * other observables are ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        when (o) {
            is ActionViewModelLoad -> loadViewModel(arg as ActionViewModelLoad.Payload)
        }
    }

    private fun loadViewModel(payload: ActionViewModelLoad.Payload) {
        // Payloads for any other view model type are ignored.
        if (payload.viewModel !is SalesMainViewModel) return
        if (payload.launchType == ActionViewModelLoad.VIEWMODEL_LOAD_INIT) {
            viewModelCreateMenu(payload)
            if (isRealTimeUpdateEnabled) {
                viewModelRegisterEvents(payload)
            }
        }
        if (
            payload.launchType == ActionViewModelLoad.VIEWMODEL_BEFORE_LOAD_DATA
        ) {
            viewModelLoadMenuData(payload)
        }
        if (
            payload.launchType == ActionViewModelLoad.VIEWMODEL_LOAD_DATA
        ) {
            viewModelRefreshMenu(payload)
        }
        if (isRealTimeUpdateEnabled) {
            if (payload.launchType == ActionViewModelLoad.VIEWMODEL_LOAD_DEINIT) {
                viewModelUnRegisterEvents(payload)
            }
        }
    }

    private fun viewModelCreateMenu(payload: ActionViewModelLoad.Payload) {
        val manager = manager ?: SalesReceiptsRecordsManager(payload.viewModel.currentApplication)
        totalPending = manager.getAllPendingCount()
        val item =
            DrawerMenuItem("Pending Receipts", R.drawable.vc_barcode_2).setID(MENU_ID)
                .setHasNotification(true)
                .setNotificationCounter(totalPending)
                .setDrawerItemClickListener {
                    payload.viewModel.drawerMenu.selectItem(it.ID, it)
                }
        item.setNotificationTypeFromCounter()
        payload.viewModel.drawerMenu.addItem(GROUP_MENU_ID, item, GROUP_POSITION, 0)
    }

    private fun viewModelLoadMenuData(payload: ActionViewModelLoad.Payload) {
        val manager = manager ?: SalesReceiptsRecordsManager(payload.viewModel.currentApplication)
        // Records are identified only by hashCode, so two pending records with equal hashes are
        // counted once.
        val pendingHashes = manager.getAllPending().map { it.hashCode() }
        // The list and the total are replaced together under the lock, so event coroutines never
        // see one without the other.
        synchronized(lock) {
            totalPending = pendingHashes.size.toLong()
            pendingIDs.clear()
            pendingIDs.addAll(pendingHashes)
        }
        SabianUtilities.WriteLog("Total pending ${totalPending}")
    }

    private fun viewModelRefreshMenu(payload: ActionViewModelLoad.Payload) {
        updateMenuCounter(payload.viewModel.drawerMenu)
    }

    private data class Observer(
        var action: (record: SaleReceiptRecord) -> Unit,
        var disposable: SabianDisposable? = null
    )

    /**
     * Tax-id-created and printed events lower the count only for completed records; both failure
     * events raise it.
     */
    private fun viewModelRegisterEvents(payload: ActionViewModelLoad.Payload) {
        val viewModel = payload.viewModel
        subscribers["on.receipt.tax_id.created"] = Observer(
            action = { record ->
                if (record.isCompleted())
                    decreaseAndUpdateTotalPending(viewModel, record)
            }
        )
        subscribers["on.receipt.printed"] = Observer(
            action = { record ->
                if (record.isCompleted()) {
                    decreaseAndUpdateTotalPending(viewModel, record)
                }
            }
        )
        subscribers["on.receipt.printed.failed"] = Observer(
            action = { record ->
                increaseAndUpdateTotalPending(viewModel, record)
            }
        )
        subscribers["on.receipt.tax_id.failed"] = Observer(
            action = { record ->
                increaseAndUpdateTotalPending(viewModel, record)
            }
        )
        /**
         * Subscribes only after all four entries exist, storing each disposable on its entry.
         */
        subscribers.forEach {
            it.value.disposable = SaleReceiptNotificationCenter.instance
                .observe(it.key, it.value.action)
        }
    }

    private fun viewModelUnRegisterEvents(payload: ActionViewModelLoad.Payload) {
        // Nulling the disposable after disposing it means a repeated deinit disposes nothing
        // twice.
        subscribers.values.forEach { observer -> observer.disposable?.let { it.dispose(); observer.disposable = null } }
        subscribers.clear()
        pendingIDs.clear()
        // cancelChildren stops in-flight counter jobs but leaves the scope usable for a later
        // init.
        scope.coroutineContext.cancelChildren()
    }

    private val scope by lazy {
        // SupervisorJob keeps one failed child from cancelling the other counter jobs.
        CoroutineScope(Dispatchers.Default + SupervisorJob())
    }

    private fun increaseAndUpdateTotalPending(viewModel: SabianViewModel, record: SaleReceiptRecord) {
        val drawerMenu = viewModel.drawerMenu
        // Set only when the record was not already counted as pending
        var hasChange = false
        // For example, if a failed record with hash 42 arrives twice, the first event adds 42 and
        // moves the total from 3 to 4; the second returns early, so hasChange stays false.
        val job = scope.launch(viewModel.ioDispatcher) {
            synchronized(lock) {
                if (pendingIDs.contains(record.hashCode())) return@launch
                pendingIDs.add(record.hashCode())
                totalPending++
                hasChange = true
            }
        }
        scope.launch(viewModel.uiDispatcher) {
            // Joining first ensures hasChange is read only after the io job has set it.
            job.join()
            if (hasChange) {
                updateMenuCounter(drawerMenu)
            }
        }
    }

    private fun decreaseAndUpdateTotalPending(viewModel: SabianViewModel, record: SaleReceiptRecord) {
        val drawerMenu = viewModel.drawerMenu
        // For example, a completed record whose hash is in pendingIDs lowers the total from 4 to
        // 3; a second event for it finds nothing to remove and leaves 3.
        val job = scope.launch(viewModel.ioDispatcher) {
            synchronized(lock) {
                // The decrement only happens when the hash was actually removed from pendingIDs.
                if (pendingIDs.remove(record.hashCode())) {
                    totalPending--
                }
            }
        }
        scope.launch(viewModel.uiDispatcher) {
            job.join()
            // Redraws after every decrease event, even when nothing was removed.
            updateMenuCounter(drawerMenu)
        }
    }

    internal fun updateMenuCounter(drawerMenu: DrawerMenu) {
        synchronized(lock) {
            // Clamps negative totals to zero before display. For example, a total of -1 is
            // shown as 0.
            totalPending = max(totalPending, 0L)
            // Builds an item that carries only the notification settings and passes it to
            // updateMenuItem for the receipts entry in its group.
            val item = DrawerMenuItem()
                .setHasNotification(true)
                .setNotificationCounter(totalPending)
            item.setNotificationTypeFromCounter()
            drawerMenu.updateMenuItem(GROUP_MENU_ID, MENU_ID, item, true, true)
        }
    }

    /**
     * Returns a fixed identifier for this observer.
     */
    override fun getID(): String {
        return "SaleReceiptNotificationViewModelObserver"
    }
}
