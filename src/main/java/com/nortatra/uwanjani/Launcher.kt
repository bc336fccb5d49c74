/*
 * Shows a splash logo while SetUpViewModel runs its setup, then sends the user to login, to an
 * activity-recognition permission request, or to the admin or regular home screen. The view
 * model's LOADING state starts a countdown timer that records elapsed time in setUpCounter.
 * SUCCESS and ERROR both lead to proceedAfterApplicationSetUp, which either continues at once or
 * waits on a background thread for launcherSleep first. init then checks login and permissions,
 * and proceed fires the activity-load action before navigating. When a permission request is made,
 * onRequestPermissionsResult resumes the flow by calling proceed.
 */
package com.nortatra.uwanjani

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView

import com.dorbevan.utilities.SabianUtilities
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.admin.AdminHomeActivity
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.NortatraPermissions
import com.nortatra.uwanjani.viewModels.SetUpViewModel
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels

class Launcher : SabianActivity() {
    private var per: NortatraPermissions? = null
    private var launcherThread: Thread? = null
    private var setUpCounter: Long = 0
    private lateinit var setUpTimer: CountDownTimer
    /**
     * Minimum splash time in milliseconds. It is also the threshold that setUpHasTakenAllTime
     * compares against, and the base of the timer's 5000 ms deadline.
     */
    private var launcherSleep = 4000L
    private val viewModel by sabianViewModels { SetUpViewModel(application) }
    private val setUpDeadlineTime get() = launcherSleep+1000
    /**
     * Only the timer updates setUpCounter, so this stays false if LOADING never arrived and the
     * counter is still 0.
     */
    private val setUpHasTakenAllTime get() = setUpCounter >= launcherSleep

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)

        Picasso.get().load(R.mipmap.ic_uwanjani_text_white_logo).centerCrop().fit()
            .into(findViewById<View>(R.id.img_IntroImage) as ImageView)

        initSetUpElements()
        initViewModel()
        viewModel.init()
        viewModel.load()
    }

    override fun initAllDetails() {}
    override fun onLoadTrigger() {}

    private fun initSetUpElements(){
        // Counts down from 5000 ms in 1000 ms steps. onTick receives the time remaining, so 5000
        // minus it is the elapsed time; a tick with 2000 ms left gives a counter of 3000.
        setUpTimer = object: CountDownTimer(setUpDeadlineTime, 1000){
            override fun onTick(p0: Long) {
                // Holds the total time since the timer started.
                setUpCounter = (setUpDeadlineTime-p0)
                SabianUtilities.WriteLog("Set up counter $setUpCounter")
            }

            override fun onFinish() {
                // Pins the counter at the deadline so setUpHasTakenAllTime is true once the timer
                // has run out.
                setUpCounter = setUpDeadlineTime
            }
        }
    }

    private fun initViewModel(){
        viewModel.getData().observe(this){
            val response = it.response
            when(it.status){
                StateData.DataStatus.LOADING -> {
                    SabianUtilities.WriteLog("Setting Up")
                    // setUpTimer is lateinit, so initSetUpElements must run before this observer
                    // can see LOADING; onCreate calls it first.
                    setUpTimer.start()
                }
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.WriteLog("Done Setting Up")
                    proceedAfterApplicationSetUp()
                }
                StateData.DataStatus.ERROR -> {
                    // Expects the ERROR state to carry a non-null response. A failed setup still
                    // goes on with the launch.
                    val throwable = response!!.throwable
                    SabianUtilities.WriteLog("Error setting up ${throwable?.message}")
                    throwable?.printStackTrace()
                    proceedAfterApplicationSetUp()
                }
                else -> {}
            }
        }
        registerDefaultObservers(viewModel)
    }

    private fun proceedAfterApplicationSetUp(){
        if(setUpHasTakenAllTime)
        {
            SabianUtilities.WriteLog("LauncherUE", "They've seen enough. Proceed")
            init()
        }
        else{
            SabianUtilities.WriteLog(
                "LauncherUE",
                "You know we had to put the launcher right!?"
            )
            // Keep the launcher screen visible for the full launcher time before moving on
            val t = Thread {
                // Sleeps the full launcherSleep no matter how much time has already passed, then
                // runs init() on this thread unless the screen has gone away.
                try {
                    Thread.sleep(launcherSleep)
                } catch (e: InterruptedException) {
                    return@Thread
                }
                if (isFinishing || isDestroyed) return@Thread
                init()
            }
            launcherThread = t
            t.start()
        }
    }

    override fun onDestroy() {
        // Interrupting makes the sleeping thread catch InterruptedException and exit without
        // calling init.
        launcherThread?.interrupt()
        launcherThread = null
        super.onDestroy()
    }

    private fun init(){
        NortatraHelper.init(applicationContext)
        if (!NortatraHelper.isUserLoggedIn()) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            return
        }
        // When a permission request is made this returns. onRequestPermissionsResult later calls
        // proceed directly, so the login check is not repeated.
        if (!hasNeededPermissions()) {
            return
        }
        proceed()
    }

    private fun hasNeededPermissions(): Boolean{
        // Activity recognition is only requested on Android 10 and above; older versions continue
        // straight away.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return true

        per = NortatraPermissions(this)
        if(!per?.checkPermissionForLocationActivity()!!) {
            // A permission the user has blocked is not asked for again; the method returns true
            // and the launch continues without it.
            if (per?.isPermissionDisabledByUser(Manifest.permission.ACTIVITY_RECOGNITION) == false){
                per?.requestPermissionForLocationActivity()
                SabianUtilities.WriteLog("Location activity requested")
                return false
            }
        }
        return true
    }

    private fun proceed() {
        ActionHelpers.init()
        ActionHelpers.getActionActivityLoad().trigger(
            this as Activity,
            ActionActivityLoad.buildPayload().setLaunchType(ActionActivityLoad.ACTIVITY_LOAD_CREATE)
                .setCanProceed(true).setActivity(this).setMain(false)
        )
        // The payload is read back after trigger, and navigation only continues if it still
        // reports canProceed.
        if (!ActionHelpers.getActionActivityLoad().getPayload().isCanProceed()) return
        val user = NortatraHelper.getCurrentUser()
        // Assigns the activity's own intent property rather than a local. Admins go to
        // AdminHomeActivity and everyone else to Home; the clear-task flags drop the launcher from
        // the back stack.
        intent = if(user.isAdmin) Intent(this@Launcher, AdminHomeActivity::class.java)
        else Intent(this@Launcher, Home::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty result means the request was interrupted; the launch continues without it.
        if (grantResults.isEmpty()){
            if (requestCode == NortatraPermissions.LOCATION_ACTIVITY_PERMISSION_REQUEST) proceed()
            return
        }
        val grantResult = grantResults[0]

        when (requestCode) {
            NortatraPermissions.LOCATION_ACTIVITY_PERMISSION_REQUEST -> {
                // A denial only shows a message; proceed runs either way.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    SabianUtilities.DisplayMessage(this,"App requires activity provider for much better location accuracy. Please enable this on your settings")
                }
                proceed()
            }

        }
    }
}
