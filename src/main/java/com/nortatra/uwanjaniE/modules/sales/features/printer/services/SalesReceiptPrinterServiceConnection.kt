/*
 * Receives the printer service binder, keeps the service reference and a bound flag, and calls
 * onReady once the service is available.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer.services

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.dorbevan.utilities.SabianUtilities

class SalesReceiptPrinterServiceConnection(private var onReady: ((SalesReceiptPrinterService) -> Unit)? = null) : ServiceConnection {
    var service: SalesReceiptPrinterService? = null
    var isServiceBound: Boolean = false

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // The binder is cast to the in-process binder class, so a binder of any other kind throws
        // here.
        this.service = (service as SalesReceiptPrinterService.SalesReceiptPrinterServiceBinder).service
        isServiceBound = true

        SabianUtilities.WriteLog("Receipt service connected")

        this.service?.let {
            onReady?.invoke(it)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Only the flag is cleared; service still holds the old instance, so callers check
        // isServiceBound first.
        isServiceBound = false

        SabianUtilities.WriteLog("Sale printer service disconnected")
    }
}
