package com.nortatra.uwanjani.liveData.singleEvents

import androidx.lifecycle.Observer

/**
 * An Event shared by several observers reaches only the first, since reading marks it handled.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T)->Unit): Observer<Event<out T>>{

    override fun onChanged(event: Event<out T>?) {
        // .freshContent is null once the event has already been handled
        event?.freshContent?.let {
            onEventUnhandledContent(it)
        }
    }

}
