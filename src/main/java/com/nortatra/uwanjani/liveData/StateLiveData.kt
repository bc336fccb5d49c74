package com.nortatra.uwanjani.liveData

import com.nortatra.uwanjani.liveData.singleEvents.SingleLiveEvent

/**
 * Each post method builds a fresh StateData in the matching status and passes it to postValue, so
 * observers get a new object for every state change. Error and success require a response. Cancel,
 * created and deleted take an optional one. The in-progress, loading and empty posts carry none.
 */
class StateLiveData<T> : SingleLiveEvent<StateData<T>>() {
    fun postLoading() {
        postValue(StateData<T>().loading())
    }

    fun postCreating() {
        postValue(StateData<T>().creating())
    }

    fun postDeleting() {
        postValue(StateData<T>().deleting())
    }

    fun postUpdating() {
        postValue(StateData<T>().updating())
    }

    fun postError(response: StateData.Response<T>) {
        postValue(StateData<T>().error(response))
    }

    fun postSuccess(response: StateData.Response<T>) {
        postValue(StateData<T>().success(response))
    }

    fun postCancel(response: StateData.Response<T>? = null) {
        postValue(StateData<T>().cancelled(response))
    }

    fun postEmpty() {
        postValue(StateData<T>().empty())
    }

    fun postCreated(response: StateData.Response<T>? = null) {
        postValue(StateData<T>().created(response))
    }

    fun postDeleted(response: StateData.Response<T>? = null) {
        postValue(StateData<T>().deleted(response))
    }
}
