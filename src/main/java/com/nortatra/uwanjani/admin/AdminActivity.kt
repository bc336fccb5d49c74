/*
 * Gates an admin screen. On creation it checks that a user is logged in and is an admin, and wraps
 * the current user in a SabianAdmin. If either check fails, it marks the launch as failed and
 * closes. It also supplies an admin drawer menu that is created on first request.
 */
package com.nortatra.uwanjani.admin

import android.os.Bundle
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.admin.operations.AdminDrawerMenu
import com.nortatra.uwanjani.admin.structures.SabianAdmin
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.operations.SabianDrawerMenu

open class AdminActivity : SabianActivity() {

    protected var admin: SabianAdmin? = null
    /**
     * Starts true and is cleared by either failed check, so subclasses can read it after
     * super.onCreate before touching admin.
     */
    protected var successLaunch: Boolean = true
    protected var adminDrawerInitializer: AdminDrawerMenu? = null

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        NortatraHelper.init(applicationContext)
        if (!NortatraHelper.isUserLoggedIn()) {
            SabianUtilities.DisplayMessage(this, getString(R.string.admin_page_login_error))
            successLaunch = false
            finish()
            return
        }
        if (NortatraHelper.getCurrentUser()?.isAdmin == false){
            // Both modal callbacks call finish(), so the activity closes only once the user
            // answers the dialog.
            SabianUtilities.DisplayModal(this, getString(R.string.admin_page_privileges_error_title), getString(R.string.admin_page_privileges_error), { finish() }, { finish() })
            successLaunch = false
            return
        }
        admin = SabianAdmin(NortatraHelper.getCurrentUser()!!)
    }

    override fun getDrawerMenu(): SabianDrawerMenu? {
        // Created on the first call and reused on later calls.
        if (adminDrawerInitializer == null) adminDrawerInitializer = AdminDrawerMenu()
        return adminDrawerInitializer
    }
}
