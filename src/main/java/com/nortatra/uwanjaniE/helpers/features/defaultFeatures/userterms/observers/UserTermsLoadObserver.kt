/*
 * Reloads the user terms from persistence when the Launcher activity is created. The observer
 * keeps the activity-load payload and goes on only if the payload allows proceeding, the activity
 * is a Launcher and the launch type is the create type.
 */
package com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.observers

import android.app.Activity
import com.nortatra.uwanjani.Launcher
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.UserTermsHelper
import java.util.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserTermsLoadObserver: SabianObserver() {
    override fun getID(): String {
        return "ENT_USER_TERMS_LOAD"
    }

    private var payload: ActionActivityLoad.Payload? = null
    private var activity: Activity? = null

    override fun update(o: Observable?, arg: Any?) {
        payload = arg as ActionActivityLoad.Payload
        this.activity = payload?.activity

        if (payload?.isCanProceed != true)
            return

        if (activity !is Launcher)
            return

        // only proceed for launch type 101
        if (payload?.launchType != ActionActivityLoad.ACTIVITY_LOAD_CREATE)
            return

        // refresh is true, so the cached terms are dropped and read again; this runs on the IO
        // dispatcher, so update returns before loading ends.
        GlobalScope.launch(Dispatchers.IO) {
            UserTermsHelper.init(payload?.activity?.applicationContext!!, true)
        }
    }
}
