/*
 * Shows the offline records in a non-scrolling vertical list and lets the user push them online.
 * onCreate attaches observers to the view model's data, items, status and sync streams, then
 * builds a ServiceConnection. onStart binds UwanjaniSyncService with that connection and onStop
 * clears the listener and unbinds it, so the connection must exist before the first onStart. Once
 * bound, the view model becomes the service's online-sync listener. Loading starts when
 * onViewModelReady calls load, and a successful load is passed back into viewModel.init.
 */
package com.nortatra.uwanjaniE.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.OfflineActivity
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.adapters.offline.OfflineAdapter
import com.nortatra.uwanjani.controls.recyclerview.DrawerMarginDividerDecorator
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.services.UwanjaniSyncService
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.viewModels.EOfflineItemsViewModel
import kotlinx.android.synthetic.main.activity_offline.*

class EOfflineActivity : SabianActivity(){
    private var offlineAdapter : OfflineAdapter? = null
    private var syncService : UwanjaniSyncService? = null
    private var syncServiceBound = false
    private var syncServiceConnection : ServiceConnection? = null
    private var pageHasStarted = false
    private var isSyncingActive = false

    // Shows a progress label and disables the button while true; otherwise it restores the normal
    // label and re-enables the button.
    private fun setSyncingActive(value : Boolean){
        if(value){
            btn_OfflineSync.text = getString(R.string.offline_sync_button_progress)
            btn_OfflineSync.isEnabled = false
        }
        else{
            btn_OfflineSync.text = getString(R.string.offline_sync_button)
            btn_OfflineSync.isEnabled = true
        }

        isSyncingActive = value
    }

    private val viewModel by sabianViewModels {
        EOfflineItemsViewModel(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)
        initMenu()
        initViewModel()
        // The observers are attached before init runs; extras is null when the activity was
        // started without any.
        viewModel.init(intent.extras)
        initElements()
        initSyncServiceConnection()
    }

    override fun initMenu() {
        super.initMenu()

        supportActionBar?.apply {
            title = "Offline Records"
        }
    }

    private fun initViewModel(){
        viewModel.getData().observe(this){
            when(it.status){
                StateData.DataStatus.LOADING -> SabianUtilities.showLoadingDialog(this,"Loading data","Please wait")
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()

                    // Passes the loaded data to the other init overload; a SUCCESS with a null
                    // response or null data throws here.
                    viewModel.init(it.response!!.data!!)
                }
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()

                    // Retry calls load again, which re-runs viewModel.get; Cancel closes the
                    // screen.
                    SabianUtilities.DisplayModal(this,it.response!!.title,it.response!!.message,"Retry","Cancel",
                        {load()},{finish()})
                }
                else -> {}
            }
        }

        viewModel.items.observe(this){ it ->

            if(offlineAdapter == null){
                offlineAdapter = OfflineAdapter(it)
                rcl_OfflineItems.adapter = offlineAdapter
            }
            else {
                offlineAdapter!!.itemList = it
                offlineAdapter!!.notifyDataSetChanged()
            }
        }

        viewModel.status.observe(this){
            // The sync bar is only shown when there is something to sync, e.g. a total of 0L gives
            // GONE and 3L gives VISIBLE.
            ll_OfflineSyncContainer.visibility = if(it.total == 0L) View.GONE else View.VISIBLE
        }

        viewModel.sync.observe(this){
            when(it.status){
                StateData.DataStatus.LOADING -> setSyncingActive(true)
                StateData.DataStatus.SUCCESS -> {
                    // The normal state is reset first, and then the lines below override it with a
                    // disabled success button, so a second sync cannot be started from this screen
                    // after a success.
                    setSyncingActive(false)

                    btn_OfflineSync.text = getString(R.string.offline_sync_button_success)
                    btn_OfflineSync.isEnabled = false
                    btn_OfflineSync.setBootstrapType("themed_success")
                    btn_OfflineSync.setLeftIcon("fa-check")
                }
                StateData.DataStatus.ERROR -> {

                    // On failure the button is re-enabled so the user can try again.
                    setSyncingActive(false)

                    SabianUtilities.DisplayMessage(this,it.response!!.title,it.response!!.message
                        , SabianToast.MessageType.ERROR)
                }
                else -> {}
            }
        }
    }

    private fun initElements(){
        val dimensionsLayoutManager = SabianFlexibleScrollLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )

        // Vertical scrolling of the list is turned off through its layout manager.
        dimensionsLayoutManager.setCanScrollVertically(false)
        rcl_OfflineItems.layoutManager = dimensionsLayoutManager
        rcl_OfflineItems.addItemDecoration(
            DrawerMarginDividerDecorator(
                this,
                R.drawable.messages_divider
            )
        )

        // The click only asks for a sync; the button's state then follows the viewModel.sync
        // observer above.
        btn_OfflineSync.setOnClickListener { OfflineActivity.attemptSync(this,true) }
    }

    private fun initSyncServiceConnection(){
        syncServiceConnection = object : ServiceConnection {

            override fun onServiceConnected(name: ComponentName, service: IBinder) {

                // The cast expects the service's own binder; any other binder type throws
                // ClassCastException.
                val binder = service as UwanjaniSyncService.SyncBinder
                syncService = binder.getService()
                syncServiceBound = true
                SabianUtilities.WriteLog("Online sync service connected")

                if(syncServiceBound){
                    if(syncService != null) {
                        // Reads the current syncing state from the service class, so reopening
                        // this screen during a sync shows the progress label.
                        setSyncingActive(UwanjaniSyncService.isSyncingToOnline())
                    }

                    // Sync events now reach the view model, which feeds viewModel.sync; onStop
                    // removes this listener.
                    syncService?.setOnSyncOnlineListener(viewModel)
                }

                if(!pageHasStarted){
                    pageHasStarted = true

                }
            }

            // Only the flag is cleared; the syncService reference is kept.
            override fun onServiceDisconnected(name: ComponentName) {
                syncServiceBound = false
                SabianUtilities.WriteLog("Online sync service disconnected")
            }
        }
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        load()
    }

    override fun onStart() {
        super.onStart()

        // The connection is created in onCreate, so it is set by the time onStart runs.
        if(syncServiceConnection != null) {
            val intent = Intent(this, UwanjaniSyncService::class.java)
            bindService(intent, syncServiceConnection!!, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Hides the up and home controls in the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(false)

        return true
    }

    override fun onStop() {
        // The listener is removed before unbinding, so the service stops calling into the view
        // model of a stopped screen.
        syncService?.setOnSyncOnlineListener(null)
        unbindService(syncServiceConnection!!)
        syncServiceBound = false
        SabianUtilities.WriteLog("The sync service has been disconnected from the host")
        super.onStop()
    }

    // The result arrives through the getData observer set up in initViewModel.
    private fun load(){
        viewModel.get()
    }
}
