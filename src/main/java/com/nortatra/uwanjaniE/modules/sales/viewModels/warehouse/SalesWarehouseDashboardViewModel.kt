/*
 * Builds the warehouse sales dashboard's four action tiles and keeps them in step with attendance.
 * When the parent calls initSalesParameters, the tiles are rebuilt into an insertion-ordered map
 * and copied into contentItems, which onSalesParametersLoad then posts to content. Tile clicks
 * either start the attendance flow or post the chosen tile through selectedItem. After a check-in
 * is finalized, updateItem patches the listed tiles off the main thread and posts each change with
 * its list position through updatedItem.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.DashboardAction
import kotlinx.coroutines.launch

class SalesWarehouseDashboardViewModel(app: Application) : SalesWarehouseAttendanceViewModel(app) {
    companion object {
        const val ITEM_CHECK_IN_ID = "checkin"
        const val ITEM_CHECK_OUT_ID = "checkout"
        const val ITEM_SALES_ID = "retail"
        const val ITEM_REPORT_ID = "report"
    }

    /**
     * Keyed by tile ID, so registering a second action with the same ID replaces the first while
     * keeping its original position in iteration order.
     */
    private val items = mutableMapOf<String, DashboardAction>()
    internal var contentItems = arrayListOf<DashboardAction>()

    /**
     * Set from the "needsRefresh" bundle entry in initWarehouse and stays false when no bundle is
     * given.
     */
    var _needsRefresh = false
    var content: ViewModelData<ArrayList<DashboardAction>> = ViewModelData()
    var selectedItem: ViewModelData<Pair<String, DashboardAction>> = ViewModelData()
    /**
     * Carries the tile's index in contentItems, so observers can refresh a single row instead of
     * the whole list.
     */
    var updatedItem: ViewModelData<Pair<Int, DashboardAction>> = ViewModelData()

    /**
     * Both collections are cleared first, so calling this again rebuilds the tiles rather than
     * appending duplicates.
     */
    private fun initDashboardItems() {
        items.clear()
        contentItems.clear()

        loadDashboardItems()

        callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_DATA)

        // The map keeps insertion order, so the list reads check in, sales, report, check out.
        contentItems.addAll(items.values.toList())
    }

    private fun loadDashboardItems() {
        registerItem(DashboardAction(
            ITEM_CHECK_IN_ID,
            "Check In",
            R.drawable.vc_check_in_24dp
        ).setOnClickAction({
            // The success flag is taken from the warehouse's last attendance and is false while no
            // warehouse is set.
            proceedToCheckIn()
        }, true).setIsSuccess(_currentWarehouse?.lastAttendanceWasCheckIn() ?: false))

        registerItem(DashboardAction(
            ITEM_SALES_ID,
            terms._salesTerm,
            R.drawable.vc_dollar_sign_24dp
        ).setOnClickAction({
            // Sales is only selected once the check-in guard lets it through, while the report
            // tile is selected directly.
            proceedIfCheckedIn {
                selectItem(ITEM_SALES_ID)
            }
        }, true))

        registerItem(DashboardAction(
            ITEM_REPORT_ID,
            "Report",
            R.drawable.vc_add_shopping_cart_24dp
        ).setOnClickAction({
            selectItem(ITEM_REPORT_ID)
        }, true))

        registerItem(DashboardAction(
            ITEM_CHECK_OUT_ID,
            "Check Out",
            R.drawable.vc_check_in_24dp
        ).setOnClickAction({
            proceedToCheckOut()
        }, true).setIsSuccess(_currentWarehouse?.lastAttendanceWasCheckOut() ?: false))
    }

    override fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel) {
        super.initWarehouse(bundle, viewModel)

        if (bundle != null) {
            _needsRefresh = bundle.getBoolean("needsRefresh", false)
        }

        SabianUtilities.WriteLog("Needs refresh $_needsRefresh")
    }

    override fun initSalesParameters() {
        super.initSalesParameters()
        initDashboardItems()
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        content.postValue(contentItems)
    }

    /**
     * Ignores action.ID, so the map key and the action's own ID can differ when this overload is
     * called directly.
     */
    fun registerItem(id: String, action: DashboardAction) {
        items[id] = action
    }

    fun registerItem(action: DashboardAction) {
        registerItem(action.ID, action)
    }

    fun selectItem(id: String) {
        // An ID with no registered tile returns before posting, leaving selectedItem unchanged.
        selectedItem.postValue(Pair(id, items[id] ?: return))
    }

    // Copies the set fields of newAction onto the listed action in the background,
    // then publishes the changed entry once that work has finished.
    private fun updateItem(id: String, newAction: DashboardAction) {
        var updated = true
        lateinit var updatedPayload: Pair<Int, DashboardAction>

        val syncJob = viewModelScope.launch(ioDispatcher) {
            // The ID is set before the lookup because indexOf compares newAction against the
            // listed actions.
            newAction.ID = id

            val itemId = contentItems.indexOf(newAction)
            // With no match the flag stays false, so the UI coroutine skips posting and never
            // reads the uninitialised payload.
            if (itemId <= -1) {
                SabianUtilities.WriteLog("No id for action $id id is $itemId")
                updated = false
                return@launch
            }

            val action = contentItems[itemId]
            // Only fields that are non-null on newAction are copied, so a patch built with just
            // setIsEnabled leaves the title, icon and handlers as they were.
            newAction.onClickAction?.let { action.setOnClickAction(it) }
            newAction.onDisableClickAction?.let { action.setOnDisableClickAction(it) }
            newAction.title?.let { action.title = it }
            newAction.isEnabled?.let { action.isEnabled = it }
            newAction.type?.let { action.type = it }
            newAction.vectorIcon?.let { action.vectorIcon = it }

            contentItems[itemId] = action

            updatedPayload = Pair(itemId, action)
        }

        viewModelScope.launch(uiDispatcher) {
            // Waits for the background patch to finish, so updated and updatedPayload hold their
            // final values before being read.
            syncJob.join()
            if (updated) {
                updatedItem.postValue(updatedPayload)
            }
        }
    }

    override fun finalize(attendance: SabianAttendance) {
        super.finalize(attendance)

        // Only a check-in changes the tiles: check in becomes disabled and marked successful,
        // while check out, sales and report become enabled; other attendance leaves them
        // untouched.
        if (attendance.isCheckIn) {
            updateItem(ITEM_CHECK_IN_ID, DashboardAction()
                .setIsEnabled(false)
                .setIsSuccess(true)
            )

            updateItem(ITEM_CHECK_OUT_ID, DashboardAction().setIsEnabled(true))
            updateItem(ITEM_SALES_ID, DashboardAction().setIsEnabled(true))
            updateItem(ITEM_REPORT_ID, DashboardAction().setIsEnabled(true))
        }
    }
}
