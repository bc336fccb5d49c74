/*
 * Observes activity-load broadcasts. When the Launcher activity is being created and the payload
 * still allows proceeding, it starts NortatraServices, opens Home, marks the payload as handled
 * and finishes the launcher.
 */
package com.nortatra.uwanjaniE.broadcasters.observers

import android.app.Activity
import android.content.Intent

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.Launcher
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.services.NortatraServices
import com.nortatra.uwanjaniE.activities.Home

import java.util.Observable

class MainActivityObserver : SabianObserver() {
    private var activity: Activity? = null
    private var payload: ActionActivityLoad.Payload? = null

    override fun update(o: Observable?, arg: Any?) {
        // arg must be an ActionActivityLoad.Payload; any other value, including null, makes this
        // cast throw.
        this.payload = arg as ActionActivityLoad.Payload
        activity = this.payload?.activity

        // Payloads already consumed, any activity other than Launcher, and any launch type other
        // than create are ignored.
        if (this.payload?.isCanProceed != true) return

        if (activity !is Launcher) return

        if (this.payload?.launchType != ActionActivityLoad.ACTIVITY_LOAD_CREATE) return
        else {
            SabianUtilities.WriteLog("Enterprise Module still active buddy")
            NortatraServices.start(this.payload?.activity?.applicationContext)
            this.payload?.activity?.startActivity(Intent(this.payload?.activity, Home::class.java))
            // Clearing isCanProceed marks the payload handled, so this observer's own check
            // returns early on it afterwards.
            this.payload?.isCanProceed = false
            this.payload?.activity?.finish()
        }
    }

    override fun getID(): String = ID

    companion object {
        const val ID = "ENTERPRISE_MAIN_ACTIVITY"
    }
}
