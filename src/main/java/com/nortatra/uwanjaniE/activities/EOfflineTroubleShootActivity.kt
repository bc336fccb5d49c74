/*
 * Screen that loads a summary of offline records through its view model, shows the count, and lets
 * the user send a report or clear the data. onCreate sets up the menu and buttons, subscribes to
 * the getData, status, report and delete streams, and only then hands the launch extras to init.
 * Fetching starts from onViewModelReady. A successful fetch is passed back into init, a created
 * report starts UwanjaniSyncService, and a finished delete closes the screen. Loading dialogs are
 * shown for in-progress states and hidden on each ending state.
 */
package com.nortatra.uwanjaniE.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.services.UwanjaniSyncService
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.viewModels.EOfflineTroubleShootViewModel

class EOfflineTroubleShootActivity : SabianActivity() {
    /**
     * Built lazily by the sabianViewModels factory with the application, and shared by every
     * observer and button below.
     */
    private val viewModel by sabianViewModels { EOfflineTroubleShootViewModel(application) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_troubleshoot)
        initMenu()
        initElements()
        // Observers are attached before init receives the launch extras, so the screen reacts to
        // whatever state init produces.
        initViewModel()
        viewModel.init(intent.extras)
    }

    override fun initMenu() {
        super.initMenu()
        supportActionBar?.title = "Offline Troubleshoot"
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // Fetching waits for the base class to signal readiness instead of running in onCreate;
        // the Retry action of the error modal calls load again.
        load()
    }

    private fun initViewModel() {
        viewModel.getData().observe(this) {
            val response = it.response
            when (it.status) {
                StateData.DataStatus.LOADING -> SabianUtilities.showLoadingDialog(this, "Loading data", "Please wait")
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // The fetched data goes into the init overload that takes that data, which is
                    // separate from the extras call in onCreate.
                    viewModel.init(response!!.data!!)
                }
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    // Retry repeats the fetch and Cancel closes the activity, so after an error
                    // the user either retries or leaves.
                    SabianUtilities.DisplayModal(
                        this,
                        response!!.title,
                        response.message,
                        "Retry",
                        "Cancel",
                        { load() },
                        { finish() }
                    )
                }
                else -> {
                }
            }
        }
        // Both containers are made visible only when a status value arrives, and total fills the
        // offline_records_number format; for example, a total of 5 is written into its placeholder
        // as 5.
        viewModel.status.observe(this) {
            findViewById<LinearLayout>(R.id.ll_OfflineTroubleShootContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_OfflineTroubleShootSummaryContainer).visibility = View.VISIBLE
            findViewById<SabianCondensedText>(R.id.sct_OfflineTroubleShootSummary).text =
                String.format(getString(R.string.offline_records_number), it.total)
        }
        viewModel.report.observe(this) {
            val data = it.response
            when (it.status) {
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()

                    // On failure, confirming "Report" passes the captured throwable and status
                    // code to sendReport, while Cancel does nothing.
                    viewModel.alert(
                        "Could not generate offline file ${data!!.throwable?.message}",
                        "Error occurred trying to send report",
                        onConfirm = {
                            viewModel.sendReport(data.throwable, data.statusCode)
                        },
                        onCancelAction = { },
                        okayText = "Report",
                        cancelText = "Cancel"
                    )
                }
                StateData.DataStatus.CREATING -> SabianUtilities.showLoadingDialog(this, "Loading")
                StateData.DataStatus.CREATED -> {
                    SabianUtilities.hideLoadingDialog()

                    // Once the report is created, the sync service is started with the
                    // OnlineErrorReport action and fixed extras naming the troubleshoot source.
                    // The read-URI permission flag is set on this intent.
                    val intent = Intent(applicationContext, UwanjaniSyncService::class.java)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra("OnlineErrorMessage", "Offline Trouble Shoot")
                    intent.putExtra("OnlineErrorCode", "OfflineTroubleShoot")
                    intent.action = "OnlineErrorReport"
                    startService(intent)

                    SabianUtilities.DisplayMessage(
                        this,
                        getString(R.string.offline_sharing_title),
                        SabianToast.MessageType.INFORMATION
                    )
                }
                else -> {
                }
            }
        }
        viewModel.delete.observe(this) {
            when (it.status) {
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(this, "Could not clear data. Please try again")
                }
                StateData.DataStatus.DELETING -> SabianUtilities.showLoadingDialog(this, "Deleting")
                StateData.DataStatus.DELETED -> {
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(this, "Data has been cleared", SabianToast.MessageType.SUCCESS)
                    // The screen closes only after a successful delete. An error keeps it open so
                    // the user can try again.
                    finish()
                }
                else -> {
                }
            }
        }

        // The base-class default observers are registered after the screen-specific ones.
        registerDefaultObservers(viewModel)
    }

    private fun load() {
        viewModel.get()
    }

    private fun initElements() {
        // The buttons only trigger view model work, and the results return through the report and
        // delete observers above.
        findViewById<BootstrapButton>(R.id.btn_OfflineTroubleShootReport).setOnClickListener {
            viewModel.report()
        }

        findViewById<BootstrapButton>(R.id.btn_OfflineTroubleShootClear).setOnClickListener {
            viewModel.delete()
        }

        val img_OfflineTroubleShootIcon = findViewById<ImageView>(R.id.img_OfflineTroubleShootIcon)
        val icon = VectorDrawableCompat.create(
            img_OfflineTroubleShootIcon.resources,
            R.drawable.vc_access_time_24dp,
            null
        )
        // The tint is set on the ImageView itself, so it also applies to the vector icon assigned
        // on the next step.
        img_OfflineTroubleShootIcon.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.uwanjani_theme_color
            )
        )
        img_OfflineTroubleShootIcon.setImageDrawable(icon)
    }
}
