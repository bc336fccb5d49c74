/*
 * Bound Android service that hands receipt records to a handler for printing and exposes itself to
 * in-process clients through its binder.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer.services

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.nortatra.uwanjani.services.NortatraService
import com.nortatra.uwanjaniE.modules.sales.features.printer.IPrinterProgressListener
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

class SalesReceiptPrinterService : NortatraService() {

    /**
     * Created on first use with the application context, so it must not be touched before the
     * service is attached.
     */
    private val handler: SalesReceiptPrinterServiceHandler by lazy {
        SalesReceiptPrinterServiceHandler(applicationContext)
    }

    var listener: IPrinterProgressListener? = null
        set(value) {
            handler.listener = value
            field = value
        }

    val mBinder: IBinder by lazy {
        SalesReceiptPrinterServiceBinder()
    }

    fun enqueue(receiptRecord: SaleReceiptRecord) = handler.enqueue(receiptRecord)

    /**
     * Every bind returns the same binder instance.
     */
    override fun onBind(intent: Intent?): IBinder? = mBinder

    /**
     * Returns the outer service directly, so clients get it only when they run in the same
     * process.
     */
    inner class SalesReceiptPrinterServiceBinder : Binder() {
        val service: SalesReceiptPrinterService by lazy {
            this@SalesReceiptPrinterService
        }
    }
}
