/*
 * Shows per-item offline counters loaded through a view model and lets the user start an upload
 * sync in a background service. onCreate checks the login, then initViewModel registers the data
 * observer and initElements wires the list, the sync button and the service connection. onStart
 * reloads the data and binds the service. Once connected, a listener drives the sync button and,
 * on success, zeroes the counters and broadcasts the list. onStop removes that listener and
 * unbinds, so the binding and the callbacks live only between start and stop.
 */
package com.nortatra.uwanjani

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.adapters.offline.OfflineAdapter
import com.nortatra.uwanjani.adapters.offline.models.OfflineItem
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionOfflineDataListLoad
import com.nortatra.uwanjani.controls.recyclerview.DrawerMarginDividerDecorator
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.services.NortatraServices
import com.nortatra.uwanjani.services.UwanjaniSyncService
import com.nortatra.uwanjani.structures.data.OnlineSyncData
import com.nortatra.uwanjani.structures.offline.OfflineStatusData
import com.nortatra.uwanjani.viewModels.OfflineItemsViewModel

class OfflineActivity : SabianActivity() {
    /**
     * Built in initElements over the same list instance as offlineItems, so that list must be
     * changed in place and followed by a notify call.
     */
    lateinit var offlineAdapter: OfflineAdapter

    private lateinit var viewModel: OfflineItemsViewModel
    private var isSyncingActive: Boolean = false

    private var syncService: UwanjaniSyncService? = null
    private var syncServiceBound: Boolean = false
    private var pageHasStarted: Boolean = false
    private var syncServiceConnection: ServiceConnection? = null

    var offlineItems: ArrayList<OfflineItem> = ArrayList()

    /**
     * True when at least one item has a counter above zero. For example, counters 0, 3, 0 give
     * true, while an empty list gives false.
     */
    private val hasOfflineItems: Boolean
        get() = offlineItems.stream().anyMatch { n -> n.counter > 0 }

    companion object {
        @JvmStatic
        fun attemptSync(activity: Activity, closeActivityAfter: Boolean = true) {
            val context = activity as Context

            if (!SabianUtilities.IsNetworkOn(context)) {
                SabianUtilities.DisplayModal(
                    context,
                    activity.getString(R.string.status_error_no_internet_title),
                    activity.getString(R.string.status_error_no_internet_message),
                    "Close",
                    null,
                    null,
                    null
                )
                return
            }

            val serviceIntent = Intent(context, UwanjaniSyncService::class.java)
            serviceIntent.action = "OnlineUploadSync"

            NortatraServices.startService(activity.applicationContext, serviceIntent)

            // The modal appears right after the start request and does not wait for the sync to
            // end; results reach the screen only through the listener set on binding.
            SabianUtilities.DisplayModal(context,
                activity.getString(R.string.offline_data_bg_alert_title),
                activity.getString(R.string.offline_data_bg_alert_message),
                "Close", null, {
                    if (closeActivityAfter) {
                        activity.finish()
                    }
                }, null)
        }
    }

    /**
     * Set the syncing active state
     * @param value
     */
    internal fun setSyncingActive(value: Boolean) {
        // Switches the button between its progress label (disabled) and its normal label
        // (enabled), and records the state in isSyncingActive.
        val btnSyncButton = findViewById<BootstrapButton>(R.id.btn_OfflineSync)
        if (value) {
            btnSyncButton.text = getString(R.string.offline_sync_button_progress)
            btnSyncButton.isEnabled = false
        } else {
            btnSyncButton.text = getString(R.string.offline_sync_button)
            btnSyncButton.isEnabled = true
        }
        isSyncingActive = value;
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both helpers get the application context before the login check and the current-user
        // lookup below use NortatraHelper.
        NortatraHelper.init(applicationContext)
        UwanjaniOfflineHelper.init(applicationContext)

        // Finishing here returns before the layout is set and before the view model, list and
        // service connection are created.
        if (!NortatraHelper.isUserLoggedIn()) {
            Toast.makeText(this, "Please log in to continue", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Stores the user on currentUser, which this class inherits from SabianActivity.
        currentUser = NortatraHelper.getCurrentUser()

        setContentView(R.layout.activity_offline)

        // The observer registered in initViewModel can use offlineAdapter, which initElements
        // creates. LiveData delivers only once the activity is started, which is after onCreate
        // has finished both calls.
        initMenu()
        initViewModel()
        initElements()
    }


    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(OfflineItemsViewModel::class.java)
        // LOADING shows a blocking dialog. SUCCESS hides it and refills the list. ERROR hides it
        // and offers Retry, which calls load again, or Cancel, which finishes the activity. A null
        // status falls to the empty else branch.
        viewModel.getData().observe(this) { data ->
            val response = data.response
            val status: StateData.DataStatus? = data.status

            when (status) {
                StateData.DataStatus.LOADING -> {
                    SabianUtilities.showLoadingDialog(this, "Loading data", "Please wait")
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()

                    // A SUCCESS state is expected to carry both a response and its data; either
                    // being null throws here.
                    initOfflineItems(response!!.data!!)
                }
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()

                    SabianUtilities.DisplayModal(
                        this,
                        response!!.title,
                        response.message,
                        "Retry",
                        "Cancel",
                        { load() },
                        { finish() })
                }
                else -> {

                }
            }
        }
    }

    private fun initElements() {
        val context: Context = this
        val layoutManager = SabianFlexibleScrollLayoutManager(context, RecyclerView.VERTICAL, false)
        // Vertical scrolling is turned off on the layout manager, so the RecyclerView does not
        // scroll its own items.
        layoutManager.setCanScrollVertically(false)

        findViewById<RecyclerView>(R.id.rcl_OfflineItems).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rcl_OfflineItems).addItemDecoration(
            DrawerMarginDividerDecorator(
                context,
                R.drawable.messages_divider
            )
        )

        // The list is replaced once here and handed to the adapter; from now on the activity and
        // the adapter share this instance.
        offlineItems = ArrayList()
        offlineAdapter = OfflineAdapter(offlineItems)

        findViewById<RecyclerView>(R.id.rcl_OfflineItems).adapter = offlineAdapter

        initSyncButton()
        initSyncServiceConnection()
    }

    private fun initOfflineItems(statusData: OfflineStatusData) {
        // clear and addAll keep the instance the adapter holds. Assigning a new list instead would
        // leave the adapter showing the old one.
        offlineItems.clear()

        offlineItems.addAll(statusData.items)

        offlineAdapter.notifyDataSetChanged()

        // The sync container is hidden unless some counter is above zero. For example, items with
        // counters 0 and 0 hide it, and counters 0 and 2 show it.
        findViewById<LinearLayout>(R.id.ll_OfflineSyncContainer).visibility =
            if (!hasOfflineItems) View.GONE else View.VISIBLE
    }

    fun updateOfflineItem(id: Long, newCounter: Long) {
        // Looks the item up through a probe OfflineItem built from the id, so the match depends on
        // OfflineItem's equality. An id not in the list gives -1 and nothing changes.
        val index = offlineItems.indexOf(OfflineItem(id))

        if (index > -1) {
            val item = offlineItems[index]
            // The found item is changed in place and nothing is notified; callers must refresh the
            // adapter. A counter of 0 sets NORMAL, while 4 sets DANGER.
            item.setCounter(newCounter)
                .setOfflineType(
                    if (newCounter > 0) OfflineItem.OFFLINE_TYPE.DANGER
                    else OfflineItem.OFFLINE_TYPE.NORMAL
                )

            offlineItems.set(index, item)
        }
    }

    private fun initSyncButton() {
        findViewById<BootstrapButton>(R.id.btn_OfflineSync).setOnClickListener {
            attemptSync(this, true)
        }
    }

    private fun load() {
        viewModel.get()
    }

    private fun initSyncServiceConnection() {
        // Built once per activity and reused by every bindService call in onStart.
        syncServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                val binder = iBinder as UwanjaniSyncService.SyncBinder
                syncService = binder.service
                syncServiceBound = true

                SabianUtilities.WriteLog("Online sync service connected")

                if (syncServiceBound) {
                    if (syncService != null) {
                        // Matches the button to the service's static syncing flag, so a sync that
                        // was already running when the activity bound shows as in progress.
                        setSyncingActive(UwanjaniSyncService.isSyncingToOnline())
                    }

                    if (syncService != null) {
                        // Set on every connection and cleared in onStop, so service callbacks only
                        // reach a started activity.
                        syncService!!.setOnSyncOnlineListener(object :
                            UwanjaniSyncService.OnSyncOnlineListener {
                            override fun OnBeforeLoad() {
                                setSyncingActive(true)
                            }

                            override fun OnSuccess(onlineSyncData: OnlineSyncData?) {
                                // Zeroes the counters of these seven fixed ids. Any id missing
                                // from the list is skipped by updateOfflineItem.
                                updateOfflineItem(101L, 0)
                                updateOfflineItem(102L, 0)
                                updateOfflineItem(
                                    105L,
                                    0
                                )
                                updateOfflineItem(
                                    103L,
                                    0
                                )
                                updateOfflineItem(
                                    104L,
                                    0
                                )
                                updateOfflineItem(
                                    106L,
                                    0
                                )
                                updateOfflineItem(
                                    107L,
                                    0
                                )

                                // Wraps the same offlineItems instance in an OfflineStatusData and
                                // triggers the offline list-load action with the
                                // OFFLINE_UPDATE_LIST type, this activity and the application
                                // context.
                                val statusData =
                                    OfflineStatusData()
                                statusData.items = offlineItems
                                ActionHelpers.init()
                                ActionHelpers.getActionOfflineDataListLoad()
                                    .trigger(
                                        ActionOfflineDataListLoad.buildPayload(
                                            applicationContext
                                        )
                                            .setLoadType(ActionOfflineDataListLoad.OFFLINE_UPDATE_LIST)
                                            .setStatusData(statusData)
                                            .setActivity(this@OfflineActivity)
                                    )

                                // One refresh covers all the updateOfflineItem calls above, since
                                // none of them notifies the adapter.
                                offlineAdapter.notifyDataSetChanged()
                                findViewById<BootstrapButton>(R.id.btn_OfflineSync).text =
                                    getString(R.string.offline_sync_button_success)

                                val btnSyncButton =
                                    findViewById<BootstrapButton>(R.id.btn_OfflineSync)
                                // Unlike setSyncingActive(false), success leaves the button
                                // disabled with the success label, type and check icon. It stays
                                // that way until another connection resets its state.
                                btnSyncButton.isEnabled = false
                                btnSyncButton.setBootstrapType("themed_success")
                                btnSyncButton.setLeftIcon("fa-check")
                            }

                            override fun OnError(error: String?, statusCode: Int) {
                                // Re-enables the button so the user can retry, then shows the
                                // service's error text as a long toast.
                                setSyncingActive(false)

                                Toast.makeText(this@OfflineActivity, error, Toast.LENGTH_LONG)
                                    .show()
                            }
                        })
                    }
                }

                if (!pageHasStarted) {
                    pageHasStarted = true
                }
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                // Only the bound flag is cleared; the syncService reference and its listener stay
                // set until onStop.
                syncServiceBound = false

                SabianUtilities.WriteLog("Online sync service disconnected")
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Reloading on every start refreshes the counters whenever the activity returns to the
        // foreground.
        load()

        if (syncServiceConnection != null) {
            val serviceIntent = Intent(this, UwanjaniSyncService::class.java)
            // BIND_AUTO_CREATE creates the service when it is not running. The connection callback
            // then sets up the listener and the button state.
            bindService(serviceIntent, syncServiceConnection!!, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Hides the home and up affordances in the action bar; returning true keeps the menu
        // shown.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(false)

        return true
    }

    override fun onStop() {
        if (syncService != null) {
            // The listener is cleared before unbinding, so later sync results do not touch this
            // stopped activity's views.
            syncService!!.setOnSyncOnlineListener(null)
        }

        unbindService(syncServiceConnection!!)
        // Reset here because an explicit unbind does not deliver onServiceDisconnected.
        syncServiceBound = false

        SabianUtilities.WriteLog("The sync service has been disconnected from the host")

        super.onStop()
    }
}
