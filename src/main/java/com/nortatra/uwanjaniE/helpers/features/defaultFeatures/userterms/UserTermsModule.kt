/*
 * Hooks the user-terms observers onto two broadcasters when the module starts, and unhooks them
 * when it stops. init stores the context and builds an insertion-ordered map. The map links the
 * activity-load broadcaster to a main-activity observer and a terms-load observer, and the
 * data-download broadcaster to a terms-download observer. Each observer is then added to its
 * broadcaster. deInit walks the same map, so it needs init to have run first; if the map is still
 * null, nothing is removed.
 */
package com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.broadcasters.observers.MainActivityObserver
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.observers.UserTermsDownloadObserver
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.observers.UserTermsLoadObserver

class UserTermsModule: SabianModule() {
    private var context: Context? = null
    private var observersList: LinkedHashMap<SabianObserverable, Array<SabianObserver>>? = null

    override fun init(context: Context) {
        this.context = context
        initObservers()
        SabianUtilities.WriteLog("The user terms feature has been initialized")
    }

    override fun deInit(context: Context) {
        this.context = context
        deInitObservers()
    }

    private fun initObservers() {
        observersList = linkedMapOf(
                ActionHelpers.getActionActivityLoad() to arrayOf<SabianObserver>(
                    MainActivityObserver(),
                        UserTermsLoadObserver())
            , ActionHelpers.getActionDataDownload() to arrayOf<SabianObserver>(
                        UserTermsDownloadObserver()
                )
        )

        attachObservers()

    }

    private fun attachObservers() {
        // attach observers
        observersList?.forEach {
            // Inside apply, addObserver is called on the broadcaster held as the map key.
            it.key.apply {
                for (ob in it.value) {
                    addObserver(ob)
                }
            }
        }
    }

    private fun deInitObservers() {
        observersList?.let {
            for((key, value) in it.entries) {
                for(observer in value) {
                    // Removes the same observer instances that were added, since the map still
                    // holds them.
                    key.deleteObserver(observer)
                }
            }
        }
    }

    override fun getID(): String {
        return "UserTermsModule"
    }
}
