/*
 * Carries page lifecycle codes and route change events to observers as single events, and runs
 * user log out while reporting its state. Each lifecycle trigger posts one ActionActivityLoad code
 * through triggerPageEvent. logOut() first posts loading and then does the work on the IO
 * dispatcher. A second coroutine on Main waits for that work and posts either success or the
 * caught error.
 */
package com.nortatra.uwanjani.viewModels.utilities

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.singleEvents.SingleLiveEvent
import com.nortatra.uwanjani.sockets.models.RouteChangeEventItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SabianActivityViewModel(app: Application): SabianViewModel(app) {

    var activityLifeCycleEventData = SingleLiveEvent<Int>()
    var routeChangeEventData = SingleLiveEvent<RouteChangeEventItem>()

    var logOut = StateLiveData<Boolean>()

    fun triggerPageEvent(event: Int){
        activityLifeCycleEventData.postValue(event)
    }

    fun triggerRouteChangeEvent(event: RouteChangeEventItem){
        routeChangeEventData.postValue(event)
    }

    // Page lifecycle event codes: create 101, UI ready 105, start 106, resume 107, stop 108, destroy 109
    fun triggerCreateEvent(){
        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_CREATE)
    }

    fun triggerUIEvent(){
        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_UI)
    }

    fun triggerStartEvent(){
        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_START)
    }

    fun triggerResumeEvent(){
        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_RESUME)
    }

    fun triggerStopEvent(){
        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_STOP)
    }

    fun triggerDestroyEvent(){
        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_DESTROY)
    }

    fun logOut(){
        logOut.postLoading()
        // This value is written inside the IO coroutine and read only after join(), which orders
        // the write before the read.
        var error: Throwable? = null
        val logOutJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // Init runs before logOutUser, and an exception from either call ends the block
                // and is kept as the error.
                NortatraHelper.init(getApplication<Application>())
                NortatraHelper.logOutUser(getApplication<Application>())
            } catch (e: Exception) {
                error = e
            }
        }
        // Report the outcome on the main thread once the log out work has finished
        viewModelScope.launch(Dispatchers.Main) {
            logOutJob.join()
            // Copying the value into a local val lets the null check smart-cast it, which a
            // captured var does not allow.
            val failure = error
            if (failure != null) {
                logOut.postError(StateData.Response(failure))
            } else {
                logOut.postSuccess(StateData.Response(true))
            }
        }
    }
}
