/*
 * Observes user-session broadcasts. Unless the payload's action is 2 or it may no longer proceed,
 * it opens Home from the payload's context, finishes that activity and marks the payload handled.
 */
package com.nortatra.uwanjaniE.broadcasters.observers

import android.app.Activity
import android.content.Intent

import com.nortatra.uwanjani.broadcasters.ActionUserSessionLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.activities.Home

import java.util.Observable

class UserSessionObserver : SabianObserver() {
    private lateinit var payload: ActionUserSessionLoad.Payload

    override fun update(o: Observable?, arg: Any?) {

        this.payload = arg as ActionUserSessionLoad.Payload

        if (this.payload.action == 2) return

        if (!this.payload.canProceed) return

        // A context that is not an Activity starts nothing and leaves canProceed true.
        var activity = this.payload.context
        if (activity is Activity) {
            activity.startActivity(Intent(activity, Home::class.java))
            activity.finish()
            this.payload.canProceed = false
        }
    }

    override fun getID(): String = "ENTERPRISE_USER_SESSION_DETECTOR"
}
