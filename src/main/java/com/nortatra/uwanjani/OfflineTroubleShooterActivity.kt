/*
 * Shows how many records are stored offline and lets the user either report them or clear them.
 * The view model loads the data, and its observer turns each LOADING, SUCCESS or ERROR state into
 * a loading dialog, the summary view or a retry modal. A successful load stores the total in
 * offlineCount, and both buttons check that count before doing anything, so neither acts until a
 * load has returned records. Reporting writes an offline sync file and then starts the sync
 * service. Clearing asks for confirmation, deletes the records and closes the screen.
 */
package com.nortatra.uwanjani

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.offline.OfflineSyncDeleter
import com.nortatra.uwanjani.helpers.offline.OfflineSyncFileWriter
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.helpers.offline.listeners.OnOfflineSyncDeleteListener
import com.nortatra.uwanjani.helpers.offline.listeners.OnOfflineSyncFileWriterListener
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.services.SyncedData
import com.nortatra.uwanjani.services.UwanjaniSyncService
import com.nortatra.uwanjani.structures.offline.OfflineStatusData
import com.nortatra.uwanjani.viewModels.OfflineItemsViewModel

import java.io.File

class OfflineTroubleShooterActivity : SabianActivity() {

    /**
     * Total from the last successful load; it stays 0 until then, and it is reset to 0 after a
     * delete.
     */
    private var offlineCount = 0L
    private lateinit var viewModel: OfflineItemsViewModel

    /**
     * Shared gate for report() and delete(); with no records each shows the no-records message
     * instead.
     */
    private val hasOfflineItems: Boolean
        get() = offlineCount > 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Finishes and returns before the layout is set, so no view, view model or load is set up
        // while the sync service reports it is syncing.
        if (UwanjaniSyncService.isSyncingToOnline()) {
            SabianUtilities.DisplayMessage(this, "Your data is being synced. Please wait")
            finish()
            return
        }

        UwanjaniOfflineHelper.init(applicationContext)

        setContentView(R.layout.activity_offline_troubleshoot)

        // The layout must exist before these helpers look up views, and initViewModel must run
        // before load() because viewModel is lateinit.
        initMenu()
        initElements()
        initViewModel()
        load()
    }

    private fun load() {
        viewModel.get()
    }

    private fun initElements() {

        findViewById<BootstrapButton>(R.id.btn_OfflineTroubleShootReport).setOnClickListener {
            report()
        }

        findViewById<BootstrapButton>(R.id.btn_OfflineTroubleShootClear).setOnClickListener {
            delete()
        }

        findViewById<ImageView>(R.id.img_OfflineTroubleShootIcon).let {
            val icon = VectorDrawableCompat.create(it.resources, R.drawable.vc_access_time_24dp, null)
            // The colour filter tints whatever drawable is set, so the vector icon takes the theme
            // colour.
            it.setColorFilter(ContextCompat.getColor(this, R.color.uwanjani_theme_color))
            it.setImageDrawable(icon)
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders
                .of(this)
                .get(OfflineItemsViewModel::class.java)

        // The observer is bound to this activity's lifecycle; each StateData emission is routed by
        // its status.
        viewModel.getData().observe(this, Observer {
            it.run {

                val response = response

                when (status)
                {
                    StateData.DataStatus.LOADING -> SabianUtilities.showLoadingDialog(this@OfflineTroubleShooterActivity, "Loading data", "Please wait")
                    StateData.DataStatus.SUCCESS -> {
                        SabianUtilities.hideLoadingDialog()
                        // On SUCCESS, response and its data are expected to be present and are
                        // passed on as OfflineStatusData.
                        initOfflineItems(response!!.data!!)
                    }
                    StateData.DataStatus.ERROR -> {
                        SabianUtilities.hideLoadingDialog()
                        response!!.run {
                            // Retry runs load() again, which repeats the view model fetch and
                            // loops back through this observer; Cancel closes the screen.
                            SabianUtilities.DisplayModal(this@OfflineTroubleShooterActivity, title, message, "Retry", "Cancel", View.OnClickListener {
                                load()
                            }, View.OnClickListener {
                                finish()
                            })
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    private fun initOfflineItems(statusData: OfflineStatusData) {

        // The total is stored before the zero check, so hasOfflineItems reflects this load even
        // when it is empty.
        offlineCount = statusData.total
        // With zero or a negative total, the containers stay hidden and the only way out is the
        // modal button that finishes the activity.
        if (offlineCount <= 0) {
            SabianUtilities.DisplayModal(this, "No offline records", "You have no offline records", View.OnClickListener {
                finish()
            }, null)

            return
        }

        findViewById<LinearLayout>(R.id.ll_OfflineTroubleShootContainer).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_OfflineTroubleShootSummaryContainer).visibility = View.VISIBLE
        // The total is formatted into the offline_records_number string, e.g. a total of 5 fills
        // its placeholder with 5.
        findViewById<SabianCondensedText>(R.id.sct_OfflineTroubleShootSummary).text = String.format(getString(R.string.offline_records_number), offlineCount)
    }

    private fun report() {
        if (!hasOfflineItems) {
            SabianUtilities.DisplayMessage(this, getString(R.string.no_offline_records_message))
            return
        }

        // The listener's onBefore shows a loading dialog, and onSuccess and onError each hide it;
        // write() starts the work.
        OfflineSyncFileWriter(applicationContext, object : OnOfflineSyncFileWriterListener {
            override fun onSuccess(file: File) {

                SabianUtilities.hideLoadingDialog()

                // The file given to onSuccess is not added to the intent; the service gets only
                // the OnlineErrorReport action, the two extras and the read-URI grant flag.
                val sync_service = Intent(applicationContext, UwanjaniSyncService::class.java)
                sync_service.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                sync_service.putExtra("OnlineErrorMessage", "Offline Trouble Shoot")
                sync_service.putExtra("OnlineErrorCode", "OfflineTroubleShoot")
                sync_service.action = "OnlineErrorReport"

                startService(sync_service)

                SabianUtilities.DisplayMessage(this@OfflineTroubleShooterActivity, getString(R.string.offline_sharing_title), SabianToast.MessageType.INFORMATION)

            }

            override fun onError(e: Exception?) {
                SabianUtilities.hideLoadingDialog()
                SabianUtilities.DisplayMessage(this@OfflineTroubleShooterActivity, "Could not generate offline file ${e?.message}")
                e?.printStackTrace()
            }

            override fun onBefore() {
                SabianUtilities.showLoadingDialog(this@OfflineTroubleShooterActivity, "Loading")
            }

        }).write()
    }

    private fun delete() {
        if (!hasOfflineItems) {
            SabianUtilities.DisplayMessage(this, getString(R.string.no_offline_records_message))
            return
        }

        // Deletion runs only from the Yes button; Cancel has a null listener and just dismisses
        // the modal.
        SabianUtilities.DisplayModal(this, getString(R.string.offline_delete_confirm_title), getString(R.string.offline_delete_confirm), "Yes", "Cancel", View.OnClickListener {
            OfflineSyncDeleter(applicationContext, SyncedData(), object : OnOfflineSyncDeleteListener {
                override fun onBefore() {
                    SabianUtilities.showLoadingDialog(this@OfflineTroubleShooterActivity, "Deleting")
                }

                override fun onSuccess() {
                    SabianUtilities.hideLoadingDialog()
                    // The count is cleared before finish() so the gate is closed even if a
                    // callback fires again.
                    offlineCount = 0
                    SabianUtilities.DisplayMessage(this@OfflineTroubleShooterActivity, "Data has been cleared", SabianToast.MessageType.SUCCESS)
                    finish()
                }

                override fun onError(e: Exception?) {
                    SabianUtilities.hideLoadingDialog()
                    // On failure the screen stays open with its count unchanged, so the user can
                    // press clear again.
                    SabianUtilities.DisplayMessage(this@OfflineTroubleShooterActivity, "Could not clear data. Please try again")
                }

            }).delete()
        }, null)
    }
}
