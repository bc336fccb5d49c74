package com.nortatra.uwanjani.viewModels.utilities.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.nortatra.uwanjani.liveData.singleEvents.SingleLiveEvent

// Drops the owner's existing observers before attaching the given one
fun <T> SingleLiveEvent<T>.replace(owner: LifecycleOwner, observer: Observer<T>) {
    // Removing this owner's observers first means a repeated call doesn't stack handlers, so each
    // event reaches only the given observer.
    this.removeObservers(owner)
    this.observe(owner,observer)
}
