/*
 * Base class for repositories. It holds a context, a coroutine scope and dispatchers that
 * subclasses use for background work. By default these are `GlobalScope`, `Dispatchers.IO` and
 * `Dispatchers.Default`. On construction it initializes the helpers, reads the current user and
 * broadcasts an init event; `clear` broadcasts a de-init event.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionRepositoryLoad
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjani.structures.SabianUser
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope

abstract class SabianRepository(
        val context: Context,
        val defaultScope: CoroutineScope = GlobalScope,
        val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
        val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    /**
     * The settings are fetched again on every access rather than cached.
     */
    private val settings: SabianAppSettings
        get() = UwanjaniSettings.getSettings(context)

    var currentUser : SabianUser? = null

    /**
     * Returns true when the network is on. Without network, it returns true unless offline mode is
     * active. For example, no network with offline mode off still counts as online.
     */
    protected fun isOnline() : Boolean {
        if (SabianUtilities.IsNetworkOn(context))
            return true

        return !settings.general.isOfflineModeActive
    }

    protected fun isOffline() = !isOnline()

    /**
     * This runs inside the base constructor, so an override executes before the subclass's own
     * properties are initialized.
     */
    init {
        init()
    }

    /**
     * The helpers are initialized before the current user is read from `NortatraHelper`, and the
     * init event is fired last.
     */
    protected open fun init(){
        NortatraHelper.init(context)
        NortatraSystem.init(context)

        currentUser = NortatraHelper.getCurrentUser()

        triggerLoadEvent(ActionRepositoryLoad.REPOSITORY_LOAD_INIT)
    }

    /**
     * The default `load` chooses a branch from network state only and ignores the offline-mode
     * setting. Both branches do nothing unless overridden.
     */
    interface IDataSource {
        fun load(context: Context){
            if(SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }

        fun loadOnline(){}
        fun loadOffline(){}
    }

    /**
     * `ActionHelpers` is initialized before every trigger. The payload carries this repository,
     * the event type and the context.
     */
    fun triggerLoadEvent(type: Int){
        ActionHelpers.init()
        ActionHelpers.getActionRepositoryLoad().trigger(
                ActionRepositoryLoad.Payload(this, type).setContext(context))
    }

    /**
     * Subclasses that override this keep the de-init event only if they call super.
     */
    open fun clear(){
        triggerLoadEvent(ActionRepositoryLoad.REPOSITORY_LOAD_DE_INIT)
    }
}
