/*
 * Bridges a location getter to a StateLiveData stream and to an optional listener held only
 * weakly. The constructor builds the getter with its location updater turned on. start() registers
 * this object as the getter's listener and starts updates. Each first fix or later change is
 * stored through NortatraLocationHelper, forwarded to the listener and posted to data, while a
 * failure posts an error instead. clear() drops the listener, stops updates and discards the
 * getter.
 */
package com.nortatra.uwanjani.viewModels.utilities

import android.content.Context

import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.models.utilities.LocationUpdateModel
import com.nortatra.uwanjani.operations.NortatraLocationGetter
import com.nortatra.uwanjani.utilities.location.realtime.LocationGetter
import com.nortatra.uwanjani.utilities.location.realtime.OnLocationListener

import java.lang.ref.WeakReference

class LocationViewModelUpdater(private val context: Context, listener: OnLocationListener? = null): OnLocationListener {
    /**
     * The weak reference keeps this updater from holding the listener alive, and once it is
     * collected, forwarding is skipped.
     */
    private val listenerRef = WeakReference(listener)
    private val listener
        get() = listenerRef.get()

    var data = StateLiveData<LocationUpdateModel>()

    private var locationGetter:LocationGetter? = NortatraLocationGetter(context).apply {
        setIncludeLocationUpdater(true)
    }

    fun start(){
        locationGetter?.apply {
            setOnLocationListener(this@LocationViewModelUpdater)
            startUpdates()
        }
    }

    override fun onLocationSuccess(latitude: Double, longitude: Double) {
        super.onLocationSuccess(latitude, longitude)
        storeCoordinates(latitude, longitude)
        listener?.onLocationSuccess(latitude, longitude)
        data.postSuccess(StateData.Response(LocationUpdateModel(latitude, longitude)))
    }

    override fun onLocationFailed(ex: Exception) {
        // Both message fields carry the same fixed text, and the exception travels with the
        // response for observers.
        data.postError(StateData.Response("Internal Error", "Internal Error", ex))
        listener?.onLocationFailed(ex)
    }

    override fun onLocationChanged(latitude: Double, longitude: Double) {
        storeCoordinates(latitude, longitude)
        listener?.onLocationChanged(latitude, longitude)
        data.postSuccess(StateData.Response(LocationUpdateModel(latitude, longitude)))
    }

    fun clear(){
        listenerRef.clear()
        locationGetter?.apply {
            stopUpdates()
        }
        // With the getter nulled, the safe calls make any later start() or clear() do nothing.
        locationGetter = null
    }


    private fun storeCoordinates(latitude: Double, longitude: Double){
        NortatraLocationHelper.storeCurrentCoordinatesAsync(context, latitude, longitude)
    }
}
