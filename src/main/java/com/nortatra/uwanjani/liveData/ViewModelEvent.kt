/*
 * A SingleLiveEvent subtype that declares nothing of its own and inherits everything.
 */
package com.nortatra.uwanjani.liveData

import com.nortatra.uwanjani.liveData.singleEvents.SingleLiveEvent

class ViewModelEvent<T> : SingleLiveEvent<T>()
