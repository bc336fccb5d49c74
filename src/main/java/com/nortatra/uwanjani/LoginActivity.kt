/*
 * Shows the login form through SabianLoginManager. Once a login succeeds, it walks the user
 * through location, storage and, on Android 10 and above, activity-recognition permissions, then
 * opens the admin or regular home screen. onLoginSuccess stores the user and calls
 * requestPermissions, which asks for at most one missing permission per call. Each granted result
 * re-enters onLoginSuccess with the stored user, so the chain repeats until nothing is left to ask
 * for. proceedLogin then confirms the login, and proceedWithObservers fires the session-load
 * action and navigates only if its payload still allows it.
 */
package com.nortatra.uwanjani

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.admin.AdminHomeActivity
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionUserSessionLoad
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.operations.NortatraPermissions
import com.nortatra.uwanjani.operations.accounts.SabianLoginManager
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianUser

class LoginActivity : SabianActivity(), SabianLoginManager.SabianLoginListener {
    private lateinit var permissions: NortatraPermissions
    private var user: SabianUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        NortatraSystem.init(applicationContext)

        initMenu()
        // mainContainer must be set before initLogin, which hands it to the login manager as its
        // layout.
        mainContainer = findViewById(R.id.rly_HeaderPart4)
        initLogin()
        // permissions is lateinit and requestPermissions uses it, so onLoginSuccess must not run
        // before this assignment.
        permissions = NortatraPermissions(this)
        supportActionBar?.title = ""
        startLocationUpdates()
    }

    private fun initLogin() {
        val loginManager = SabianLoginManager(this)
        loginManager.setLayout(mainContainer)
        loginManager.setOnSabianLoginListener(this)
        loginManager.setAllowAnimation(true)
        loginManager.showLogin()
    }

    override fun onLoginSuccess(member: SabianUser?) {
        user = member
        // False means a permission dialog was just shown; the flow resumes in
        // onRequestPermissionsResult.
        if(!requestPermissions())
            return
        SabianUtilities.showLoadingDialog(this, "Logging In..")
        startLocationUpdates()
        proceedLogin()
    }

    override fun onLoginFailed(member: SabianUser, ex: SabianException) {}

    private fun requestPermissions(): Boolean{
        if(!permissions.checkPermissionForLocation())
        {
            // Location is requested only when the user has blocked neither fine nor coarse
            // location. If either is blocked, this step is skipped and the checks move on to
            // storage.
            if (!(permissions.isPermissionDisabledByUser(Manifest.permission.ACCESS_FINE_LOCATION)
                        || permissions.isPermissionDisabledByUser(Manifest.permission.ACCESS_COARSE_LOCATION))
            ){
                permissions.requestPermissionForLocation()
                return false
            }
        }
        if(!permissions.checkPermissionForExternalStorage()) {
            if (!permissions.isPermissionDisabledByUser(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                permissions.requestPermissionForExternalStorage()
                return false
            }
        }
        // Location and storage are checked on every Android version; only activity recognition is
        // limited to Android 10 and above.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return true

        if(!permissions.checkPermissionForLocationActivity()) {
            if (!permissions.isPermissionDisabledByUser(Manifest.permission.ACTIVITY_RECOGNITION)){
                permissions.requestPermissionForLocationActivity()
                SabianUtilities.WriteLog("Location activity requested")
                return false
            }
        }
        return true
    }

    override fun initDrawerLayout(): Boolean {
        drawerLayout = findViewById<View>(R.id.drw_ParentLayer) as DrawerLayout
        drawerContainer = findViewById<View>(R.id.llyt_Content) as LinearLayout
        drawerOptionRecyclerList = findViewById<View>(R.id.rcv_options) as RecyclerView
        return true
    }

    override fun allowBackNavigation(): Boolean {
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only a grant re-enters onLoginSuccess to try the next permission. A denial or an empty
        // result leaves the user on the login screen with nothing further started.
        if (grantResults.isEmpty()){
            return
        }
        val grantResult = grantResults[0]
        when (requestCode) {
            NortatraPermissions.STORAGE_PERMISSION_REQUEST -> if (grantResult == PackageManager.PERMISSION_GRANTED)
                onLoginSuccess(user)
            NortatraPermissions.LOCATION_PERMISSION_REQUEST ->
                if (grantResult == PackageManager.PERMISSION_GRANTED)
                    onLoginSuccess(user)
            NortatraPermissions.LOCATION_ACTIVITY_PERMISSION_REQUEST -> {
                if (grantResult == PackageManager.PERMISSION_GRANTED)
                    onLoginSuccess(user)
            }
        }
    }

    private fun proceedLogin(){
        // Closes the loading dialog shown in onLoginSuccess. user must be non-null here for the
        // welcome message.
        SabianUtilities.hideLoadingDialog()
        SabianUtilities.DisplayMessage(
            this,
            "Logged in successfully. Welcome " + user!!.names,
            SabianToast.MessageType.SUCCESS
        )

        proceedWithObservers()
    }

    private fun proceedWithObservers(){
        ActionHelpers.init()
        ActionHelpers.getActionUserSessionLoad().trigger(
            ActionUserSessionLoad.buildPayload().setCanProceed(true)
                .setAction(ActionUserSessionLoad.ACTION_LOGIN).setContext(this).setUser(user)
        )

        // The payload is read back after trigger, and the user is only forwarded if it still
        // reports canProceed.
        if (!ActionHelpers.getActionUserSessionLoad().getPayload().canProceed) return

        val c: Class<*> = if(user!!.isAdmin) AdminHomeActivity::class.java
        else Home::class.java
        // No clear-task flags are set here, unlike in Launcher; finish removes this screen from
        // the back stack instead.
        startActivity(Intent(this, c)
        )
        finish()
    }

    override fun onLocationFailed(ex: Exception) {
        // Closes any loading dialog left open from onLoginSuccess and asks the user to enable
        // location.
        SabianUtilities.hideLoadingDialog()
        SabianUtilities.DisplayMessage(this, "Unable to proceed. Please make sure your location has been enabled")
    }

    /**
     * Takes a View so it can serve as a click handler. It opens ResetPasswordActivity without
     * finishing the login screen, so back returns here.
     */
    fun resetPassword(view: View) {
        startActivity(Intent(this, ResetPasswordActivity::class.java))
    }
}
