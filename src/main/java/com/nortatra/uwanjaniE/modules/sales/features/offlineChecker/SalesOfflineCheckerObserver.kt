/*
 * When one of four sales or vendor stock view models broadcasts its initial load, checks for
 * pending offline actions. If the network is on and actions are pending or a sync to online is
 * running, it throws a SabianException that carries a title, a message and one response action.
 * That action closes the view model; when records wait for sync, it first posts the offline
 * payload to the view model's offline live data. With the network off, or with nothing pending and
 * no sync running, nothing is thrown.
 */
package com.nortatra.uwanjaniE.modules.sales.features.offlineChecker

import android.content.Context

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.services.UwanjaniSyncService
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.ResponseAction
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjani.viewModels.utilities.elements.OfflinePayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesSellViewModel
import com.nortatra.uwanjaniE.modules.vendors.viewModels.VendorSingleViewModel
import com.nortatra.uwanjaniE.modules.vendors.viewModels.VendorStockIssueViewModel
import com.nortatra.uwanjaniE.modules.vendors.viewModels.VendorStockReturnViewModel

import java.util.Observable

/**
 * Checks for offline records when sales/stock view models load and prompts the user
 */
class SalesOfflineCheckerObserver : SabianObserver() {

    /**
     * Launch types that trigger a check; update looks up its handler by this same value.
     */
    private val viewModelActions: Array<Int> = arrayOf(
            ActionViewModelLoad.VIEWMODEL_LOAD_INIT
    )

    /**
     * Matched with isInstance, so subclasses of these view models are checked too.
     */
    private val salesStockViewModels = arrayOf(
            SalesSellViewModel::class.java,
            VendorSingleViewModel::class.java,
            VendorStockIssueViewModel::class.java,
            VendorStockReturnViewModel::class.java
    )

    override fun update(o: Observable?, arg: Any?) {
        val payload = arg as? ActionViewModelLoad.Payload ?: return

        //Only consider viewmodels defined above
        val viewModel = payload.viewModel
        if(salesStockViewModels.find { item -> item.isInstance(viewModel) } == null){
            return
        }

        if(viewModelActions.contains(payload.launchType)) {
            // Maps each launch type to its handler; a type listed in viewModelActions without an
            // entry here does nothing, because of the safe call.
            val actions = hashMapOf<Int, () -> Unit>().apply {
                this[ActionViewModelLoad.VIEWMODEL_LOAD_INIT] = { checkOffline(payload.viewModel) }
            }

            actions[payload.launchType]?.invoke()
        }
    }

    private fun checkOffline(viewModel: SabianViewModel){
        // Starts at a count of 0 with no sync needed; the fields are only filled in when the
        // network is on.
        val offline = OfflinePayload(0, false)

        if(SabianUtilities.IsNetworkOn(viewModel.currentApplication as Context)){
            // For example, a count of 3 makes needsSync true, while 0 leaves the prompt depending
            // only on whether a sync to online is running.
            val syncCount = OfflineActionManager(viewModel.currentApplication as Context).offlineActionCount
            val needsSync = syncCount > 0

            offline.count = syncCount
            offline.needsSync = needsSync
            offline.isSyncing = UwanjaniSyncService.isSyncingToOnline()

            showOfflineRecordsStatus(viewModel, offline)
        }
    }

    @Throws(SabianException::class)
    private fun showOfflineRecordsStatus(viewModel: SabianViewModel, offlinePayload: OfflinePayload){
        val needsSync = offlinePayload.needsSync
        val isSyncing = offlinePayload.isSyncing

        // With nothing pending and no sync running, the method returns without throwing, so the
        // view model loads normally.
        if(needsSync || isSyncing) {
            val context = viewModel.currentApplication

            val title: String
            val msg: String
            var action: IResponseAction = IResponseAction{ viewModel.close(false) }
            var actionTitle = "Okay"

            // Syncing wins: if a sync is running while records are also pending, the syncing text
            // and a plain close are used, and the payload is not posted.
            if(isSyncing){
                title = context.getString(R.string.ent_sales_stock_offline_syncing_title)
                msg = context.getString(R.string.ent_sales_stock_offline_syncing)
                action = IResponseAction{ viewModel.close(false) }
            } else if(needsSync){
                title = context.getString(R.string.ent_sales_stock_offline_found_title)
                msg = context.getString(R.string.ent_sales_stock_offline_found)
                action = IResponseAction{
                    // postValue delivers on the main thread asynchronously, so observers may
                    // receive the payload after close(false) has run.
                    viewModel.offline.offline.postValue(offlinePayload)
                    viewModel.close(false)
                }
                actionTitle = context.getString(R.string.ent_sales_stock_offline_syncing_cta)
            } else {
                title = "Please wait"
                msg = "Offline sync is in progress. Please wait"
            }

            // The same actionTitle is passed for both text arguments of the response action.
            val exceptionResponse = SabianException(title, msg)
                    .addAction(ResponseAction(actionTitle,
                            actionTitle,
                            action
                    ))

            // The prompt leaves this observer as this exception, which propagates through
            // checkOffline and update to the code that notified observers.
            throw exceptionResponse
        }
    }

    override fun getID(): String {
        return "SalesOfflineCheckerObserver"
    }
}
