/*
 * Keeps the sales drawer's "receipts" counter in step with a receipts repository, driven by
 * view-model load broadcasts for a SalesMainViewModel. The elements action creates the repository
 * if needed and attaches one forever-observer to its live data. The data action asks the
 * repository for receipts, filtered by the current user, company and warehouse. Each successful
 * result recounts the receipts that need processing and updates the menu item. The deinit action
 * detaches the observer and drops the repository, so the elements action must run before the data
 * action can fetch anything, unless a repository was passed to the constructor.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.obsevers

import androidx.lifecycle.Observer

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.elements.menus.DrawerMenu
import com.nortatra.uwanjaniE.modules.sales.features.receipts.repositories.SalesReceiptsRepository
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesMainViewModel
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

import java.util.Observable

class SaleReceiptsSyncViewModelObserver: SabianObserver{

    private var repo: SalesReceiptsRepository? = null
    private val lock =  Any()
    private var disposable: Observer<StateData<List<SaleReceiptRecord>>>? = null

    constructor(repo: SalesReceiptsRepository? = null)
    {
        this.repo = repo
    }

    override fun update(o: Observable?, arg: Any?) {

        // Payloads of any other type, or payloads whose view model is not a SalesMainViewModel,
        // are ignored without effect.
        val payload = arg as? ActionViewModelLoad.Payload ?: return
        val viewModel = payload.viewModel as? SalesMainViewModel ?: return

        // Map the launch types to their specific behaviors
        val actions = hashMapOf<Int, () -> Unit>().apply {
            put(ActionViewModelLoad.VIEWMODEL_LOAD_DATA) { load(viewModel) }
            put(ActionViewModelLoad.VIEWMODEL_LOAD_ELEMENTS) { init(viewModel) }
            put(ActionViewModelLoad.VIEWMODEL_LOAD_DEINIT) { deInit(viewModel) }
        }

        // Run the behavior for this launch type, if any
        actions[payload.launchType]?.invoke()

    }

    private fun init(viewModel: SalesMainViewModel)
    {
        // A repository given to the constructor is kept; otherwise one is built from the view
        // model's application and settings.
        if(repo == null)
            repo = SalesReceiptsRepository(viewModel.currentApplication, viewModel._settings)

        // This guard stops a repeated elements load from registering a second observer, and the
        // stored instance is what deInit later removes.
        if(disposable == null) {
            disposable = Observer { data ->
                when (data.status) {
                    StateData.DataStatus.LOADING -> {
                        SabianUtilities.WriteLog("Loading receipts")
                    }
                    StateData.DataStatus.SUCCESS -> {
                        // For example, five records of which two report needsProcessing() set the
                        // counter to 2; an empty list sets it to 0.
                        var forProcessing = 0
                        for (record in data.data as List<SaleReceiptRecord>) {
                            if(record.needsProcessing())
                                forProcessing += 1
                        }
                        updateMenuCounter(viewModel.drawerMenu, forProcessing)
                    }
                    StateData.DataStatus.ERROR -> {
                        SabianUtilities.WriteLog("Could not retrieve pending receipts")
                    }
                    else -> {}
                }
            }
            // observeForever has no lifecycle owner, so the observer stays attached until deInit
            // removes it.
            repo!!.data.observeForever(disposable!!)
        }
    }

    private fun updateMenuCounter(drawerMenu: DrawerMenu, notificationCount: Int)
    {
        // Counter updates are serialized on this instance's lock.
        synchronized(lock)
        {
            val salesItem = DrawerMenuItem()
                .setHasNotification(true)
                .setNotificationCounter(notificationCount.toLong())
            salesItem.setNotificationTypeFromCounter()
            // The new item carries only the notification fields and is applied to the drawer entry
            // identified by "receipts".
            drawerMenu.updateMenuItem( "receipts", "receipts", salesItem, true, true)
        }
    }

    private fun deInit(viewModel: SalesMainViewModel)
    {
        if(repo != null)
        {
            if(disposable != null)
            {
                repo!!.data.removeObserver(disposable!!)
                disposable = null
            }
        }
        // The repository is cleared even when no observer was attached, so the next init builds a
        // new one from the view model.
        repo = null
    }

    private fun load(viewModel: SalesMainViewModel)
    {
        // With no network nothing is requested, and the counter keeps its last value.
        if(!SabianUtilities.IsNetworkOn(viewModel.currentApplication))
            return

        val settings = viewModel._settings
        // Syncing runs unless the receipts settings exist and alwaysAutoSyncReceipts is exactly
        // false.
        if(settings.receipts == null || settings.receipts!!.alwaysAutoSyncReceipts != false)
        {
            // Filters are added only for the user and warehouse that are present; with neither,
            // get receives an empty map.
            val extraFilters = HashMap<String, String>()
            if(viewModel._currentSalesUser != null)
            {
                extraFilters["UserID"] = viewModel._currentSalesUser!!.UserID.toString()
                extraFilters["CompanyID"] = viewModel._currentSalesUser!!.companyID.toString()
            }

            if(viewModel._currentWarehouse != null)
            {
                extraFilters["WarehouseID"] = viewModel._currentWarehouse!!.ID.toString()
            }
            // Results are not returned here; they reach the counter through the live data observed
            // in init.
            repo?.get(extraFilters)
        }
    }

    override fun getID(): String {
        return "SaleReceiptsSyncViewModelObserver"
    }
}
