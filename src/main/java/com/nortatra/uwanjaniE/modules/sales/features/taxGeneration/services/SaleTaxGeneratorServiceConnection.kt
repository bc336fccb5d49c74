/*
 * ServiceConnection that takes the SaleTaxGeneratorService instance from its binder, marks itself
 * bound and calls onReady with that service.
 */
package com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.services

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.dorbevan.utilities.SabianUtilities

class SaleTaxGeneratorServiceConnection(private val onReady : ((SaleTaxGeneratorService) -> Unit)? = null) : ServiceConnection {

    var service : SaleTaxGeneratorService? = null
    var isServiceBound = false

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // The cast requires the binder to be SaleTaxGeneratorBinder, which holds only when the
        // service runs in the same process.
        this.service = (service as SaleTaxGeneratorService.SaleTaxGeneratorBinder).service
        isServiceBound = true

        SabianUtilities.WriteLog("Receipt service connected")

        this@SaleTaxGeneratorServiceConnection.service?.let {
            onReady?.invoke(it)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Only the flag is cleared. The service field keeps its old value, so callers must check
        // isServiceBound.
        isServiceBound = false
        SabianUtilities.WriteLog("Receipt service disconnected")
    }
}
